/*
 * Holds the face-detection registration settings: the algorithm mode by index, which event types
 * to ask for, the delivery mode with its period in milliseconds, and detections per delivery.
 * toString names the delivery mode through DeliveryMode and prints the rest in decimal.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class FDRegisterInfo {
    public int fdAlgoModeIdx = 0;
    public int fdEvtTypeMask = 0;
    public int deliveryMode = 0;
    public int deliveryPeriodMs = 0;
    public int detectionPerDelivery = 0;

    @Override
    public final String toString() {
        return "{"
            + ".fdAlgoModeIdx = "
            +  this.fdAlgoModeIdx
            + ", .fdEvtTypeMask = "
            +  this.fdEvtTypeMask
            + ", .deliveryMode = "
            +  vendor.qti.hardware.camera.aon.V1_4.DeliveryMode.toString(this.deliveryMode)
            + ", .deliveryPeriodMs = "
            +  this.deliveryPeriodMs
            + ", .detectionPerDelivery = "
            +  this.detectionPerDelivery
            + "}";
    }
};
