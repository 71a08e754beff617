/*
 * Delivery-mode codes; toString gives the name, or hex for unknown codes, so for example 5 becomes
 * 0x5.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class DeliveryMode {
    public static final int MotionBased = 0;
    public static final int TimeBased = 1;

    public static final String toString(int o) {
        if (o == MotionBased) {
            return "MotionBased";
        }
        if (o == TimeBased) {
            return "TimeBased";
        }
        return "0x" + Integer.toHexString(o);
    }
};
