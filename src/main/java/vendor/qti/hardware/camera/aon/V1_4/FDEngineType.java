/*
 * Face-detection engine codes, Software 0 and Hardware 1; toString names them and shows any other
 * code in hex, such as 0x2.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class FDEngineType {
    public static final int Software = 0;
    public static final int Hardware = 1;

    public static final String toString(int o) {
        if (o == Software) {
            return "Software";
        }
        if (o == Hardware) {
            return "Hardware";
        }
        return "0x" + Integer.toHexString(o);
    }
};
