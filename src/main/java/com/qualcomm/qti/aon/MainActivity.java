/*
 * Manages the app's single screen for subscribing always-on sensor services through the
 * IAONService handle. onCreate gets the handle and, once per process, loads every sensor and its
 * capabilities into a static list. onResume then replays subscribe and unsubscribe lines from a
 * colon-separated config file; any line that matches a sensor switches the screen to auto mode and
 * skips the manual controls. In manual mode a service moves from a ticked capability checkbox
 * (appended to the sensor's mServiceList) to an update button (identifier built, queued in
 * mToSubscribeList and mUniqServiceMap) to the subscribe button (registerClient). Static
 * event-mask flags set by checkboxes feed getfdEvtTypeMask and getQREvtTypeMask; helpers to wake
 * the screen, notify, toggle auto-rotate and set do-not-disturb are also offered.
 */
package com.qualcomm.qti.aon;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import vendor.qti.hardware.camera.aon.V1_4.AONSensorCap;
import vendor.qti.hardware.camera.aon.V1_4.AONSensorInfo;
import vendor.qti.hardware.camera.aon.V1_4.AONServiceType;
import vendor.qti.hardware.camera.aon.V1_4.IAONService;
import vendor.qti.hardware.camera.aon.V1_4.PositionType;

/**
 * Sensors, services and selection state live in fields shared by the lifecycle callbacks, the
 * widget listeners and the static helpers; the static fields outlive any single activity instance.
 */
public class MainActivity extends Activity {

    /**
     * Assigned by getServiceHandle; if the lookup throws RemoteException it keeps its previous
     * value, and getAONSensors adds nothing while it is null.
     */
    public static IAONService sServiceHandle;

    /**
     * Option panel for every capability except QRCode; genCheckBoxes shows it on a tick and the
     * update button hides it.
     */
    private FrameLayout mOverlayContainer = null;
    /**
     * Made visible whenever a config line matches a sensor.
     */
    private FrameLayout mAutoModeContainer = null;
    /**
     * Option panel for the QRCode capability; the QR update button hides it.
     */
    private FrameLayout mQRmodeContainer = null;
    private Spinner mAlgoModesDropBox = null;
    private Spinner mDeliveryModesDropBox = null;
    private Spinner mQRDeliveryModesDropBox = null;
    /**
     * Lists the identifiers from getSubscribedServiceNames; unsubscribeService acts on its
     * selection.
     */
    private Spinner mSubscribedServicesDropbox = null;
    /**
     * Shows mToSubscribeList; subscribeService and the remove button compare its selection with
     * each service's mUniqIdentifier.
     */
    private Spinner mServicestoSubscribeDropbox = null;
    /**
     * Item positions follow mAONSensorList order, which is how the selection listener turns a
     * position into a sensor.
     */
    private Spinner mSensorSelectionDropbox = null;
    private EditText mDeliveryTimeInput = null;
    private CheckBox mCurrentFeatureCheckBox = null;
    private EditText mDetectionsPerDeliveryInput = null;
    private EditText mQRDetPerDeliveryInput = null;
    private EditText mQRDeliveryTimeInput = null;

    /**
     * Name of the capability whose checkbox was clicked last; the value QRCode selects the QR
     * panel.
     */
    private String mCurrentFeature = null;

    /**
     * Set at the end of the first manual-mode onResume so that later resumes do not attach the
     * listeners again.
     */
    private boolean mGenCheckBoxesGenerated = false;
    /**
     * Set once any config line matches a sensor; from then on onResume returns before the manual
     * setup.
     */
    private boolean mIsAutoMode = false;

    /**
     * Sensor that manual actions and config lines apply to, set by the sensor spinner or by a
     * config line's position field; static so getServiceFromName can read it.
     */
    private static AONSensor mCurrentAONSensor;
    /**
     * Filled by getAONSensors; each sensor's position in this list equals its mAONidx.
     */
    private static final ArrayList<AONSensor> mAONSensorList = new ArrayList<>();
    /**
     * Labels for the sensor spinner; getAONSensorNames swaps in a new list instead of filling this
     * one.
     */
    private ArrayList<String> mAONSensorNames = new ArrayList<>();

    /**
     * Identifiers set up with an update button but not yet subscribed, in the order they were
     * added; backs the to-subscribe spinner.
     */
    private ArrayList<String> mToSubscribeList = new ArrayList<>();
    /**
     * Maps each identifier queued by an update button to its service, so one configuration is
     * queued only once; subscribeService registers only services whose identifier is a key here.
     */
    private HashMap<String, BaseService> mUniqServiceMap = new HashMap<>();

    public boolean mIsPeepNotificationEnabled = false;
    public boolean mIsDNDEnabled = false;
    public boolean mIsSmartRotationEnabled = false;
    public Spinner mDNDModesDropbox = null;

    /**
     * Spinner labels mapped to NotificationManager interruption filters; LinkedHashMap keeps
     * insertion order, so position 0, which the DND spinner selects first, is FULL.
     */
    public static final LinkedHashMap<String, Integer> mDNDModesMap =
            new LinkedHashMap<String, Integer>() {{
                put("FULL", NotificationManager.INTERRUPTION_FILTER_NONE);
                put("ALLOW_ALARMS", NotificationManager.INTERRUPTION_FILTER_ALARMS);
                put("ALLOW_PRIORITY", NotificationManager.INTERRUPTION_FILTER_PRIORITY);
            }};

    /**
     * Event-type flags set by the six event-mask checkboxes; static so the static mask builders
     * can read them, and they keep their values across activity instances in the process.
     */
    static private boolean mIsFDEvtTypeMask = false;
    static private boolean mIsFNDEvtTypeMask = false;
    static private boolean mIsGDEvtTypeMask = false;
    static private boolean mIsGNDEvtTypeMask = false;
    static private boolean mIsQRDEvtTypeMask = false;
    static private boolean mIsQRNDEvtTypeMask = false;
    /**
     * Assigned by statusNotification and setDND, each of which fetches it again.
     */
    private NotificationManager mNotificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("AON", "onCreate called");

        mAONSensorNames.clear();
        mToSubscribeList.clear();
        mUniqServiceMap.clear();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        // Inflated with no parent; the LayoutParams given here make the overlay fill the window
        // above activity_main.
        addContentView(getLayoutInflater().inflate(R.layout.options_layout, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        mOverlayContainer = findViewById(R.id.options_layout);
        mOverlayContainer.setVisibility(View.INVISIBLE);

        addContentView(getLayoutInflater().inflate(R.layout.automode_layout, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        mAutoModeContainer = findViewById(R.id.automode_layout);
        mAutoModeContainer.setVisibility(View.INVISIBLE);

        addContentView(getLayoutInflater().inflate(R.layout.qrmode_layout, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        mQRmodeContainer = findViewById(R.id.qrmode_layout);
        mQRmodeContainer.setVisibility(View.INVISIBLE);

        // Must run before getAONSensors, which returns at once while there is no handle.
        getServiceHandle();
        // The sensor list is static and keeps its services across activity instances, so it is
        // filled once per process.
        if (mAONSensorList.isEmpty()) {
            getAONSensors();
            for (AONSensor sensor : mAONSensorList) {
                getCapabilities(sensor);
            }
        }

        // finish() only schedules the close, so the rest of onCreate still runs for an instance
        // that is not the root of its task.
        if (!isTaskRoot()) {
            finish();
        }

        // Names are built in mAONSensorList order, so spinner position i names sensor i.
        getAONSensorNames();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("AON", "onResume called");

        final File currentFile = new File("/data/local/tmp/aon");

        LogUtil.i("AON", "Reading AON file: " + currentFile.getPath());

        BufferedReader br = null;

        // A missing or unreadable file raises FileNotFoundException, an IOException, so it lands
        // in the handler below and leaves the mode unchanged.
        try {
            br = new BufferedReader(new FileReader(currentFile));
            String currentRegEntry;
            while ((currentRegEntry = br.readLine()) != null) {
                // Layout is action:position:service followed by five registration fields, or four
                // for QRCode; for example "subscribe:P:QRCode:a:b:c:d" splits into 7 fields and
                // takes the QR path. String.split drops trailing empty fields, so a line ending in
                // ':' yields fewer fields.
                final String[] curAutoModeInfo = currentRegEntry.split(":");
                // Accepted counts are 8 for any service and 7 only when field 2 is QRCode; a
                // 7-field line naming another service, a blank line or any other count is logged
                // and skipped.
                if (curAutoModeInfo.length != 8 && (curAutoModeInfo.length != 7 || !curAutoModeInfo[2].equals("QRCode"))) {
                    LogUtil.e("AON", "AON config file is empty or not having all parameters");
                    continue;
                }

                // The last sensor whose position name equals field 1 wins. mAONidx indexes
                // mAONSensorList because getAONSensors numbers sensors from 0 in the order it
                // appends them.
                boolean isSensorFound = false;
                for (AONSensor m : mAONSensorList) {
                    if (PositionType.toString(m.mAONSensorInfo.position).equals(curAutoModeInfo[1])) {
                        mCurrentAONSensor = mAONSensorList.get(m.mAONidx);
                        isSensorFound = true;
                    }
                }
                if (isSensorFound) {
                    // Subscribe
                    if (curAutoModeInfo[0].equals("subscribe")) {
                        // Capability code whose AONServiceType name equals field 2 on
                        // mCurrentAONSensor, or -1 when none matches.
                        int serviceType = getServiceFromName(curAutoModeInfo[2]);
                        BaseService service = new BaseService(this, mCurrentAONSensor, serviceType);
                        // Fields 3 to 7 go to updateRegInfo in the order the update button passes
                        // them: algo mode, delivery mode, delivery time, detections per delivery,
                        // event type mask.
                        if (curAutoModeInfo.length == 8) {
                            if (service.updateRegInfo(curAutoModeInfo[3], curAutoModeInfo[4],
                                    curAutoModeInfo[5], curAutoModeInfo[6], curAutoModeInfo[7])) {
                                // The identifier is the line without its action field, laid out
                                // like the one the update button builds, so unsubscribe lines and
                                // the subscribed spinner compare against the same string.
                                service.mUniqIdentifier = curAutoModeInfo[1] + ":" +
                                        curAutoModeInfo[2] + ":" + curAutoModeInfo[3] + ":" +
                                        curAutoModeInfo[4] + ":" + curAutoModeInfo[5] + ":" +
                                        curAutoModeInfo[6] + ":" + curAutoModeInfo[7];
                                // onResume reads the file on every return, so a line subscribed
                                // before is not registered again.
                                if (!getSubscribedServiceNames().contains(service.mUniqIdentifier)) {
                                    service.registerClient();
                                    service.mIsSubscribed = true;
                                    // Only a newly registered service joins the sensor's list,
                                    // which getSubscribedServiceNames scans.
                                    mCurrentAONSensor.mServiceList.add(service);
                                }
                            }
                        } else if (curAutoModeInfo.length == 7 && curAutoModeInfo[2].equals("QRCode")) {
                            // QR lines carry delivery mode, delivery time, detections per delivery
                            // and event mask, the order the QR update button uses.
                            if (service.updateQRRegInfo(curAutoModeInfo[3], curAutoModeInfo[4],
                                    curAutoModeInfo[5], curAutoModeInfo[6])) {
                                service.mUniqIdentifier = curAutoModeInfo[1] + ":" +
                                        curAutoModeInfo[2] + ":" + curAutoModeInfo[3] + ":" +
                                        curAutoModeInfo[4] + ":" + curAutoModeInfo[5] + ":" +
                                        curAutoModeInfo[6];

                                if (!getSubscribedServiceNames().contains(service.mUniqIdentifier)) {
                                    service.registerClient();
                                    service.mIsSubscribed = true;
                                    mCurrentAONSensor.mServiceList.add(service);
                                }
                            }
                        }
                        // Un-Subscribe
                    } else if (curAutoModeInfo[0].equals("unsubscribe")) {
                        // Walks a copy because matches are removed from mServiceList inside the
                        // loop; every service with an equal identifier is unregistered, not just
                        // the first.
                        for (BaseService s : new ArrayList<>(mCurrentAONSensor.mServiceList)) {
                            if (curAutoModeInfo.length == 8) {
                                final String serviceInfo = curAutoModeInfo[1] + ":" +
                                        curAutoModeInfo[2] + ":" + curAutoModeInfo[3] + ":" +
                                        curAutoModeInfo[4] + ":" + curAutoModeInfo[5] + ":" +
                                        curAutoModeInfo[6] + ":" + curAutoModeInfo[7];
                                if (serviceInfo.equals(s.getUniqIdentifier())) {
                                    s.unregisterClient();
                                    s.mIsSubscribed = false;
                                    mCurrentAONSensor.mServiceList.remove(s);
                                }
                            } else if (curAutoModeInfo.length == 7 && curAutoModeInfo[2].equals("QRCode")) {
                                final String serviceInfo = curAutoModeInfo[1] + ":" +
                                        curAutoModeInfo[2] + ":" + curAutoModeInfo[3] + ":" +
                                        curAutoModeInfo[4] + ":" + curAutoModeInfo[5] + ":" +
                                        curAutoModeInfo[6];

                                if (serviceInfo.equals(s.getUniqIdentifier())) {
                                    s.unregisterClient();
                                    s.mIsSubscribed = false;
                                    mCurrentAONSensor.mServiceList.remove(s);
                                }
                            }
                        }
                    } else {
                        LogUtil.e("AON", "First parameter of AON config file has to be: subscribe/unsubscribe");
                    }
                    // Set for any line whose sensor matched, even when its action was neither
                    // subscribe nor unsubscribe.
                    mIsAutoMode = true;
                    mAutoModeContainer.setVisibility(View.VISIBLE);
                } else {
                    LogUtil.e("AON", "Input Sensor from aon file " +
                            "does not match any available sensors");
                }
            }
            LogUtil.i("AON", "Reading AON File Complete - " + currentFile.getPath());
            br.close();
        } catch (IOException e) {
            LogUtil.e("AON", "Unable to Read AON File: " + currentFile.getPath());
            LogUtil.e("AON", "AON File Missing, or Read Permissions Are Not Granted");
        }

        // Manual setup runs once per instance and never in auto mode; both flags keep their values
        // across resumes.
        if (mGenCheckBoxesGenerated || mIsAutoMode) {
            return;
        }

        mOverlayContainer.setVisibility(View.INVISIBLE);
        mAutoModeContainer.setVisibility(View.INVISIBLE);
        mQRmodeContainer.setVisibility(View.INVISIBLE);

        if (!mIsAutoMode) {
            final Button subscribeButton = findViewById(R.id.subscribe_service);
            final Button unsubscribeButton = findViewById(R.id.unsubscribe_service);
            final Button updateButton = findViewById(R.id.update);
            final Button qrUpdateButton = findViewById(R.id.qrupdatebutton);
            final Button removeButton = findViewById(R.id.remove_service);
            mAlgoModesDropBox = findViewById(R.id.algoModesDropBox);
            mDeliveryModesDropBox = findViewById(R.id.deliveryModesDropBox);
            mQRDeliveryModesDropBox = findViewById(R.id.qrdeliveryModesDropBox);
            mSubscribedServicesDropbox = findViewById(R.id.unsubscribeDropbox);
            mServicestoSubscribeDropbox = findViewById(R.id.subscribeDropbox);
            mSensorSelectionDropbox = findViewById(R.id.sensorSelectionDropbox);
            mDeliveryTimeInput = findViewById(R.id.deliveryTimeInput);
            mDNDModesDropbox = findViewById(R.id.dndModeDropbox);
            final CheckBox enableSmartRotation = findViewById(R.id.enableSmartRotation);
            final CheckBox enablePeepNotification = findViewById(R.id.enablePeepNotification);
            final CheckBox enableDNDCheckbox = findViewById(R.id.enableDND);
            final LinearLayout dndModeLayout = findViewById(R.id.dndModeLayout);

            ArrayAdapter<String> dndModesAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item,
                    new ArrayList<String>(mDNDModesMap.keySet()));
            mDNDModesDropbox.setAdapter(dndModesAdapter);
            mDNDModesDropbox.setSelection(0);

            enableSmartRotation.setOnClickListener(view -> {
                mIsSmartRotationEnabled = enableSmartRotation.isChecked();
            });
            enablePeepNotification.setOnClickListener(view -> {
                mIsPeepNotificationEnabled = enablePeepNotification.isChecked();
            });
            // Unticking restores INTERRUPTION_FILTER_ALL through setDND, while ticking only shows
            // the mode spinner and applies no filter yet.
            enableDNDCheckbox.setOnClickListener(view -> {
                if (enableDNDCheckbox.isChecked()) {
                    mIsDNDEnabled = true;
                    dndModeLayout.setVisibility(View.VISIBLE);
                } else {
                    mIsDNDEnabled = false;
                    dndModeLayout.setVisibility(View.INVISIBLE);
                    setDND(NotificationManager.INTERRUPTION_FILTER_ALL);
                }
            });

            mDetectionsPerDeliveryInput = findViewById(R.id.detperDeliveryInput);
            mQRDetPerDeliveryInput = findViewById(R.id.qrdetperDeliveryInput);
            mQRDeliveryTimeInput = findViewById(R.id.qrdeliveryTimeText);

            final CheckBox enableFDEventType = findViewById(R.id.enableFDEvtMask);
            final CheckBox enableGDEventType = findViewById(R.id.enableGDEvtMask);
            final CheckBox enableFNDEventType = findViewById(R.id.enableFNDEvtMask);
            final CheckBox enableGNDEventType = findViewById(R.id.enableGNDEvtMask);
            final CheckBox enableQRDEventType = findViewById(R.id.enableQRDEvtMask);
            final CheckBox enableQRNDEventType = findViewById(R.id.enableQRNDEvtMask);

            // Backed by mAONSensorNames, so item positions match mAONSensorList indices.
            ArrayAdapter<String> sensorNamesAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, mAONSensorNames);
            sensorNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSensorSelectionDropbox.setAdapter(sensorNamesAdapter);
            mSensorSelectionDropbox.setSelection(0);

            // Each sensor selection makes that sensor current and rebuilds the capability
            // checkboxes from its capabilities.
            mSensorSelectionDropbox.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int pos, long id) {
                            mCurrentAONSensor = mAONSensorList.get(mSensorSelectionDropbox.getSelectedItemPosition());
                            genCheckBoxes(mCurrentAONSensor.mCapabilities);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            mCurrentAONSensor = mAONSensorList.get(mSensorSelectionDropbox.getSelectedItemPosition());
                        }
                    });

            // Each event checkbox sets one static flag, read when an update button builds the
            // identifier and the registration values.
            enableFDEventType.setOnClickListener(view ->
                    mIsFDEvtTypeMask = enableFDEventType.isChecked());

            enableFNDEventType.setOnClickListener(view ->
                    mIsFNDEvtTypeMask = enableFNDEventType.isChecked());

            enableGDEventType.setOnClickListener(view ->
                    mIsGDEvtTypeMask = enableGDEventType.isChecked());

            enableGNDEventType.setOnClickListener(view ->
                    mIsGNDEvtTypeMask = enableGNDEventType.isChecked());

            enableQRDEventType.setOnClickListener(view ->
                    mIsQRDEvtTypeMask = enableQRDEventType.isChecked());

            enableQRNDEventType.setOnClickListener(view ->
                    mIsQRNDEvtTypeMask = enableQRNDEventType.isChecked());

            subscribeButton.setOnClickListener(view -> {
                subscribeService();
            });

            unsubscribeButton.setOnClickListener(view -> {
                unsubscribeService();
            });

            // Finishes the service added by the most recent capability tick: builds its
            // identifier, queues it once and stores the chosen options with updateRegInfo.
            updateButton.setOnClickListener(view -> {
                mOverlayContainer.setVisibility(View.INVISIBLE);
                final String curAlgoMode = String.valueOf(mAlgoModesDropBox.getSelectedItem());
                // Requires a non-empty mServiceList; its last element is the service genCheckBoxes
                // appended when the checkbox was ticked.
                final BaseService service = mCurrentAONSensor.mServiceList.get(mCurrentAONSensor.mServiceList.size() - 1);
                // Example: with FD and FND ticked and a supported mask of 3, the last field is 3
                // (0x01 + 0x02); a ticked GD would add nothing because 3 is not above 3.
                service.mUniqIdentifier = PositionType.toString(mCurrentAONSensor.mAONSensorInfo.position) +
                        ":" + service.getServiceName() +
                        ":" + mAlgoModesDropBox.getSelectedItem() +
                        ":" + mDeliveryModesDropBox.getSelectedItem() +
                        ":" + mDeliveryTimeInput.getText() +
                        ":" + mDetectionsPerDeliveryInput.getText() +
                        ":" + getfdEvtTypeMask(service.getsupportedFdEvtTypeMask(curAlgoMode));
                LogUtil.d("AON", "Set mUniqIdentifier: " + service.mUniqIdentifier);

                // A repeated identifier means the same configuration is already queued, so the new
                // service is taken out of the sensor's list instead of being queued a second time.
                if (!mUniqServiceMap.containsKey(service.mUniqIdentifier)) {
                    mUniqServiceMap.put(service.mUniqIdentifier, service);
                    addToSubscribelist(service);
                } else {
                    // Disable the Checkbox since service has already been selected
                    final String serviceName = service.getServiceName();
                    mCurrentAONSensor.mCapabilityCheckBoxMap.get(serviceName).setChecked(false);
                    // Remove service from serviceList, since it has already been selected
                    mCurrentAONSensor.mServiceList.remove(service);
                    LogUtil.i("AON", "Service has already been selected " +
                            service.mUniqIdentifier);
                }
                // Receives the same values that went into the identifier, each converted with
                // String.valueOf.
                service.updateRegInfo(String.valueOf(mAlgoModesDropBox.getSelectedItem()),
                        String.valueOf(mDeliveryModesDropBox.getSelectedItem()),
                        String.valueOf(mDeliveryTimeInput.getText()),
                        String.valueOf(mDetectionsPerDeliveryInput.getText()),
                        String.valueOf(getfdEvtTypeMask(service.getsupportedFdEvtTypeMask(curAlgoMode))));
            });

            // Same flow for a QRCode service, whose identifier has no algo mode field; with both
            // QR event boxes ticked, the mask field is 3.
            qrUpdateButton.setOnClickListener(view -> {
                mQRmodeContainer.setVisibility(View.INVISIBLE);

                final BaseService service = mCurrentAONSensor.mServiceList.get(mCurrentAONSensor.mServiceList.size() - 1);
                service.mUniqIdentifier = PositionType.toString(mCurrentAONSensor.mAONSensorInfo.position) +
                        ":" + service.getServiceName() +
                        ":" + mQRDeliveryModesDropBox.getSelectedItem() +
                        ":" + mQRDeliveryTimeInput.getText() +
                        ":" + mQRDetPerDeliveryInput.getText() +
                        ":" + getQREvtTypeMask();

                if (!mUniqServiceMap.containsKey(service.mUniqIdentifier)) {
                    mUniqServiceMap.put(service.mUniqIdentifier, service);
                    addToSubscribelist(service);
                } else {
                    // Disable the Checkbox since service has already been selected
                    final String serviceName = service.getServiceName();
                    mCurrentAONSensor.mCapabilityCheckBoxMap.get(serviceName).setChecked(false);
                    // Remove service from serviceList, since it has already been selected
                    mCurrentAONSensor.mServiceList.remove(service);
                    LogUtil.i("AON", "Service has already been selected " +
                            service.mUniqIdentifier);
                }

                service.updateQRRegInfo(String.valueOf(mQRDeliveryModesDropBox.
                        getSelectedItem()), String.valueOf(mQRDeliveryTimeInput.getText()),
                        String.valueOf(mQRDetPerDeliveryInput.getText()),
                        String.valueOf(getQREvtTypeMask()));

            });

            // Removes the selected queued identifier from every sensor: from the spinner list,
            // from the sensor's services and from mUniqServiceMap, walking a copy because it
            // removes while looping.
            removeButton.setOnClickListener(view -> {
                String curServiceName = String.valueOf(mServicestoSubscribeDropbox.getSelectedItem());
                for (AONSensor sensor : mAONSensorList) {
                    for (BaseService s : new ArrayList<>(sensor.mServiceList)) {
                        if (curServiceName.equals(s.mUniqIdentifier)) {
                            removeFromSubscribeList(s);
                            sensor.mServiceList.remove(s);
                            mUniqServiceMap.remove(s.mUniqIdentifier);
                        }
                    }
                }
            });
        }
        // Set only after all the listeners above are attached.
        mGenCheckBoxesGenerated = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("AON", "onDestroy called");
    }

    public void logToast(String msg) {
        final Context context = getApplicationContext();
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setMargin(50, 50);
        toast.show();
    }

    /**
     * Takes a screen-bright wake lock that releases itself after wakeLockTimeout milliseconds,
     * lets this activity show over the lock screen and turn the screen on, then asks the keyguard
     * to dismiss; the lock is local, so only its timeout releases it.
     */
    public void wakeDevice(long wakeLockTimeout) {
        LogUtil.i("AON", "device Wake called with timeout: " + wakeLockTimeout);
        final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                (PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP), "AON:wakeDevice");
        wakeLock.acquire(wakeLockTimeout);

        setShowWhenLocked(true);
        setTurnScreenOn(true);

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardManager.newKeyguardLock("AON");
        keyguardManager.requestDismissKeyguard(this, null);

    }

    /**
     * Creates a high-importance channel, where creating an id that already exists adds no second
     * channel, and posts under notification id 1, so each call replaces the previous notification.
     */
    protected void statusNotification(String notificationTitle, String notificationText) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String id = "my_channel_id_01";
        CharSequence name = "My Notifications";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription("AON Service");
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        // Alternates off and on durations in milliseconds: wait 0, vibrate 1000, pause 500,
        // vibrate 1000.
        channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
        channel.enableVibration(true);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(channel);
        }
        Notification.Builder builder = new Notification.Builder(this, id);
        builder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setColor(Color.RED)
                .setColorized(true);
        Notification notification = builder.build();
        if (mNotificationManager != null) {
            mNotificationManager.notify(1, notification);
        }
    }

    /**
     * Writes 0 to ACCELEROMETER_ROTATION only when it holds another value;
     * SettingNotFoundException, thrown when the key is absent, is printed and nothing is written.
     */
    public void LockRotation() {
        LogUtil.i("AON", "Turning Auto-Rotate Off");
        try {
            if (android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.ACCELEROMETER_ROTATION) != 0) {
                android.provider.Settings.System.putInt(getContentResolver(),
                        android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
            }
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of LockRotation: writes 1 only when the setting holds another value.
     */
    public void UnlockRotation() {
        LogUtil.i("AON", "Turning Auto-Rotate On");
        try {
            if (android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.ACCELEROMETER_ROTATION) != 1) {
                android.provider.Settings.System.putInt(getContentResolver(),
                        android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
            }
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes one of the NotificationManager INTERRUPTION_FILTER values, such as those in
     * mDNDModesMap; the log reads back the filter in force after the call.
     */
    public void setDND(int interruptionFilter) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without policy access, the settings screen is opened and the filter is left as it is,
        // since setting it would throw a SecurityException.
        if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            startActivity(intent);
            return;
        }
        mNotificationManager.setInterruptionFilter(interruptionFilter);
        LogUtil.i("AON", "DND set to: " + mNotificationManager.getCurrentInterruptionFilter());
    }

    /**
     * Replaces the capability checkboxes with one per entry, in HashMap iteration order. A tick
     * creates a BaseService, appends it to the current sensor's mServiceList, fills the options
     * and opens the matching panel, where an update button then uses that last element; an untick
     * removes the service recorded for that checkbox.
     */
    public void genCheckBoxes(HashMap<Integer, String> capabilities) {
        final LinearLayout checkBoxLayout = findViewById(R.id.capabilityLayout);
        checkBoxLayout.removeAllViews();

        for (Map.Entry<Integer, String> entry : capabilities.entrySet()) {
            final CheckBox featureCheckBox = new CheckBox(this);
            featureCheckBox.setText(entry.getValue());
            featureCheckBox.setOnClickListener(view -> {
                FrameLayout layout;
                // The captured entry chooses the panel: QRCode uses the QR panel, every other
                // capability the general one.
                mCurrentFeature = entry.getValue();
                if (mCurrentFeature.equals("QRCode")) {
                    layout = mQRmodeContainer;
                } else {
                    layout = mOverlayContainer;
                }
                if (featureCheckBox.isChecked()) {
                    LogUtil.i("AON",
                            "CheckBox Selected: " + featureCheckBox.getText());
                    mCurrentFeatureCheckBox = featureCheckBox;
                    final BaseService service = new BaseService(this, mCurrentAONSensor, entry.getKey());
                    mCurrentAONSensor.mServiceList.add(service);
                    populateOptions(service);
                    layout.setVisibility(View.VISIBLE);
                    // Each tick overwrites this entry, so an untick removes only the latest
                    // service made for this checkbox.
                    mCurrentAONSensor.mCheckBoxServiceMap.put(featureCheckBox, service);
                } else {
                    LogUtil.i("AON",
                            "CheckBox Un-selected: " + featureCheckBox.getText());
                    featureCheckBox.setText(mCurrentFeature);
                    layout.setVisibility(View.INVISIBLE);
                    mCurrentAONSensor.mServiceList.remove(mCurrentAONSensor.mCheckBoxServiceMap.get(featureCheckBox));
                }
            });
            checkBoxLayout.addView(featureCheckBox);
            // Keyed by capability name; addToSubscribelist and the update buttons fetch the box
            // with getServiceName() to untick it.
            mCurrentAONSensor.mCapabilityCheckBoxMap.put(entry.getValue(), featureCheckBox);
        }
    }

    /**
     * Fills the option spinners from the service; the QR delivery spinner shares the delivery
     * adapter, both start on the second delivery mode, and the delivery time resets to 0.
     */
    public void populateOptions(BaseService service) {
        ArrayAdapter<String> algoModesAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, service.getAlgoModeNames());
        ArrayAdapter<String> deliveryModesAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                service.getDeliveryModes());
        algoModesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAlgoModesDropBox.setAdapter(algoModesAdapter);
        mAlgoModesDropBox.setSelection(0);

        deliveryModesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDeliveryModesDropBox.setAdapter(deliveryModesAdapter);
        mDeliveryModesDropBox.setSelection(1);
        mQRDeliveryModesDropBox.setAdapter(deliveryModesAdapter);
        mQRDeliveryModesDropBox.setSelection(1);
        mDeliveryTimeInput.setText("0");
    }

    /**
     * Looks up the service instance by name, with the retry flag set to true; the result is also
     * kept in sServiceHandle.
     */
    public static IAONService getServiceHandle() {
        try {
            sServiceHandle = IAONService.getService("aoncameraservice", true);
        } catch (RemoteException e) {
            LogUtil.e("AON", "Unable to secure AON Service Handle");
        }
        return sServiceHandle;
    }

    /**
     * Copies each capability's service type into mCapabilityList, then maps every type to its
     * AONServiceType name in mCapabilities; the list is appended to, so each call adds the types
     * again.
     */
    public static void getCapabilities(AONSensor sensor) {
        for (AONSensorCap cap : sensor.mAONSensorInfo.sensorCaps) {
            sensor.mCapabilityList.add(cap.srvType);
        }
        LogUtil.d("AON", "Capabilities: " + sensor.mCapabilityList);
        for (Integer capability : sensor.mCapabilityList) {
            sensor.mCapabilities.put(capability, AONServiceType.toString(capability));
        }
        LogUtil.d("AON", "mCapabilities: " + sensor.mCapabilities);
    }

    /**
     * Appends one AONSensor per entry the service returns, numbering mAONidx from 0 in that order
     * so an mAONidx can index mAONSensorList; a RemoteException is logged.
     */
    public static void getAONSensors() {
        // Without a service handle there are no sensors to fetch.
        if (null == sServiceHandle) {
            return;
        }
        try {
            int idx = 0;
            for (AONSensorInfo sensorInfo : sServiceHandle.GetAONSensorInfoList()) {
                final AONSensor aonSensor = new AONSensor();
                aonSensor.mAONSensorInfo = sensorInfo;
                aonSensor.mAONidx = idx;
                LogUtil.d("AON", "Position: " + PositionType.toString(aonSensor.mAONSensorInfo.position));
                mAONSensorList.add(aonSensor);
                idx++;
            }
        } catch (RemoteException e) {
            LogUtil.e("AON", "Unable to fetch AON Sensors from device");
        }
    }

    /**
     * Linear scan of mCurrentAONSensor's capability codes by AONServiceType name; the first match
     * wins and -1 means none matched, so mCurrentAONSensor must be set first.
     */
    public static int getServiceFromName(String serviceName) {
        int service = -1;
        for (Integer cap : mCurrentAONSensor.mCapabilityList) {
            if (AONServiceType.toString(cap).equals(serviceName)) {
                service = cap;
                break;
            }
        }
        return service;
    }

    /**
     * Appends the identifier, unticks the checkbox for this service's name and rebuilds the
     * spinner adapter so the new list shows; the first entry, not the new one, ends up selected.
     */
    public void addToSubscribelist(BaseService service) {
        mToSubscribeList.add(service.mUniqIdentifier);
        final String serviceName = service.getServiceName();
        mCurrentAONSensor.mCapabilityCheckBoxMap.get(serviceName).setChecked(false);
        ArrayAdapter<String> toSubscribeAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, mToSubscribeList);
        toSubscribeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mServicestoSubscribeDropbox.setAdapter(toSubscribeAdapter);
        mServicestoSubscribeDropbox.setSelection(0);
    }

    /**
     * Removes the first equal identifier and rebuilds the adapter the same way.
     */
    public void removeFromSubscribeList(BaseService service) {
        mToSubscribeList.remove(service.mUniqIdentifier);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, mToSubscribeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mServicestoSubscribeDropbox.setAdapter(adapter);
        mServicestoSubscribeDropbox.setSelection(0);
    }

    /**
     * Registers every service in any sensor whose identifier equals the selected queued entry and
     * is still a key of mUniqServiceMap, then refreshes the subscribed spinner and shows the
     * unsubscribe group. Subscribed services stay in mUniqServiceMap, so the same configuration
     * cannot be queued again until it is unsubscribed.
     */
    public void subscribeService() {
        LogUtil.i("AON", "Clicked on Subscribe Button");
        // String.valueOf turns an empty spinner's null selection into "null", which matches no
        // identifier.
        String curServiceName = String.valueOf(mServicestoSubscribeDropbox.getSelectedItem());
        for (AONSensor sensor : mAONSensorList) {
            for (BaseService s : sensor.mServiceList) {
                if (mUniqServiceMap.containsKey(s.mUniqIdentifier)) {
                    if (s.getUniqIdentifier().equals(curServiceName)) {
                        s.registerClient();
                        s.mIsSubscribed = true;
                        removeFromSubscribeList(s);
                    }
                }
            }
        }
        ArrayAdapter<String> subscribedAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, getSubscribedServiceNames());
        subscribedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSubscribedServicesDropbox.setAdapter(subscribedAdapter);
        mSubscribedServicesDropbox.setSelection(0);

        final LinearLayout unsubscribeGroup = findViewById(R.id.unsubscribeLayout);
        unsubscribeGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Unregisters each service whose identifier equals the selected subscribed entry and drops it
     * from mUniqServiceMap and its sensor's list; the spinner is refreshed after mIsSubscribed is
     * cleared, so the entry is already gone from the new list.
     */
    public void unsubscribeService() {
        LogUtil.i("AON", "Clicked on Unsubscribe Button");
        String curServiceName = String.valueOf(mSubscribedServicesDropbox.getSelectedItem());
        for (AONSensor sensor : mAONSensorList) {
            // Copy, because the matching service is removed inside the loop.
            for (BaseService s : new ArrayList<>(sensor.mServiceList)) {
                if (s.getUniqIdentifier().equals(curServiceName)) {
                    s.unregisterClient();
                    s.mIsSubscribed = false;
                    mUniqServiceMap.remove(s.mUniqIdentifier);
                    final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                            android.R.layout.simple_spinner_dropdown_item,
                            getSubscribedServiceNames());
                    mSubscribedServicesDropbox.setAdapter(adapter);
                    sensor.mServiceList.remove(s);
                }
            }
        }
    }

    /**
     * Collects the identifiers of subscribed services across all sensors, each once, in sensor
     * then service order.
     */
    public static ArrayList<String> getSubscribedServiceNames() {
        ArrayList<String> list = new ArrayList<>();
        for (AONSensor sensor : mAONSensorList) {
            for (BaseService s : sensor.mServiceList) {
                if (s.mIsSubscribed && !list.contains(s.getUniqIdentifier())) {
                    list.add(s.getUniqIdentifier());
                }
            }
        }
        return list;
    }

    /**
     * One position name per sensor, in mAONSensorList order.
     */
    public void getAONSensorNames() {
        ArrayList<String> aonSensorNames = new ArrayList<>();
        for (AONSensor aonSensor : mAONSensorList) {
            aonSensorNames.add(PositionType.toString(aonSensor.mAONSensorInfo.position));
        }
        mAONSensorNames.clear();
        mAONSensorNames = aonSensorNames;
    }

    /**
     * true gives Island and false gives NonIsland.
     */
    public String getIslandMode(boolean isIslandMode) {
        return isIslandMode ? "Island" : "NonIsland";
    }

    /**
     * Bit layout: 0x01 FD, 0x02 FND, 0x04 GD, 0x08 GND. Each bit is added at most once, so the sum
     * equals a bitwise OR. With FD and GD checked, a supported mask of 4 gives 0x05 and one of 3
     * gives 0x01. The result is always in 0..15.
     */
    public static int getfdEvtTypeMask(int supportedFdEvtTypeMask) {
        int detectionEventTypeMask = 0;

        if (mIsFDEvtTypeMask) {
            detectionEventTypeMask += 0x01;
        }

        if (mIsFNDEvtTypeMask) {
            detectionEventTypeMask += 0x02;
        }

        if (mIsGDEvtTypeMask) {
            // gesture event bits only apply when the supported mask is above 3
            if (supportedFdEvtTypeMask > 3) {
                detectionEventTypeMask += 0x04;
            }
        }

        if (mIsGNDEvtTypeMask) {
            // gesture event bits only apply when the supported mask is above 3
            if (supportedFdEvtTypeMask > 3) {
                detectionEventTypeMask += 0x08;
            }
        }

        return detectionEventTypeMask;
    }

    /**
     * mIsQRDEvtTypeMask adds 0x01 and mIsQRNDEvtTypeMask adds 0x02, so the result lies in 0..3;
     * with both set it is 3.
     */
    public static int getQREvtTypeMask() {
        int detectionEventTypeMask = 0;

        if (mIsQRDEvtTypeMask) {
            detectionEventTypeMask += 0x01;
        }

        if (mIsQRNDEvtTypeMask) {
            detectionEventTypeMask += 0x02;
        }

        return detectionEventTypeMask;
    }

}
