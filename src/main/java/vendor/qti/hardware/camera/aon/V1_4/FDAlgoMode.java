/*
 * Describes one face-detection algorithm mode: whether it can run in island mode, its engine, its
 * frame size and a mask of the FD event types it supports. toString prints the engine by name
 * through FDEngineType and the other fields as plain numbers.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class FDAlgoMode {
    public boolean isIslandModeCapable = false;
    public int fdEngine = 0;
    public int width = 0;
    public int height = 0;
    public int supportedFDEvtTypeMask = 0;

    @Override
    public final String toString() {
        return "{"
            + ".isIslandModeCapable = "
            +  this.isIslandModeCapable
            + ", .fdEngine = "
            +  vendor.qti.hardware.camera.aon.V1_4.FDEngineType.toString(this.fdEngine)
            + ", .width = "
            +  this.width
            + ", .height = "
            +  this.height
            + ", .supportedFDEvtTypeMask = "
            +  this.supportedFDEvtTypeMask
            + "}";
    }
};
