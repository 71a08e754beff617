/*
 * Drives MainActivity under Robolectric the way a user would, then checks the results in the
 * AONCameraService client map, toasts, wake locks, notifications and system settings. Helpers find
 * views by id, pick spinner items by their text and toggle checkboxes by clicking them.
 * configureFD returns the identifier the screen is expected to queue. Each test launches the
 * activity itself, after writing any config file, because launching reads /data/local/tmp/aon.
 * tearDown deletes that file so one test's lines never reach the next.
 */
package com.qualcomm.qti.aon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.qualcomm.qti.aon.stubs.AONCameraService;
import com.qualcomm.qti.aon.stubs.StartApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import vendor.qti.hardware.camera.aon.V1_2.AONEvtInfo;
import vendor.qti.hardware.camera.aon.V1_4.AONCallBackEvent;
import vendor.qti.hardware.camera.aon.V1_4.AONServiceType;
import vendor.qti.hardware.camera.aon.V1_4.FaceInfoProPerFace;

/**
 * What a person does on the screen, against the service stand-in. MainActivity keeps its sensors
 * in a static list that outlives each activity, so the tests pick spinner items by text and give
 * each identifier a delivery time of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Path the activity reads its auto-mode lines from on each resume; tests create it before
     * launch and tearDown removes it.
     */
    private static final File CONFIG = new File("/data/local/tmp/aon");

    /**
     * Built fresh for each test; getClients shows what has registered, and onCameraEvent is how
     * tests fire events at the screen.
     */
    private AONCameraService mService;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // A new service per test starts with no clients, which is why the exact client counts
        // asserted below reflect only that test's subscriptions.
        mService = new AONCameraService(StartApp.plainDevice());
        // The phone is locked while its AON camera watches
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
    }

    @After
    public void tearDown() {
        // Removing the file lets tests that write no config launch without auto-mode lines;
        // File.delete just returns false when nothing is there.
        CONFIG.delete();
    }

    private void launch() {
        // setup() runs create, start and resume, so the config file is read here; idling the main
        // looper then runs whatever the activity posted before the test inspects any view.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Overwrites the file with one line per argument after creating /data/local/tmp; a test must
     * call it before launch or a resume for the lines to be read.
     */
    private static void writeConfig(String... lines) throws IOException {
        CONFIG.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(CONFIG)) {
            for (String line : lines) {
                writer.write(line + "\n");
            }
        }
    }

    private ArrayList<String> items(int spinnerId) {
        final Spinner spinner = mActivity.findViewById(spinnerId);
        final ArrayList<String> items = new ArrayList<>();
        // The null check makes a spinner with no adapter yet read as an empty list instead of
        // throwing; items are compared as their String.valueOf text.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            items.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return items;
    }

    private void select(int spinnerId, String item) {
        // Choosing by text rather than position keeps tests independent of list order; a missing
        // item fails the assertion with the item as its message. Idling afterwards runs any
        // selection callback queued on the main looper before the test goes on.
        final int position = items(spinnerId).indexOf(item);
        assertTrue(item, position >= 0);
        ((Spinner) mActivity.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every child of capabilityLayout is cast to CheckBox, and their labels give the service names
     * in on-screen order for the selected sensor.
     */
    private ArrayList<String> capabilityNames() {
        final ViewGroup layout = mActivity.findViewById(R.id.capabilityLayout);
        final ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            names.add(((CheckBox) layout.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private CheckBox capability(String name) {
        final ViewGroup layout = mActivity.findViewById(R.id.capabilityLayout);
        // indexOf gives -1 for an unknown name and ViewGroup.getChildAt(-1) returns null, so
        // asking for a capability the sensor lacks yields null instead of throwing.
        return (CheckBox) layout.getChildAt(capabilityNames().indexOf(name));
    }

    /** Clicks the box so that it ends up checked or not, the way a person toggles it. */
    private void setBox(int id, boolean checked) {
        final CheckBox box = mActivity.findViewById(id);
        // Setting the opposite state first makes the click always land on the wanted state and
        // fire the listener: wanting true sets false, then the click flips it to true.
        box.setChecked(!checked);
        box.performClick();
    }

    private void type(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }

    private int visibility(int id) {
        return mActivity.findViewById(id).getVisibility();
    }

    /** Checks FaceDetect on the front sensor unless it is, fills the overlay with the FD box alone and presses Update. */
    private String configureFD(String deliveryMode, String time) {
        select(R.id.sensorSelectionDropbox, "Front");
        // Clicking an already checked box would uncheck it, so it is clicked only when unchecked;
        // after Update the box reads unchecked again, as the FD update test asserts.
        if (!capability("FaceDetect").isChecked()) {
            capability("FaceDetect").performClick();
        }
        select(R.id.algoModesDropBox, "NonIsland_Software_640x480");
        select(R.id.deliveryModesDropBox, deliveryMode);
        type(R.id.deliveryTimeInput, time);
        type(R.id.detperDeliveryInput, "1");
        // FD checked and FND unchecked make the event mask 1, the identifier's final field.
        setBox(R.id.enableFDEvtMask, true);
        setBox(R.id.enableFNDEvtMask, false);
        mActivity.findViewById(R.id.update).performClick();
        // The identifier format is sensor:service:algo mode:delivery mode:time:detections per
        // delivery:event mask; the two trailing 1s are the detections typed above and the mask.
        return "Front:FaceDetect:NonIsland_Software_640x480:" + deliveryMode + ":" + time + ":1:1";
    }

    private void subscribe(String identifier) {
        select(R.id.subscribeDropbox, identifier);
        mActivity.findViewById(R.id.subscribe_service).performClick();
    }

    /**
     * Unsubscribing works on the identifier picked here, whatever sensor is on screen, as the
     * unsubscribe test shows by choosing Rear first.
     */
    private void unsubscribe(String identifier) {
        select(R.id.unsubscribeDropbox, identifier);
        mActivity.findViewById(R.id.unsubscribe_service).performClick();
    }

    /**
     * Counts registrations by service type across all clients, so tests check which kind
     * registered without depending on handle values.
     */
    private int clientsOf(int srvType) {
        int count = 0;
        for (AONCameraService.Client client : mService.getClients().values()) {
            count += client.mSrvType == srvType ? 1 : 0;
        }
        return count;
    }

    @Test
    public void startListsSensorsAndCapabilitiesWithOverlaysHidden() {
        launch();
        // Created again in the same process, the screen lists each sensor once
        launch();
        assertEquals("[Front, Rear]", items(R.id.sensorSelectionDropbox).toString());
        assertEquals("[FaceDetect, QRCode, FaceDetectPro]", capabilityNames().toString());
        // All three option overlays start hidden until a capability box is checked.
        assertEquals(View.INVISIBLE, visibility(R.id.options_layout));
        assertEquals(View.INVISIBLE, visibility(R.id.automode_layout));
        assertEquals(View.INVISIBLE, visibility(R.id.qrmode_layout));

        // Without a service handle, as when its lookup throws, there are no sensors to fetch
        MainActivity.sServiceHandle = null;
        // The call must return without throwing when the handle is null; the test passes simply by
        // not crashing here.
        MainActivity.getAONSensors();
    }

    @Test
    public void autoModeSubscribesAndUnsubscribesConfigLinesAndSkipsBadOnes() throws Exception {
        // Only the first two lines are well formed; the next four have an unknown algo mode, too
        // few fields, an unknown action and an unknown sensor, so exactly two clients register. QR
        // lines carry one field fewer than FD lines, since QR has no algorithm mode.
        writeConfig("subscribe:Front:FaceDetect:NonIsland_Software_640x480:Time_Based:100:1:3",
                "subscribe:Front:QRCode:Motion_Based:0:1:1",
                "subscribe:Front:FaceDetect:NoSuchMode:Time_Based:100:1:3",
                "subscribe:Front:FaceDetect:too:few",
                "register:Front:QRCode:Motion_Based:0:1:1",
                "subscribe:Side:QRCode:Motion_Based:0:1:1");
        launch();
        assertEquals(1, clientsOf(AONServiceType.FaceDetect));
        assertEquals(1, clientsOf(AONServiceType.QRCode));
        assertEquals(2, mService.getClients().size());
        // A config file that was present at launch makes automode_layout visible.
        assertEquals(View.VISIBLE, visibility(R.id.automode_layout));

        // Each resume reads the file again, and what is subscribed stays subscribed once
        mController.pause().resume();
        assertEquals(2, mService.getClients().size());

        // Relaunching with only an unsubscribe line removes the QR client matched by its
        // identifier, while the FaceDetect client from the first file stays registered.
        writeConfig("unsubscribe:Front:QRCode:Motion_Based:0:1:1");
        launch();
        assertEquals(0, clientsOf(AONServiceType.QRCode));
        assertEquals(1, clientsOf(AONServiceType.FaceDetect));
    }

    @Test
    public void choosingASensorBuildsItsCapabilityCheckboxes() {
        launch();
        // Rear offers FaceDetect only; switching back to Front shows all three boxes again, so the
        // layout is rebuilt each time rather than appended to.
        select(R.id.sensorSelectionDropbox, "Rear");
        assertEquals("[FaceDetect]", capabilityNames().toString());
        select(R.id.sensorSelectionDropbox, "Front");
        assertEquals("[FaceDetect, QRCode, FaceDetectPro]", capabilityNames().toString());
    }

    @Test
    public void faceDetectionUpdateQueuesItsIdentifierOnceAndRefusesARepeat() {
        launch();
        select(R.id.sensorSelectionDropbox, "Front");
        // Checking FaceDetect shows options_layout, listing the Front sensor's two FD algorithm
        // modes.
        capability("FaceDetect").performClick();
        assertEquals(View.VISIBLE, visibility(R.id.options_layout));
        assertEquals("[NonIsland_Software_640x480, Island_Hardware_320x240]", items(R.id.algoModesDropBox).toString());

        // Update hides the overlay, queues the identifier in subscribeDropbox and clears the
        // checkbox.
        final String identifier = configureFD("Time_Based", "401");
        assertEquals(View.INVISIBLE, visibility(R.id.options_layout));
        assertEquals("[" + identifier + "]", items(R.id.subscribeDropbox).toString());
        assertFalse(capability("FaceDetect").isChecked());

        // The same options produce the same identifier, so the second Update adds nothing and the
        // list still holds one entry.
        configureFD("Time_Based", "401");
        assertEquals("[" + identifier + "]", items(R.id.subscribeDropbox).toString());
        assertFalse(capability("FaceDetect").isChecked());
    }

    @Test
    public void qrCodeUpdateQueuesItsIdentifier() {
        launch();
        select(R.id.sensorSelectionDropbox, "Front");
        capability("QRCode").performClick();
        assertEquals(View.VISIBLE, visibility(R.id.qrmode_layout));
        select(R.id.qrdeliveryModesDropBox, "Motion_Based");
        type(R.id.qrdeliveryTimeText, "402");
        type(R.id.qrdetperDeliveryInput, "2");
        // QRD and QRND both checked make mask 3 (1 | 2), which is the identifier's last field.
        setBox(R.id.enableQRDEvtMask, true);
        setBox(R.id.enableQRNDEvtMask, true);
        mActivity.findViewById(R.id.qrupdatebutton).performClick();

        assertEquals(View.INVISIBLE, visibility(R.id.qrmode_layout));
        // QR identifiers have no algo mode: sensor:QRCode:delivery mode:time:detections:mask.
        final String identifier = "Front:QRCode:Motion_Based:402:2:3";
        assertEquals("[" + identifier + "]", items(R.id.subscribeDropbox).toString());
        subscribe(identifier);
        assertEquals(1, clientsOf(AONServiceType.QRCode));
    }

    @Test
    public void removeTakesTheQueuedServiceAway() {
        launch();
        final String identifier = configureFD("Time_Based", "403");
        select(R.id.subscribeDropbox, identifier);
        // After Remove, pressing Subscribe registers nothing, so the removed identifier cannot
        // come back through the selection.
        mActivity.findViewById(R.id.remove_service).performClick();
        assertFalse(items(R.id.subscribeDropbox).contains(identifier));
        mActivity.findViewById(R.id.subscribe_service).performClick();
        assertTrue(mService.getClients().isEmpty());
    }

    @Test
    public void subscribeRegistersTheChosenServiceAndARefusalShowsAToast() {
        launch();
        final String identifier = configureFD("Time_Based", "404");
        subscribe(identifier);
        assertEquals(1, clientsOf(AONServiceType.FaceDetect));
        // A successful subscribe reveals unsubscribeLayout and moves the identifier from
        // subscribeDropbox to unsubscribeDropbox.
        assertEquals(View.VISIBLE, visibility(R.id.unsubscribeLayout));
        assertTrue(items(R.id.unsubscribeDropbox).contains(identifier));
        assertFalse(items(R.id.subscribeDropbox).contains(identifier));

        // The stand-in refuses the "Invalid" delivery mode
        subscribe(configureFD("Invalid", "405"));
        // The refused registration adds no client, and the toast carries the service's status of
        // -1.
        assertEquals(1, mService.getClients().size());
        assertEquals("AON::BaseService: Registration failed with status: -1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unsubscribeUnregistersFromAnySelectedSensorAndAFailureShowsAToast() {
        launch();
        final String identifier = configureFD("Time_Based", "406");
        subscribe(identifier);
        // Switching to Rear first shows that unsubscribing follows the identifier's own sensor,
        // not the one on screen.
        select(R.id.sensorSelectionDropbox, "Rear");
        unsubscribe(identifier);
        assertTrue(mService.getClients().isEmpty());
        assertFalse(items(R.id.unsubscribeDropbox).contains(identifier));

        // The same options again make one registration, not the stale one beside it
        subscribe(configureFD("Time_Based", "406"));
        assertEquals(1, mService.getClients().size());

        // The assertion inside select shows the refused identifier still reaches
        // unsubscribeDropbox; unsubscribing it then fails, again with status -1 in the toast.
        final String refused = configureFD("Invalid", "407");
        subscribe(refused);
        unsubscribe(refused);
        assertEquals("AON::BaseService: UnRegistration failed with status: -1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventsWakePeepSetDNDAndTurnRotation() {
        launch();
        final Context context = mActivity.getApplicationContext();
        final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Policy access must be granted for the event to set the DND filter, and auto-rotate
        // starts at 1 so the event's change to 0 can be seen.
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true);
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        setBox(R.id.enableSmartRotation, true);
        setBox(R.id.enablePeepNotification, true);
        setBox(R.id.enableDND, true);
        select(R.id.dndModeDropbox, "ALLOW_ALARMS");

        select(R.id.sensorSelectionDropbox, "Front");
        // FaceDetectPro uses the same options overlay as FD, here with the gesture boxes GD and
        // GND cleared.
        capability("FaceDetectPro").performClick();
        type(R.id.deliveryTimeInput, "408");
        type(R.id.detperDeliveryInput, "1");
        setBox(R.id.enableFDEvtMask, true);
        setBox(R.id.enableFNDEvtMask, false);
        setBox(R.id.enableGDEvtMask, false);
        setBox(R.id.enableGNDEvtMask, false);
        mActivity.findViewById(R.id.update).performClick();
        // The first queued identifier is taken, and the FaceDetectPro count below confirms that it
        // was the Pro entry.
        subscribe(items(R.id.subscribeDropbox).get(0));
        assertEquals(1, clientsOf(AONServiceType.FaceDetectPro));

        // Two faces rolled 90: the event sets DND to alarms only, posts the Peep Alert
        // notification under id 1, turns auto-rotate to 0 and takes a wake lock.
        mService.onCameraEvent(0, proEvent(90, 90));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, notificationManager.getCurrentInterruptionFilter());
        final Notification notification = shadowOf(notificationManager).getNotification(1);
        assertEquals("Peep Alert", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Received IAONService FaceDetectPro"));

        // One face at roll 0 restores the ALL filter and sets auto-rotate back to 1.
        mService.onCameraEvent(0, proEvent(0));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notificationManager.getCurrentInterruptionFilter());
        assertEquals(1, Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
    }

    /**
     * Builds a FaceDetectPro event with type mask 1 and one face per roll given; with no rolls the
     * face list stays empty.
     */
    static AONCallBackEvent proEvent(int... rolls) {
        final AONCallBackEvent event = new AONCallBackEvent();
        event.srvType = AONServiceType.FaceDetectPro;
        event.fdProEvtInfo.fdEvtTypeMask = 1;
        for (int roll : rolls) {
            final FaceInfoProPerFace face = new FaceInfoProPerFace();
            face.angleRoll = roll;
            event.fdProEvtInfo.faceInfo.perFace.add(face);
        }
        return event;
    }

    @Test
    public void faceAndQRCodeEventsWakeTheScreen() throws Exception {
        // Events go to sensor 1 for the Rear FD client and to sensor 0 for the Front QR client,
        // matching the order of the sensor spinner.
        writeConfig("subscribe:Rear:FaceDetect:NonIsland_Software_640x480:Motion_Based:409:1:1",
                "subscribe:Front:QRCode:Motion_Based:409:1:1");
        launch();
        final AONCallBackEvent face = new AONCallBackEvent();
        face.srvType = AONServiceType.FaceDetect;
        face.fdEvtInfo.fdEvtTypeMask = 1;
        mService.onCameraEvent(1, face);
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Received IAONService FaceDetect"));

        // Clearing wake locks first makes the second check prove that the QR event took a wake
        // lock of its own.
        ShadowPowerManager.clearWakeLocks();
        final AONCallBackEvent qrCode = new AONCallBackEvent();
        qrCode.srvType = AONServiceType.QRCode;
        qrCode.qrEvtInfo.qrEvtTypeMask = 1;
        mService.onCameraEvent(0, qrCode);
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Received IAONService QRCode"));
    }

    @Test
    public void settingsCheckboxes() {
        launch();
        final NotificationManager notificationManager = mActivity.getSystemService(NotificationManager.class);
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true);
        setBox(R.id.enableSmartRotation, true);
        setBox(R.id.enablePeepNotification, true);
        assertTrue(mActivity.mIsSmartRotationEnabled);
        assertTrue(mActivity.mIsPeepNotificationEnabled);

        setBox(R.id.enableDND, true);
        assertTrue(mActivity.mIsDNDEnabled);
        assertEquals(View.VISIBLE, visibility(R.id.dndModeLayout));
        assertEquals("[FULL, ALLOW_ALARMS, ALLOW_PRIORITY]", items(R.id.dndModeDropbox).toString());

        // With policy access, unchecking DND hides the mode list and resets a NONE filter to ALL.
        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        setBox(R.id.enableDND, false);
        assertFalse(mActivity.mIsDNDEnabled);
        assertEquals(View.INVISIBLE, visibility(R.id.dndModeLayout));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notificationManager.getCurrentInterruptionFilter());

        // Without policy access the filter stays, since setting it would throw, and access is asked for
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(false);
        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        setBox(R.id.enableDND, false);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notificationManager.getCurrentInterruptionFilter());
        // In the denied case the activity opens the notification policy access settings screen
        // instead.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(mActivity).getNextStartedActivity().getAction());
    }

    /**
     * Builds a BaseService on the first plainDevice sensor without the screen; getCapabilities is
     * called first so the sensor has its capabilities when BaseService uses them.
     */
    private BaseService service(int srvType) {
        final AONSensor sensor = new AONSensor();
        sensor.mAONSensorInfo = StartApp.plainDevice().get(0);
        MainActivity.getCapabilities(sensor);
        return new BaseService(mActivity, sensor, srvType);
    }

    @Test
    public void updateRegInfoRefusesUnknownModesAndNonNumericFields() {
        launch();
        final BaseService fd = service(AONServiceType.FaceDetect);
        // Each call breaks one field (an unknown algo or delivery mode, hex text, an empty string
        // or null), and every one is refused.
        assertFalse(fd.updateRegInfo("NoSuchMode", "Time_Based", "1", "1", "1"));
        assertFalse(fd.updateRegInfo("Island_Hardware_320x240", "NoSuchMode", "1", "1", "1"));
        assertFalse(fd.updateRegInfo("Island_Hardware_320x240", "Time_Based", "0x5", "1", "1"));
        assertFalse(fd.updateRegInfo("Island_Hardware_320x240", "Time_Based", "1", "", "1"));
        assertFalse(fd.updateRegInfo("Island_Hardware_320x240", "Time_Based", "1", "1", null));
        // The arguments are algo mode, delivery mode, period, detections per delivery and mask, so
        // 100, 2 and 12 land as printed; Island_Hardware_320x240 is the second FD mode listed,
        // giving index 1.
        assertTrue(fd.updateRegInfo("Island_Hardware_320x240", "Time_Based", "100", "2", "12"));
        assertEquals("{.fdAlgoModeIdx = 1, .fdEvtTypeMask = 12, .deliveryMode = TimeBased, .deliveryPeriodMs = 100, "
                + ".detectionPerDelivery = 2}", fd.getFdRegInfo().fdRegInfo.toString());

        final BaseService qrCode = service(AONServiceType.QRCode);
        // QR takes no algo mode; each of its three numbers is refused when not numeric, and 50, 3,
        // 2 become period, detections and mask.
        assertFalse(qrCode.updateQRRegInfo("NoSuchMode", "1", "1", "1"));
        assertFalse(qrCode.updateQRRegInfo("Motion_Based", "x", "1", "1"));
        assertFalse(qrCode.updateQRRegInfo("Motion_Based", "1", "x", "1"));
        assertFalse(qrCode.updateQRRegInfo("Motion_Based", "1", "1", "x"));
        assertTrue(qrCode.updateQRRegInfo("Motion_Based", "50", "3", "2"));
        assertEquals("{.qrEvtTypeMask = 2, .deliveryMode = MotionBased, .deliveryPeriodMs = 50, .detectionPerDelivery = 3}",
                qrCode.getQRRegInfo().qrRegInfo.toString());
    }

    @Test
    public void eventTypeMasksFollowTheCheckboxesAndGestureBitsNeedAGestureMode() {
        launch();
        setBox(R.id.enableFDEvtMask, true);
        setBox(R.id.enableFNDEvtMask, false);
        setBox(R.id.enableGDEvtMask, true);
        setBox(R.id.enableGNDEvtMask, false);
        // The box bits are FD 1, FND 2, GD 4 and GND 8, and the argument decides whether the
        // gesture bits count. With FD and GD checked, 3 gives 0x01 while 4 gives 0x05 (1 | 4).
        // With FND and GND checked, 15 gives 0x0A (2 | 8).
        assertEquals(0x01, MainActivity.getfdEvtTypeMask(3));
        assertEquals(0x05, MainActivity.getfdEvtTypeMask(4));
        setBox(R.id.enableFDEvtMask, false);
        setBox(R.id.enableFNDEvtMask, true);
        setBox(R.id.enableGDEvtMask, false);
        setBox(R.id.enableGNDEvtMask, true);
        assertEquals(0x0A, MainActivity.getfdEvtTypeMask(15));

        setBox(R.id.enableQRDEvtMask, true);
        setBox(R.id.enableQRNDEvtMask, false);
        // The QR box bits are QRD 1 and QRND 2.
        assertEquals(0x01, MainActivity.getQREvtTypeMask());
        setBox(R.id.enableQRDEvtMask, false);
        setBox(R.id.enableQRNDEvtMask, true);
        assertEquals(0x02, MainActivity.getQREvtTypeMask());
    }

    /**
     * Fires one event at sensor 0 and reports whether it took a wake lock; the toast count check
     * ensures every event is acknowledged, whether it wakes or not.
     */
    private boolean wakes(AONCallBackEvent event) {
        ShadowPowerManager.clearWakeLocks();
        final int toasts = ShadowToast.shownToastCount();
        mService.onCameraEvent(0, event);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        return ShadowPowerManager.getLatestWakeLock() != null;
    }

    @Test
    public void eventMasksWakeByWholeValue() {
        launch();
        // All three services are registered directly with full masks 15 and 3, so every event bit
        // is subscribed and only the event's own value decides whether it wakes.
        final BaseService fd = service(AONServiceType.FaceDetect);
        fd.updateRegInfo("Island_Hardware_320x240", "Motion_Based", "0", "1", "15");
        fd.registerClient();
        final BaseService pro = service(AONServiceType.FaceDetectPro);
        pro.updateRegInfo("Island_Hardware_640x480", "Motion_Based", "0", "1", "15");
        pro.registerClient();
        final BaseService qrCode = service(AONServiceType.QRCode);
        qrCode.updateQRRegInfo("Motion_Based", "0", "1", "3");
        qrCode.registerClient();
        assertEquals(3, mService.getClients().size());

        for (int mask = 1; mask <= 15; mask++) {
            // Only the whole values 1, 4, 5 and 9 wake, so the code compares full values rather
            // than testing bits: 3 contains bit 1 yet does not wake, and 9 wakes while 8 does not.
            final boolean wakes = mask == 1 || mask == 4 || mask == 5 || mask == 9;
            final AONCallBackEvent face = new AONCallBackEvent();
            face.fdEvtInfo.fdEvtTypeMask = mask;
            assertEquals("FD mask " + mask, wakes, wakes(face));
            // proEvent with no rolls leaves the face list empty, so only the mask changes from
            // round to round.
            final AONCallBackEvent faces = proEvent();
            faces.fdProEvtInfo.fdEvtTypeMask = mask;
            assertEquals("FD pro mask " + mask, wakes, wakes(faces));
        }
        for (int mask = 1; mask <= 3; mask++) {
            final AONCallBackEvent qrEvent = new AONCallBackEvent();
            qrEvent.srvType = AONServiceType.QRCode;
            qrEvent.qrEvtInfo.qrEvtTypeMask = mask;
            // For QR only mask 1 wakes; 2 and 3 do not.
            assertEquals("QR mask " + mask, mask == 1, wakes(qrEvent));
        }
    }

    @Test
    public void foreignHandlesAreDroppedAndDeprecatedCallbacksOnlyLog() {
        launch();
        // This callback belongs to a BaseService that never registered, and handle 7 is not its
        // handle, so the event is dropped with a mismatch toast and no wake lock.
        final BaseService.AONServiceCB callBack = service(AONServiceType.FaceDetect).new AONServiceCB();
        final AONCallBackEvent face = new AONCallBackEvent();
        face.fdEvtInfo.fdEvtTypeMask = 1;
        callBack.NotifyAONCallbackEvent(7, face);
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertEquals("AON::BaseService: Callback Received, but client handle is not matching", ShadowToast.getTextOfLatestToast());

        // The two older callbacks add no toast and take no wake lock, so the count stays at the
        // single mismatch toast.
        callBack.notifyAONEvent(7, 0);
        callBack.notifyAONEvent_v2(7, 0, new AONEvtInfo());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }
}
