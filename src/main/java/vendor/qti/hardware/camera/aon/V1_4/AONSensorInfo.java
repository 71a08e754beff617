/*
 * Describes one sensor: its position and the capabilities it offers, one AONSensorCap each.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class AONSensorInfo {
    public int position = 0;
    public java.util.ArrayList<vendor.qti.hardware.camera.aon.V1_4.AONSensorCap> sensorCaps = new java.util.ArrayList<vendor.qti.hardware.camera.aon.V1_4.AONSensorCap>();
};
