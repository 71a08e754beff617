/*
 * Holds the bit mask of face-detection event types one event reports; toString prints it in
 * decimal.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class FDEvtInfo {
    public int fdEvtTypeMask = 0;

    @Override
    public final String toString() {
        return "{"
            + ".fdEvtTypeMask = "
            +  this.fdEvtTypeMask
            + "}";
    }
};
