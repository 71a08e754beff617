/*
 * The host's part, with Robolectric standing in for the phone: registers the AON camera service
 * stand-in with a plain device and launches MainActivity, with the app's log on stdout. Run it
 * with `mvn test -Dtest=StartApp`; it is not one of the tests.
 */
package com.qualcomm.qti.aon.stubs;

import com.qualcomm.qti.aon.MainActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import vendor.qti.hardware.camera.aon.V1_4.AONSensorCap;
import vendor.qti.hardware.camera.aon.V1_4.AONSensorInfo;
import vendor.qti.hardware.camera.aon.V1_4.AONServiceType;
import vendor.qti.hardware.camera.aon.V1_4.FDAlgoMode;
import vendor.qti.hardware.camera.aon.V1_4.FDEngineType;
import vendor.qti.hardware.camera.aon.V1_4.PositionType;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** A front sensor with face detection (two algo modes), QR code and face detection pro, and a rear one with face detection. */
    public static ArrayList<AONSensorInfo> plainDevice() {
        final ArrayList<AONSensorInfo> sensors = new ArrayList<>();
        sensors.add(sensor(PositionType.Front,
                cap(AONServiceType.FaceDetect, algoMode(false, FDEngineType.Software, 640, 480, 0x3),
                        algoMode(true, FDEngineType.Hardware, 320, 240, 0xF)),
                cap(AONServiceType.QRCode),
                cap(AONServiceType.FaceDetectPro, algoMode(true, FDEngineType.Hardware, 640, 480, 0xF))));
        sensors.add(sensor(PositionType.Rear,
                cap(AONServiceType.FaceDetect, algoMode(false, FDEngineType.Software, 640, 480, 0x3))));
        return sensors;
    }

    private static AONSensorInfo sensor(int position, AONSensorCap... caps) {
        final AONSensorInfo sensor = new AONSensorInfo();
        sensor.position = position;
        for (AONSensorCap cap : caps) {
            sensor.sensorCaps.add(cap);
        }
        return sensor;
    }

    private static AONSensorCap cap(int srvType, FDAlgoMode... algoModes) {
        final AONSensorCap cap = new AONSensorCap();
        cap.srvType = srvType;
        for (FDAlgoMode algoMode : algoModes) {
            cap.fdAlgoModes.add(algoMode);
        }
        return cap;
    }

    private static FDAlgoMode algoMode(boolean island, int engine, int width, int height, int evtTypeMask) {
        final FDAlgoMode algoMode = new FDAlgoMode();
        algoMode.isIslandModeCapable = island;
        algoMode.fdEngine = engine;
        algoMode.width = width;
        algoMode.height = height;
        algoMode.supportedFDEvtTypeMask = evtTypeMask;
        return algoMode;
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // The service needs no variable: its constructor registers it with ShadowHwBinder, whose
        // static map keeps it reachable for later HwBinder.getService calls.
        new AONCameraService(plainDevice());
        Robolectric.buildActivity(MainActivity.class).setup();
    }
}
