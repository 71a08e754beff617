/*
 * Service-type codes; toString maps each known code to its name and any other value to hex, so 2,
 * which has no name, prints as 0x2.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class AONServiceType {
    public static final int FaceDetect = 0;
    public static final int QRCode = 1;
    public static final int FaceDetectPro = 3;

    public static final String toString(int o) {
        if (o == FaceDetect) {
            return "FaceDetect";
        }
        if (o == QRCode) {
            return "QRCode";
        }
        if (o == FaceDetectPro) {
            return "FaceDetectPro";
        }
        return "0x" + Integer.toHexString(o);
    }
};
