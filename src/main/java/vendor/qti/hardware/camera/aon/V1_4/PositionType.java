/*
 * Sensor position codes, Front 0 and Rear 1; toString names them and shows any other code in hex,
 * such as 0x2.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class PositionType {
    public static final int Front = 0;
    public static final int Rear = 1;

    public static final String toString(int o) {
        if (o == Front) {
            return "Front";
        }
        if (o == Rear) {
            return "Rear";
        }
        return "0x" + Integer.toHexString(o);
    }
};
