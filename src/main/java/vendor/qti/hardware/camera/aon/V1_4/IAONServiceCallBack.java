/*
 * Receives service events for a client handle; NotifyAONCallbackEvent carries the full event,
 * while the two older methods carry only a status or V1_2 info.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public interface IAONServiceCallBack {
    void notifyAONEvent(long clientHandle, int status);

    void notifyAONEvent_v2(long clientHandle, int status, vendor.qti.hardware.camera.aon.V1_2.AONEvtInfo aonEvtInfo);

    void NotifyAONCallbackEvent(long clientHandle, vendor.qti.hardware.camera.aon.V1_4.AONCallBackEvent aonCallBackEvent);

    public static abstract class Stub implements IAONServiceCallBack {
    }
}
