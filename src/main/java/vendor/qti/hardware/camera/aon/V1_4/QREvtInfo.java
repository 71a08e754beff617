/*
 * Holds the QR-code event type bits one event reports.
 */
package vendor.qti.hardware.camera.aon.V1_4;

public final class QREvtInfo {
    public int qrEvtTypeMask = 0;
};
