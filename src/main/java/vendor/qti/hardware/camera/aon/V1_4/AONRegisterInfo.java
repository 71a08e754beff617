/*
 * Bundles what a client registers with: the service type, aonIdx, and the face or QR settings.
 * toString prints the type by name through AONServiceType and nests the two settings' own strings,
 * so an unknown type shows in hex.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class AONRegisterInfo {
    public int srvType = 0;
    public int aonIdx = 0;
    public vendor.qti.hardware.camera.aon.V1_4.FDRegisterInfo fdRegInfo = new vendor.qti.hardware.camera.aon.V1_4.FDRegisterInfo();
    public vendor.qti.hardware.camera.aon.V1_4.QRRegisterInfo qrRegInfo = new vendor.qti.hardware.camera.aon.V1_4.QRRegisterInfo();

    @Override
    public final String toString() {
        return "{"
            + ".srvType = "
            +  vendor.qti.hardware.camera.aon.V1_4.AONServiceType.toString(this.srvType)
            + ", .aonIdx = "
            +  this.aonIdx
            + ", .fdRegInfo = "
            +  this.fdRegInfo
            + ", .qrRegInfo = "
            +  this.qrRegInfo
            + "}";
    }
};
