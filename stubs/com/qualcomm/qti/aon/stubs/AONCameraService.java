/*
 * Stand-in for the device's AON camera HAL (IAONService@1.4, instance "aoncameraservice"). It
 * serves the sensors it is built with in this process, checks each registration against them,
 * hands out client handles and routes what its camera saw to the clients registered for it.
 * Nothing is marshalled: clients get it through queryLocalInterface.
 */
package com.qualcomm.qti.aon.stubs;

import android.os.HwBinder;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import vendor.qti.hardware.camera.aon.V1_4.AONCallBackEvent;
import vendor.qti.hardware.camera.aon.V1_4.AONRegisterInfo;
import vendor.qti.hardware.camera.aon.V1_4.AONSensorCap;
import vendor.qti.hardware.camera.aon.V1_4.AONSensorInfo;
import vendor.qti.hardware.camera.aon.V1_4.AONServiceType;
import vendor.qti.hardware.camera.aon.V1_4.DeliveryMode;
import vendor.qti.hardware.camera.aon.V1_4.IAONService;
import vendor.qti.hardware.camera.aon.V1_4.IAONServiceCallBack;

public class AONCameraService extends HwBinder implements IAONService {
    private final ArrayList<AONSensorInfo> mSensors;
    private final LinkedHashMap<Long, Client> mClients = new LinkedHashMap<>();
    private long mNextClientHandle = 1;

    /** What a registration keeps: a copy of the request, since the client reuses its object. */
    public static class Client {
        public final IAONServiceCallBack mCallBack;
        public final int mSrvType, mAonIdx, mEvtTypeMask;

        Client(IAONServiceCallBack callBack, int srvType, int aonIdx, int evtTypeMask) {
            mCallBack = callBack;
            mSrvType = srvType;
            mAonIdx = aonIdx;
            mEvtTypeMask = evtTypeMask;
        }
    }

    public AONCameraService(ArrayList<AONSensorInfo> sensors) throws RemoteException {
        mSensors = sensors;
        // registerService goes to ShadowHwBinder, which keeps this object in a map inside this
        // process instead of handing it to hwservicemanager.
        registerService("aoncameraservice");
    }

    public Map<Long, Client> getClients() {
        return mClients;
    }

    @Override
    public ArrayList<AONSensorInfo> GetAONSensorInfoList() {
        return mSensors;
    }

    @Override
    public void RegisterClient(IAONServiceCallBack callBack, AONRegisterInfo regInfo, RegisterClientCallback _hidl_cb) {
        final boolean isQR = regInfo.srvType == AONServiceType.QRCode;
        final int deliveryMode = isQR ? regInfo.qrRegInfo.deliveryMode : regInfo.fdRegInfo.deliveryMode;
        AONSensorCap cap = null;
        if (regInfo.aonIdx >= 0 && regInfo.aonIdx < mSensors.size()) {
            for (AONSensorCap sensorCap : mSensors.get(regInfo.aonIdx).sensorCaps) {
                if (sensorCap.srvType == regInfo.srvType) {
                    cap = sensorCap;
                }
            }
        }
        if (cap == null
                || (deliveryMode != DeliveryMode.MotionBased && deliveryMode != DeliveryMode.TimeBased)
                || (!isQR && (regInfo.fdRegInfo.fdAlgoModeIdx < 0 || regInfo.fdRegInfo.fdAlgoModeIdx >= cap.fdAlgoModes.size()))) {
            _hidl_cb.onValues(-1, 0);
            return;
        }
        final long clientHandle = mNextClientHandle++;
        mClients.put(clientHandle, new Client(callBack, regInfo.srvType, regInfo.aonIdx,
                isQR ? regInfo.qrRegInfo.qrEvtTypeMask : regInfo.fdRegInfo.fdEvtTypeMask));
        _hidl_cb.onValues(0, clientHandle);
    }

    @Override
    public int unregisterClient(long clientHandle) {
        return mClients.remove(clientHandle) != null ? 0 : -1;
    }

    /**
     * What the camera of sensor aonIdx saw: sent to each client registered on that sensor for the
     * event's service type whose event-type mask shares a bit with the event's.
     */
    public void onCameraEvent(int aonIdx, AONCallBackEvent event) {
        final int evtTypeMask = event.srvType == AONServiceType.QRCode ? event.qrEvtInfo.qrEvtTypeMask
                : event.srvType == AONServiceType.FaceDetectPro ? event.fdProEvtInfo.fdEvtTypeMask
                : event.fdEvtInfo.fdEvtTypeMask;
        for (Map.Entry<Long, Client> entry : mClients.entrySet()) {
            final Client client = entry.getValue();
            if (client.mAonIdx == aonIdx && client.mSrvType == event.srvType
                    && (client.mEvtTypeMask & evtTypeMask) != 0) {
                client.mCallBack.NotifyAONCallbackEvent(entry.getKey(), event);
            }
        }
    }

    @Override
    public IHwBinder asBinder() {
        return this;
    }

    @Override
    public IHwInterface queryLocalInterface(String descriptor) {
        return kInterfaceName.equals(descriptor) ? this : null;
    }

    @Override
    public void onTransact(int code, HwParcel request, HwParcel reply, int flags) {
        // Calls that arrive as parcels are refused here, where a generated IAONService stub would
        // decode the parcel and dispatch it to the matching method.
        throw new UnsupportedOperationException("in-process only: no marshalled calls");
    }

    @Override
    public boolean linkToDeath(DeathRecipient recipient, long cookie) {
        return true;
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient) {
        return true;
    }
}
