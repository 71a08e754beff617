/*
 * Declares the HIDL service an AON client talks to, obtained through getService:
 * GetAONSensorInfoList reports sensors and their capabilities, RegisterClient subscribes a
 * callback with its registration info, and unregisterClient ends that subscription by handle.
 * RegisterClient hands back its status and handle through RegisterClientCallback.onValues instead
 * of returning them. The handle that unregisterClient needs therefore exists only after that
 * callback has run.
 */
package vendor.qti.hardware.camera.aon.V1_4;

import android.os.RemoteException;

public interface IAONService extends android.os.IHwInterface {
    public static final String kInterfaceName = "vendor.qti.hardware.camera.aon@1.4::IAONService";

    @java.lang.FunctionalInterface
    public interface RegisterClientCallback {
        public void onValues(int status, long clientHandle);
    }

    java.util.ArrayList<vendor.qti.hardware.camera.aon.V1_4.AONSensorInfo> GetAONSensorInfoList() throws RemoteException;

    void RegisterClient(vendor.qti.hardware.camera.aon.V1_4.IAONServiceCallBack callBack,
            vendor.qti.hardware.camera.aon.V1_4.AONRegisterInfo regInfo, RegisterClientCallback _hidl_cb) throws RemoteException;

    int unregisterClient(long clientHandle) throws RemoteException;

    /**
     * Asks hwservicemanager for the named instance, waiting for it when retry is set, and hands on
     * the interface that the returned binder serves.
     */
    public static IAONService getService(String serviceName, boolean retry) throws RemoteException {
        return (IAONService) android.os.HwBinder.getService(kInterfaceName, serviceName, retry)
                .queryLocalInterface(kInterfaceName);
    }
}
