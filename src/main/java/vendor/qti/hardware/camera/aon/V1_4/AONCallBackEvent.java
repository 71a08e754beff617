/*
 * Holds one callback event: srvType names the service that raised it and selects which of the
 * three info fields carries the detail; each field starts non-null and empty.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class AONCallBackEvent {
    public int srvType = 0;
    public vendor.qti.hardware.camera.aon.V1_4.FDEvtInfo fdEvtInfo = new vendor.qti.hardware.camera.aon.V1_4.FDEvtInfo();
    public vendor.qti.hardware.camera.aon.V1_4.FDProEvtInfo fdProEvtInfo = new vendor.qti.hardware.camera.aon.V1_4.FDProEvtInfo();
    public vendor.qti.hardware.camera.aon.V1_4.QREvtInfo qrEvtInfo = new vendor.qti.hardware.camera.aon.V1_4.QREvtInfo();
};
