/*
 * Stand-in for hwservicemanager: a Robolectric shadow of android.os.HwBinder that keeps the
 * binders registered in this process by instance name and hands them to HwBinder.getService.
 */
package com.qualcomm.qti.aon.stubs;

import android.os.HwBinder;
import android.os.IHwBinder;

import java.util.HashMap;
import java.util.NoSuchElementException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = HwBinder.class, isInAndroidSdk = false)
public class ShadowHwBinder {
    private static final HashMap<String, IHwBinder> sServices = new HashMap<>();

    @RealObject
    private HwBinder mRealBinder;

    @Implementation
    protected void registerService(String serviceName) {
        sServices.put(serviceName, mRealBinder);
    }

    /** Like HIDL, a missing instance, or one that does not serve iface, throws. */
    @Implementation
    protected static IHwBinder getService(String iface, String serviceName, boolean retry) {
        // The retry flag is ignored: a missing instance throws at once, where HwBinder.getService
        // with retry set waits for the service to register.
        final IHwBinder binder = sServices.get(serviceName);
        if (binder == null || binder.queryLocalInterface(iface) == null) {
            throw new NoSuchElementException("No service " + iface + "/" + serviceName);
        }
        return binder;
    }
}
