/*
 * Manages one always-on camera service type on one sensor. The constructor reads the sensor's
 * capabilities into a table of algo mode names and indices, and the update methods parse UI
 * strings into the fields that the FD or QR registration records are built from. registerClient
 * sends the right record to IAONService with two callback objects. RegisterClientCallback stores
 * the returned client handle, which unregisterClient and every incoming event check. So the
 * options should be updated before registering, and registration must finish before events are
 * accepted or unregistration can run. AONServiceCB turns accepted events into MainActivity actions
 * such as waking the device, DND, peep notifications and rotation locking.
 */
package com.qualcomm.qti.aon;

import android.app.NotificationManager;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import vendor.qti.hardware.camera.aon.V1_2.AONEvtInfo;
import vendor.qti.hardware.camera.aon.V1_4.AONCallBackEvent;
import vendor.qti.hardware.camera.aon.V1_4.AONRegisterInfo;
import vendor.qti.hardware.camera.aon.V1_4.AONSensorCap;
import vendor.qti.hardware.camera.aon.V1_4.AONServiceType;
import vendor.qti.hardware.camera.aon.V1_4.DeliveryMode;
import vendor.qti.hardware.camera.aon.V1_4.FDAlgoMode;
import vendor.qti.hardware.camera.aon.V1_4.FDEngineType;
import vendor.qti.hardware.camera.aon.V1_4.FaceInfoProPerFace;
import vendor.qti.hardware.camera.aon.V1_4.IAONService;
import vendor.qti.hardware.camera.aon.V1_4.IAONServiceCallBack;

///@brief Base Service class which handles registration, de-registration,
/// Storing registration info, supported algo modes and parsing call backs
/// Expects mServiceHandle to be good for registration and its related usage

public class BaseService {
    private final String TAG = "AON::BaseService";
    private final RegisterClientCallback mRegisterCB;
    private final AONServiceCB mAONServiceCB;
    private final AONSensor mAONSensor;
    private final int mServiceType;
    private int mDeliveryMode, mDeliveryTime, mAlgoModeIndex, mDetectionsPerDelivery;
    /**
     * Stays -1 until RegisterClientCallback.onValues stores the handle returned by registration;
     * unregisterClient and NotifyAONCallbackEvent compare against it.
     */
    private Long mClientHandle;
    private int mServiceStatus;
    private final MainActivity mMainActivity;
    /**
     * Starts at -1 and is set only by updateRegInfo; it is copied into the FD registration record.
     */
    private int mFdEvtTypeMask;
    private final IAONService mServiceHandle;
    private int mQREvtTypeMask;
    public String mUniqIdentifier;
    public boolean mIsSubscribed;
    private int mQRDeliveryMode;
    private int mQRDeliveryTime;
    private int mQRDetectionsPerDelivery;

    /**
     * A single instance reused for the life of the object; getFdRegInfo overwrites its fields in
     * place rather than building a new record.
     */
    private final AONRegisterInfo mFDRegInfo;
    private final AONRegisterInfo mQRRegInfo;


    /**
     * A LinkedHashMap, so getDeliveryModes lists the names in insertion order with "Invalid"
     * first; choosing "Invalid" stores -1 rather than failing the lookup.
     */
    private final LinkedHashMap<String, Integer> mDeliveryModes = new LinkedHashMap<String, Integer>(){{
        put("Invalid", -1);
        put("Motion_Based", DeliveryMode.MotionBased);
        put("Time_Based", DeliveryMode.TimeBased);
    }};

    /**
     * Maps a display name built as island-mode text, engine name and resolution (for example width
     * 320 and height 240 give the suffix "320x240") to the algo mode's position in the capability
     * list.
     */
    private final LinkedHashMap<String, Integer> mAlgoModeIndexMap = new LinkedHashMap<>();
    /**
     * Keyed by the same index as mAlgoModeIndexMap values; gives that mode's
     * supportedFDEvtTypeMask.
     */
    private final HashMap<Integer, Integer> mAlgoTypeMaskMap = new HashMap<>();

    public BaseService (MainActivity mainActivity, AONSensor aonSensor, int serviceType) {
        mServiceHandle = MainActivity.sServiceHandle;
        mAONSensor = aonSensor;
        mServiceType = serviceType;
        // -1 serves as the "not set" value for the handle, the status and every option until an
        // update or callback replaces it.
        mClientHandle = (long) -1;
        mServiceStatus = -1;
        mDeliveryMode = -1;
        mAlgoModeIndex = -1;
        mFdEvtTypeMask = -1;
        mQREvtTypeMask = -1;
        mQRDeliveryMode = -1;
        mQRDeliveryTime = -1;
        mDetectionsPerDelivery = -1;
        mQRDetectionsPerDelivery = -1;
        mIsSubscribed = false;
        mAONServiceCB = new AONServiceCB();
        mRegisterCB =  new RegisterClientCallback();
        mMainActivity = mainActivity;
        mFDRegInfo = new AONRegisterInfo();
        mQRRegInfo = new AONRegisterInfo();

        // idx is not reset per capability, so if two sensorCaps entries match this service type,
        // the second entry's modes continue numbering where the first stopped (three modes then
        // two give indices 0 to 4).
        int idx = 0;
        ArrayList<FDAlgoMode> algoModes;
        // If the sensor does not list this service type, both maps stay empty, getAlgoModeNames
        // returns an empty list, and every updateRegInfo call fails at the algo mode lookup.
        if (mAONSensor.mCapabilityList.contains(mServiceType)) {
            for (AONSensorCap aonSensorCap : mAONSensor.mAONSensorInfo.sensorCaps) {
                if (mServiceType == aonSensorCap.srvType) {
                    algoModes = aonSensorCap.fdAlgoModes;
                    LogUtil.d(TAG, "Service Type: " + aonSensorCap.srvType);
                    LogUtil.d(TAG, "Supported Algo Modes: " + algoModes);
                    for (FDAlgoMode algoMode : algoModes) {
                        // If two modes produce the same name, the later put replaces the index
                        // while the key keeps its first position; mAlgoTypeMaskMap still gets an
                        // entry for both indices.
                        mAlgoModeIndexMap.put(mainActivity.getIslandMode(algoMode.isIslandModeCapable) + "_" +
                                FDEngineType.toString(algoMode.fdEngine) + "_" +
                                algoMode.width + "x" + algoMode.height, idx);
                        mAlgoTypeMaskMap.put(idx, algoMode.supportedFDEvtTypeMask);
                        idx++;
                    }
                }
            }
        } else {
            LogUtil.e(TAG,"Invalid ServiceType provided" + mServiceType);
        }
    }

    /**
     * Copies the current FD option fields, the service type and the sensor index into the shared
     * mFDRegInfo and returns that same object, so a caller holding it sees later updates.
     */
    public AONRegisterInfo getFdRegInfo() {
        mFDRegInfo.srvType = mServiceType;
        mFDRegInfo.aonIdx = mAONSensor.mAONidx;
        mFDRegInfo.fdRegInfo.fdAlgoModeIdx = mAlgoModeIndex;
        mFDRegInfo.fdRegInfo.deliveryMode = mDeliveryMode;
        mFDRegInfo.fdRegInfo.deliveryPeriodMs = mDeliveryTime;
        mFDRegInfo.fdRegInfo.detectionPerDelivery = mDetectionsPerDelivery;
        mFDRegInfo.fdRegInfo.fdEvtTypeMask = mFdEvtTypeMask;
        return mFDRegInfo;
    }

    /**
     * Same pattern as getFdRegInfo for the QR record; it has no algo mode index.
     */
    public AONRegisterInfo getQRRegInfo() {
        mQRRegInfo.srvType = mServiceType;
        mQRRegInfo.aonIdx = mAONSensor.mAONidx;
        mQRRegInfo.qrRegInfo.qrEvtTypeMask = mQREvtTypeMask;
        mQRRegInfo.qrRegInfo.deliveryMode = mQRDeliveryMode;
        mQRRegInfo.qrRegInfo.deliveryPeriodMs= mQRDeliveryTime;
        mQRRegInfo.qrRegInfo.detectionPerDelivery = mQRDetectionsPerDelivery;
        return mQRRegInfo;
    }

    /**
     * The record sent depends only on mServiceType: QRCode sends the QR record and every other
     * type sends the FD record. The client handle comes back through mRegisterCB, not as a return
     * value. With a null service handle nothing is sent, and a RemoteException is only logged.
     */
    public void registerClient() {
        LogUtil.i(TAG,"Registering Service: "+ getServiceName());
        if (mServiceHandle != null) {
            try {
                mServiceHandle.RegisterClient(mAONServiceCB, (mServiceType == AONServiceType.QRCode) ? getQRRegInfo() : getFdRegInfo(), mRegisterCB);
            } catch (RemoteException e) {
                LogUtil.e(TAG, "RemoteException at registerClient");
            }
        }
    }

    public void unregisterClient() {
        LogUtil.i(TAG,"Unregistering Service: "+getServiceName());
        if (mServiceHandle != null) {
            try {
                // Unboxes the Long handle for a numeric compare. If registration never reported a
                // handle, the service is not called.
                if (mClientHandle != -1) {
                    int status = mServiceHandle.unregisterClient(mClientHandle);
                    // A nonzero status is reported through a toast and a log only. mClientHandle
                    // is left as it was either way.
                    if (status != 0) {
                        mMainActivity.logToast(TAG + ": UnRegistration failed with status: " + status);
                        LogUtil.e(TAG, "UnRegistration failed with status: " + status);
                    }
                } else {
                    LogUtil.e(TAG,"Client Handle is invalid");
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "RemoteException at unsubscribeService");
            }
        }
    }

    /**
     * Fields are assigned in order and the method returns false at the first bad input, so the
     * fields set before the failure keep their new values. For example, a valid algo mode with the
     * delivery time "abc" updates the algo index and delivery mode, then returns false.
     */
    public boolean updateRegInfo(String algoMode, String deliveryModeName, String time, String detectionPerDelivery,String fdEvtTypemask) {
        LogUtil.i(TAG, String.format("Updating Options: Service Type:%s, Algo Mode:%s, " +
                "Delivery Mode:%s, Delivery Time:%s", mServiceType, algoMode, deliveryModeName, time));
        try {
            // An unknown name makes Map.get return null, and unboxing that null into the int field
            // throws the NullPointerException caught here. mAlgoModeIndex is left unchanged in
            // that case.
            mAlgoModeIndex = mAlgoModeIndexMap.get(algoMode);
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "Unable to find requested Algo Mode: " + algoMode);
            return false;
        }

        try {
            mDeliveryMode = mDeliveryModes.get(deliveryModeName);
        } catch (NullPointerException e) {
            LogUtil.e(TAG,"Unable to find requested Delivery Mode: "+ deliveryModeName);
            return false;
        }

        try {
            // Any string Integer.parseInt accepts is stored as is, including negative or zero
            // values; only non-numeric text is rejected.
            mDeliveryTime = Integer.parseInt(time);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG,"Please recheck delivery time input: "+time);
            return  false;
        }

        try {
            mDetectionsPerDelivery = Integer.parseInt(detectionPerDelivery);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG,"Please recheck detections per delivery input: "+detectionPerDelivery);
            return  false;
        }

        try {
            // The mask is parsed as a signed decimal number, so "5" is stored as 5. Hex text such
            // as "0x5" throws NumberFormatException and is rejected.
            mFdEvtTypeMask = Integer.parseInt(fdEvtTypemask);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG,"Please recheck FD EVT TypeMask input:"+fdEvtTypemask);
            return  false;
        }

        // Calling getFdRegInfo here also refreshes mFDRegInfo with the new values as a side effect
        // of the log.
        LogUtil.i(TAG,"FDregInfo: "+ getFdRegInfo());
        return true;
    }

    /**
     * QR counterpart of updateRegInfo without an algo mode. It follows the same first-failure
     * return with partial updates, and uses the shared delivery mode table.
     */
    public  boolean updateQRRegInfo (String deliveryModeName,
                                     String time,
                                     String detectionsPerDelivery,
                                     String qrEvtTypeMask) {
        LogUtil.i(TAG, String.format("Updating QRCode Options: Delivery Mode: %s, " +
                "DeliveryTime: %s , DetectionsPerDelivery: %s, QREvtTypeMask: %s", deliveryModeName, time, detectionsPerDelivery, qrEvtTypeMask));

        try {
            // Unknown names fail through the same null-unboxing NullPointerException as in
            // updateRegInfo.
            mQRDeliveryMode = mDeliveryModes.get(deliveryModeName);
        } catch (NullPointerException e) {
            LogUtil.e(TAG,"Unable to find requested delivery mode: "+ deliveryModeName);
            return false;
        }

        try {
            mQRDeliveryTime = Integer.parseInt(time);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG,"Please recheck delivery time input: "+time);
            return  false;
        }

        try {
            mQRDetectionsPerDelivery = Integer.parseInt(detectionsPerDelivery);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG,"Please recheck detections per delivery input: "+detectionsPerDelivery);
            return  false;
        }

        try {
            mQREvtTypeMask = Integer.parseInt(qrEvtTypeMask);
        }catch (NumberFormatException e) {
            LogUtil.e(TAG,"Please check QRCode Mask input: "+qrEvtTypeMask);
            return  false;
        }
        // The getQRRegInfo call refreshes mQRRegInfo while logging it.
        LogUtil.i(TAG, "QRregInfo: " + getQRRegInfo());
        return  true;
    }

    public String getServiceName() {
        // Names this object's configured type, which may differ from the srvType carried in an
        // incoming event.
        return AONServiceType.toString(mServiceType);
    }

    /**
     * algotype must be one of the names from getAlgoModeNames; an unknown name unboxes null and
     * throws NullPointerException, which is not caught here.
     */
    public int getsupportedFdEvtTypeMask (String algotype) {
        int algoModeIndex  = mAlgoModeIndexMap.get(algotype);
       return mAlgoTypeMaskMap.get(algoModeIndex);
    }

    public String getUniqIdentifier () {
        return mUniqIdentifier;
    }

    /**
     * Because keys were inserted with increasing indices, a name's position in this list matches
     * its algo mode index unless duplicate names collapsed entries.
     */
    public ArrayList<String> getAlgoModeNames() {
        ArrayList<String> algoModeNames = new ArrayList<>();
        for (String key:mAlgoModeIndexMap.keySet()) {
            algoModeNames.add(key);
        }
        return algoModeNames;
    }

    public ArrayList<String> getDeliveryModes() {
        // Returns a new list each call, so changing it does not affect mDeliveryModes.
        return  new ArrayList<>(mDeliveryModes.keySet());
    }

    /// @brief Base Class to Handle Callbacks from AON Service
    class AONServiceCB extends IAONServiceCallBack.Stub {
        @Override
        public void notifyAONEvent(long clientHandle, int status) {
            // Only logs. %08x prints the handle as hexadecimal padded to at least eight digits.
            LogUtil.e(TAG, "notifyAONEvent Callback is deprecated. Client Handle: "+ String.format("%08x", clientHandle)+" Service Status: "+ status);
        }

        @Override
        public void notifyAONEvent_v2(long clientHandle, int status, AONEvtInfo aonEvtInfo) {
            LogUtil.e(TAG, "notifyAONEvent Callback is deprecated. Client Handle: "+ String.format("%08x", clientHandle) +" Service Status: "+ status);
        }

        /**
         * Handles events whose handle matches mClientHandle. FaceDetectPro drives peep alerts,
         * DND, rotation and wake; FaceDetect and QRCode only decide whether to wake the device.
         * Any other service type is only logged and toasted.
         */
        @Override
        public void NotifyAONCallbackEvent(long clientHandle, AONCallBackEvent aonCallBackEvent) {
            String serviceName = AONServiceType.toString(aonCallBackEvent.srvType);
            // Events that arrive before onValues has stored a handle are dropped, because
            // mClientHandle is still -1.
            if (clientHandle != mClientHandle) {
                mMainActivity.logToast(TAG + ": Callback Received, but client handle is not matching");
                LogUtil.e(TAG, ": Callback Received, but client handle is not matching. Expected: 0x" + String.format("%08x", mClientHandle)+" Actual: 0x"+String.format("%08x", clientHandle));
                return;
            }

            LogUtil.i(TAG,"Received IAONService "+serviceName+" notifyCallBack mClientHandle: 0x"+String.format("%08x", clientHandle));
            // Logged for every service type, including QR events where the face info is not the
            // relevant part.
            LogUtil.i(TAG,"Face Event Info: "+aonCallBackEvent.fdEvtInfo);
            if(aonCallBackEvent.srvType == AONServiceType.FaceDetectPro) {
                LogUtil.i(TAG,"Face Event Pro Info: "+aonCallBackEvent.fdProEvtInfo.faceInfo.toString());
                LogUtil.i(TAG,"Face Event Pro Number of Faces: "+aonCallBackEvent.fdProEvtInfo.faceInfo.perFace.size());
                // More than one face counts as peeping. Zero or one face restores
                // INTERRUPTION_FILTER_ALL, but only when the DND option is enabled.
                if (aonCallBackEvent.fdProEvtInfo.faceInfo.perFace.size() > 1) {
                    LogUtil.i(TAG,"Detected someone peeping. isNotify: "+ mMainActivity.mIsPeepNotificationEnabled+" isDND: "+mMainActivity.mIsDNDEnabled);
                    if (mMainActivity.mIsDNDEnabled) {
                        // The DND filter is looked up from the mode name currently selected in the
                        // dropdown.
                        mMainActivity.setDND(MainActivity.mDNDModesMap.get(mMainActivity.mDNDModesDropbox.getSelectedItem()));
                    }
                    if (mMainActivity.mIsPeepNotificationEnabled) {
                        mMainActivity.statusNotification("Peep Alert", "Someone is peeping at your screen!!");
                    }
                } else {
                    if (mMainActivity.mIsDNDEnabled)
                        mMainActivity.setDND(NotificationManager.INTERRUPTION_FILTER_ALL);
                }

                // Each face updates the rotation lock in list order, so the last face with a roll
                // of 0, 180, 90 or -90 decides the final state. For example, rolls of 90 then 0
                // lock and then unlock, leaving rotation unlocked; other roll values change
                // nothing.
                for(FaceInfoProPerFace perFace: aonCallBackEvent.fdProEvtInfo.faceInfo.perFace) {
                    LogUtil.i(TAG,"Face Event Pro Orientation per face: "+perFace.angleRoll);
                    if (mMainActivity.mIsSmartRotationEnabled) {
                        switch (perFace.angleRoll) {
                            case 0:
                            case 180:
                                mMainActivity.UnlockRotation();
                                break;
                            case 90:
                            case -90:
                                mMainActivity.LockRotation();
                                break;
                            default:
                                break;
                        }
                    }
                }

                // The mask is matched as a whole value, not bit by bit, so only the listed values
                // are handled. A value such as 3 falls to the default branch and is logged as
                // unsupported.
                switch(aonCallBackEvent.fdProEvtInfo.fdEvtTypeMask) {
                    case 1:
                    case 4:
                    case 5:
                    case 9:
                        mMainActivity.wakeDevice(2000);
                        break;
                    case 2:
                    case 8:
                    case 10:
                        break;
                    default:
                        LogUtil.e(TAG, "FDProEvtTypeMask is not supported on this AON callback");
                        break;
                }

            }else if(aonCallBackEvent.srvType == AONServiceType.FaceDetect) {

                LogUtil.i(TAG,"Face Event Basic Info: "+aonCallBackEvent.fdEvtInfo.fdEvtTypeMask);
                // Same exact-value matching as the FaceDetectPro branch, but applied to the basic
                // fdEvtInfo mask.
                switch(aonCallBackEvent.fdEvtInfo.fdEvtTypeMask) {
                    case 1:
                    case 4:
                    case 5:
                    case 9:
                        mMainActivity.wakeDevice(2000);
                        break;
                    case 2:
                    case 8:
                    case 10:
                        break;
                    default:
                        LogUtil.e(TAG, "FDEvtTypeMask is not supported on this AON callback");
                        break;
                }
            }else if(aonCallBackEvent.srvType == AONServiceType.QRCode) {
                LogUtil.i(TAG, "QR Code Event Basic Info: " + aonCallBackEvent.qrEvtInfo.qrEvtTypeMask);
                // Only the value 1 wakes the device and 2 is ignored quietly; any other value,
                // including combinations, is logged as unsupported.
                switch (aonCallBackEvent.qrEvtInfo.qrEvtTypeMask) {
                    case 1:
                        mMainActivity.wakeDevice(2000);
                        break;
                    case 2:
                        break;
                    default:
                        LogUtil.e(TAG, "QREvtTypeMask is not supported on this AON callback");
                        break;
                }
            }

            // This toast is posted to the UI thread, while the mismatch toast above is called
            // directly on the callback thread.
            mMainActivity.runOnUiThread(()->mMainActivity.logToast("Received IAONService "+serviceName+" notifyCallBack mClientHandle: 0x"+String.format("%08x", clientHandle)));
        }

    }

    /// @brief Base Class to Handle Callbacks registerClient
    class RegisterClientCallback implements IAONService.RegisterClientCallback {
        /**
         * Stores the handle and status even when the status reports failure, so a failed
         * registration still replaces mClientHandle with whatever handle the service returned.
         */
        @Override
        public void onValues(int status, long clientHandle) {
            LogUtil.i(TAG,"registerClientCallback received for "+mServiceType);
            mClientHandle = clientHandle;
            mServiceStatus = status;
            LogUtil.i(TAG,"Received registerClientCallBack mClientHandle: 0x"+String.format("%08x", clientHandle)+" ; mServiceStatus: "+status);
            if (status != 0) {
                mMainActivity.logToast(TAG + ": Registration failed with status: " + status);
                LogUtil.e(TAG,"Registration failed with status: "+status);
            }
        }
    }

}
