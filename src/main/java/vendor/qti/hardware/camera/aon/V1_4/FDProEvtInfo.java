/*
 * Holds a FaceDetectPro event's type mask plus per-face details such as roll angle.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class FDProEvtInfo {
    public int fdEvtTypeMask = 0;
    public vendor.qti.hardware.camera.aon.V1_4.FaceInfoPro faceInfo = new vendor.qti.hardware.camera.aon.V1_4.FaceInfoPro();
};
