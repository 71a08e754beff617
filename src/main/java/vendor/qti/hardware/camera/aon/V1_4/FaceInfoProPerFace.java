/*
 * Holds one face's roll angle, which toString prints in decimal.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class FaceInfoProPerFace {
    public int angleRoll = 0;

    @Override
    public final String toString() {
        return "{"
            + ".angleRoll = "
            +  this.angleRoll
            + "}";
    }
};
