/*
 * Lists one FaceInfoProPerFace per face seen; toString uses ArrayList's own formatting, so two
 * faces print as {.perFace = [{...}, {...}]}.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class FaceInfoPro {
    public java.util.ArrayList<vendor.qti.hardware.camera.aon.V1_4.FaceInfoProPerFace> perFace = new java.util.ArrayList<vendor.qti.hardware.camera.aon.V1_4.FaceInfoProPerFace>();

    @Override
    public final String toString() {
        return "{"
            + ".perFace = "
            +  this.perFace
            + "}";
    }
};
