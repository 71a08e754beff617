/*
 * Checks two small pieces under Robolectric: QRRegisterInfo's value semantics and fixed binary
 * layout, and LogUtil's level prefixes. The QR test builds records through one helper and changes
 * one field at a time, so each inequality pins down a single field.
 */
package com.qualcomm.qti.aon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.HwBlob;
import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import vendor.qti.hardware.camera.aon.V1_4.QRRegisterInfo;

@RunWith(RobolectricTestRunner.class)
public class TypesAndLogTest {

    private static QRRegisterInfo qrRegisterInfo(int mask, int deliveryMode, int periodMs, int detections) {
        final QRRegisterInfo info = new QRRegisterInfo();
        info.qrEvtTypeMask = mask;
        info.deliveryMode = deliveryMode;
        info.deliveryPeriodMs = periodMs;
        info.detectionPerDelivery = detections;
        return info;
    }

    @Test
    public void qrRegisterInfoComparesHashesPrintsAndWritesItsFourFields() {
        final QRRegisterInfo info = qrRegisterInfo(3, 1, 250, 2);
        assertEquals(info, qrRegisterInfo(3, 1, 250, 2));
        assertEquals(info.hashCode(), qrRegisterInfo(3, 1, 250, 2).hashCode());
        assertNotEquals(info, qrRegisterInfo(2, 1, 250, 2));
        assertNotEquals(info, qrRegisterInfo(3, 0, 250, 2));
        assertNotEquals(info, qrRegisterInfo(3, 1, 251, 2));
        assertNotEquals(info, qrRegisterInfo(3, 1, 250, 1));
        assertFalse(info.equals(null));
        assertFalse(info.equals("QRRegisterInfo"));
        // deliveryMode 1 prints as TimeBased through DeliveryMode, while the other fields print in
        // decimal.
        assertEquals("{.qrEvtTypeMask = 3, .deliveryMode = TimeBased, .deliveryPeriodMs = 250, .detectionPerDelivery = 2}",
                info.toString());

        // A 20-byte blob written at offset 4 holds the four fields as consecutive 32-bit ints at
        // 4, 8, 12 and 16, so the record takes 16 bytes and ends exactly at the blob's end.
        final HwBlob blob = new HwBlob(20);
        info.writeEmbeddedToBlob(blob, 4);
        assertEquals(3, blob.getInt32(4));
        assertEquals(1, blob.getInt32(8));
        assertEquals(250, blob.getInt32(12));
        assertEquals(2, blob.getInt32(16));
    }

    @Test
    public void logUtilTagsEachLevel() {
        LogUtil.d("T", "one");
        LogUtil.i("T", "two");
        LogUtil.e("T", "three");
        final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(3, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        // Debug and info messages get only a level prefix; error messages also name a file and
        // line before the text.
        assertEquals("DEBUG: one", logs.get(0).msg);
        assertEquals(Log.INFO, logs.get(1).type);
        assertEquals("INFO: two", logs.get(1).msg);
        assertEquals(Log.ERROR, logs.get(2).type);
        // On the JVM the frame named is the caller's caller
        assertTrue(logs.get(2).msg, logs.get(2).msg.matches("ERROR: \\S+\\.java\\(-?\\d+\\) - three"));
    }
}
