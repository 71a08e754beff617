/*
 * Holds four int settings for registering QR events, with value equality, hashing, a readable text
 * form and a fixed 16-byte layout for a HwBlob. Equality and hashing use all four fields, and
 * writeEmbeddedToBlob packs them at consecutive 4-byte offsets.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class QRRegisterInfo {
    public int qrEvtTypeMask = 0;
    public int deliveryMode = 0;
    public int deliveryPeriodMs = 0;
    public int detectionPerDelivery = 0;

    @Override
    public final boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null) {
            return false;
        }
        // An exact class match is required, so only another QRRegisterInfo can compare equal.
        if (otherObject.getClass() != vendor.qti.hardware.camera.aon.V1_4.QRRegisterInfo.class) {
            return false;
        }
        vendor.qti.hardware.camera.aon.V1_4.QRRegisterInfo other = (vendor.qti.hardware.camera.aon.V1_4.QRRegisterInfo)otherObject;
        if (this.qrEvtTypeMask != other.qrEvtTypeMask) {
            return false;
        }
        if (this.deliveryMode != other.deliveryMode) {
            return false;
        }
        if (this.deliveryPeriodMs != other.deliveryPeriodMs) {
            return false;
        }
        if (this.detectionPerDelivery != other.detectionPerDelivery) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash covers the same four fields that equals compares, so equal objects hash
        // equally.
        return java.util.Objects.hash(
                android.os.HidlSupport.deepHashCode(this.qrEvtTypeMask), 
                android.os.HidlSupport.deepHashCode(this.deliveryMode), 
                android.os.HidlSupport.deepHashCode(this.deliveryPeriodMs), 
                android.os.HidlSupport.deepHashCode(this.detectionPerDelivery));
    }

    @Override
    public final String toString() {
        // deliveryMode is rendered through DeliveryMode.toString, while the other three fields
        // print as plain numbers.
        return "{"
            + ".qrEvtTypeMask = "
            +  this.qrEvtTypeMask
            + ", .deliveryMode = "
            +  vendor.qti.hardware.camera.aon.V1_4.DeliveryMode.toString(this.deliveryMode)
            + ", .deliveryPeriodMs = "
            +  this.deliveryPeriodMs
            + ", .detectionPerDelivery = "
            +  this.detectionPerDelivery
            + "}"; 
    }

    /**
     * The blob needs 16 bytes from offset onward. For example, offset 32 puts qrEvtTypeMask at 32
     * and detectionPerDelivery at 44.
     */
    public final void writeEmbeddedToBlob(android.os.HwBlob blob, long offset) {
        blob.putInt32(0  + offset, this.qrEvtTypeMask);
        blob.putInt32(4  + offset, this.deliveryMode);
        blob.putInt32(8  + offset, this.deliveryPeriodMs);
        blob.putInt32(12 + offset, this.detectionPerDelivery);
    }

};
