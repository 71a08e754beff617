/*
 * Lists, for one service type on a sensor, the face-detection algorithm modes it offers.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class AONSensorCap {
    public int srvType = 0;
    public java.util.ArrayList<vendor.qti.hardware.camera.aon.V1_4.FDAlgoMode> fdAlgoModes = new java.util.ArrayList<vendor.qti.hardware.camera.aon.V1_4.FDAlgoMode>();
};
