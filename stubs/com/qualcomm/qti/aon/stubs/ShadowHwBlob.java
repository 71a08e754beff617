/*
 * Stand-in for the native memory behind android.os.HwBlob, which Robolectric does not have: a
 * little-endian buffer of the blob's size, so 32-bit values put at an offset read back there.
 */
package com.qualcomm.qti.aon.stubs;

import android.os.HwBlob;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = HwBlob.class, isInAndroidSdk = false)
public class ShadowHwBlob {
    private ByteBuffer mBuffer;

    /**
     * Only the constructor and the 32-bit put and get are shadowed, so this buffer backs no other
     * HwBlob accessor.
     */
    @Implementation
    protected void __constructor__(int size) {
        mBuffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Implementation
    protected void putInt32(long offset, int x) {
        mBuffer.putInt((int) offset, x);
    }

    @Implementation
    protected int getInt32(long offset) {
        return mBuffer.getInt((int) offset);
    }
}
