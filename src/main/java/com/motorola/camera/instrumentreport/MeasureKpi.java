/*
 * Records camera KPI timings as rows in the events table. onKpiUpdate wraps each sample in a
 * KPIMeasurementClass and posts it as message 1 to KpiHandler. The handler adds the current camera
 * type and cold-start flag, looks up the tag level and parent tag in the static maps, and submits
 * the insert to a single-thread executor that it creates on demand. When the camera FSM enters an
 * app-closing state, stateChanged shuts that executor down. The next sample then makes a fresh
 * executor, so mExecutor is the state the handler and stateChanged share.
 */
package com.motorola.camera.instrumentreport;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArraySet;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraFsm;
import com.motorola.camera.fsm.camera.states.StateHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsManager;

public final class MeasureKpi extends DebugBroadcastStateChangeListener implements CameraKpi.CameraKpiListener {
    /**
     * Bound to the main looper, so row building and executor creation run on the main thread
     * whatever thread reported the KPI.
     */
    public final MeasureKpi.KpiHandler mHandler;

    /**
     * Null until the first sample is handled; being single-threaded, it runs inserts in the order
     * samples were handled.
     */
    public ExecutorService mExecutor;

    /**
     * Maps a KPI name to the name of the KPI it is part of, e.g. HAL_SHUTTER_CALLBACK to
     * SHOT_TO_SHOT_O. A null value and a missing name both give a null parenttag.
     */
    public static final HashMap mKpiParentTagMap = new HashMap();

    /**
     * Nesting depth written to the taglevel column, e.g. 4 for HAL_* callbacks and 1 for
     * START_PREVIEW; a name absent from the map stores a null taglevel.
     */
    public static final HashMap mKpiTagLevelMap = new HashMap();
    static {
        mKpiParentTagMap.put("ADOBE_SCAN_ADD_PAGE_TO_CAPTURE_PREVIEW_TIME_O", null);
        mKpiParentTagMap.put("ADOBE_SCAN_ADD_PAGE_TO_SCAN_MODE_TIME_O", null);
        mKpiParentTagMap.put("ADOBE_SCAN_AUTO_CAPTURE_TRIGGER_TIME_O", null);
        mKpiParentTagMap.put("ADOBE_SCAN_RETAKE_TO_CAPTURE_PREVIEW_TIME_O", null);
        mKpiParentTagMap.put("ADOBE_SCAN_LOAD_CAPTURE_PREVIEW_TIME_O", null);
        mKpiParentTagMap.put("ADOBE_SCAN_RETAKE_TO_SCAN_MODE_TIME_O", null);
        mKpiParentTagMap.put("ADOBE_SCAN_SAVE_TIME_O", null);
        mKpiParentTagMap.put("HAL_FOCUS_CALLBACK", "SHOT_TO_SHOT_O");
        mKpiParentTagMap.put("HAL_GET_PARAMS", null);
        mKpiParentTagMap.put("HAL_SET_PARAMS", null);
        mKpiParentTagMap.put("HAL_SHUTTER_CALLBACK", "SHOT_TO_SHOT_O");
        mKpiParentTagMap.put("HAL_PICTURE_CALLBACK_JPEG", "SHOT_TO_SHOT_O");
        mKpiParentTagMap.put("PANORAMA_SAVE", null);
        mKpiParentTagMap.put("MR_STOP", null);
        mKpiParentTagMap.put("SHOT_TO_SHOT_O", null);
        mKpiParentTagMap.put("SHOT_TO_SHOT_UI_O", null);
        mKpiParentTagMap.put("SHUTTER_LAG_O", null);
        mKpiParentTagMap.put("START_PREVIEW", "TOTAL_STARTUP_W_CAF_O");
        mKpiParentTagMap.put("STARTUP_PREVIEW_FRAME_O", "TOTAL_STARTUP_W_CAF_O");
        mKpiParentTagMap.put("TOGGLE_CAMERA_O", null);
        mKpiParentTagMap.put("TOGGLE_MODE_O", null);
        mKpiParentTagMap.put("TOTAL_STARTUP_O", "TOTAL_STARTUP_W_CAF_O");
        mKpiParentTagMap.put("START_TO_HAL_OPEN", null);
        mKpiParentTagMap.put("TOTAL_STARTUP_W_CAF_O", null);
        mKpiParentTagMap.put("MULTI_SHOT_TO_SHOT", null);
        mKpiParentTagMap.put("MULTI_SHOT_AVG", null);
        mKpiParentTagMap.put("MULTI_SHOT_COUNT", null);
        mKpiParentTagMap.put("VIDEO_COMPLETION", null);
        mKpiParentTagMap.put("TOTAL_CAPTURE_TIME_O", null);
        mKpiParentTagMap.put("AUTO_ENHANCE_PROCESSING_TIME_O", null);
        mKpiTagLevelMap.put("ADOBE_SCAN_ADD_PAGE_TO_CAPTURE_PREVIEW_TIME_O", 0);
        mKpiTagLevelMap.put("ADOBE_SCAN_ADD_PAGE_TO_SCAN_MODE_TIME_O", 0);
        mKpiTagLevelMap.put("ADOBE_SCAN_AUTO_CAPTURE_TRIGGER_TIME_O", 0);
        mKpiTagLevelMap.put("ADOBE_SCAN_LOAD_CAPTURE_PREVIEW_TIME_O", 0);
        mKpiTagLevelMap.put("ADOBE_SCAN_RETAKE_TO_CAPTURE_PREVIEW_TIME_O", 0);
        mKpiTagLevelMap.put("ADOBE_SCAN_RETAKE_TO_SCAN_MODE_TIME_O", 0);
        mKpiTagLevelMap.put("ADOBE_SCAN_SAVE_TIME_O", 0);
        mKpiTagLevelMap.put("HAL_FOCUS_CALLBACK", 4);
        mKpiTagLevelMap.put("HAL_GET_PARAMS", 4);
        mKpiTagLevelMap.put("HAL_SET_PARAMS", 4);
        mKpiTagLevelMap.put("HAL_SHUTTER_CALLBACK", 4);
        mKpiTagLevelMap.put("HAL_PICTURE_CALLBACK_JPEG", 4);
        mKpiTagLevelMap.put("PANORAMA_SAVE", 0);
        mKpiTagLevelMap.put("MR_STOP", 4);
        mKpiTagLevelMap.put("SHOT_TO_SHOT_O", 0);
        mKpiTagLevelMap.put("SHOT_TO_SHOT_UI_O", 0);
        mKpiTagLevelMap.put("SHUTTER_LAG_O", 0);
        mKpiTagLevelMap.put("START_PREVIEW", 1);
        mKpiTagLevelMap.put("START_TO_HAL_OPEN", 0);
        mKpiTagLevelMap.put("STARTUP_PREVIEW_FRAME_O", 1);
        mKpiTagLevelMap.put("TOGGLE_CAMERA_O", 0);
        mKpiTagLevelMap.put("TOGGLE_MODE_O", 0);
        mKpiTagLevelMap.put("TOTAL_STARTUP_O", 0);
        mKpiTagLevelMap.put("TOTAL_STARTUP_W_CAF_O", 0);
        mKpiTagLevelMap.put("MULTI_SHOT_TO_SHOT", 0);
        mKpiTagLevelMap.put("MULTI_SHOT_AVG", 0);
        mKpiTagLevelMap.put("MULTI_SHOT_COUNT", 0);
        mKpiTagLevelMap.put("VIDEO_COMPLETION", 0);
        mKpiTagLevelMap.put("TOTAL_CAPTURE_TIME_O", 0);
        mKpiTagLevelMap.put("AUTO_ENHANCE_PROCESSING_TIME_O", 0);
    }
    /**
     * Immutable list of KPI constants. AUTO_FOCUS and TOUCH_FOCUS have no entry in either map, so
     * their rows would get null taglevel and parenttag.
     */
    public final static List mKpiList = List.of(
            CameraKpi.KPI.ADOBE_SCAN_ADD_PAGE_TO_CAPTURE_PREVIEW_TIME_O,
            CameraKpi.KPI.ADOBE_SCAN_ADD_PAGE_TO_SCAN_MODE_TIME_O,
            CameraKpi.KPI.ADOBE_SCAN_AUTO_CAPTURE_TRIGGER_TIME_O,
            CameraKpi.KPI.ADOBE_SCAN_LOAD_CAPTURE_PREVIEW_TIME_O,
            CameraKpi.KPI.ADOBE_SCAN_RETAKE_TO_CAPTURE_PREVIEW_TIME_O,
            CameraKpi.KPI.ADOBE_SCAN_RETAKE_TO_SCAN_MODE_TIME_O,
            CameraKpi.KPI.ADOBE_SCAN_SAVE_TIME_O,
            CameraKpi.KPI.AUTO_ENHANCE_PROCESSING_TIME_O,
            CameraKpi.KPI.AUTO_FOCUS,
            CameraKpi.KPI.HAL_FOCUS_CALLBACK,
            CameraKpi.KPI.HAL_SHUTTER_CALLBACK,
            CameraKpi.KPI.HAL_PICTURE_CALLBACK_JPEG,
            CameraKpi.KPI.PANORAMA_SAVE,
            CameraKpi.KPI.MR_STOP,
            CameraKpi.KPI.SHOT_TO_SHOT_O,
            CameraKpi.KPI.SHOT_TO_SHOT_UI_O,
            CameraKpi.KPI.SHUTTER_LAG_O,
            CameraKpi.KPI.START_TO_HAL_OPEN,
            CameraKpi.KPI.STARTUP_PREVIEW_FRAME_O,
            CameraKpi.KPI.TOGGLE_CAMERA_O,
            CameraKpi.KPI.TOGGLE_MODE_O,
            CameraKpi.KPI.TOTAL_CAPTURE_TIME_O,
            CameraKpi.KPI.TOTAL_STARTUP_O,
            CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O,
            CameraKpi.KPI.TOUCH_FOCUS,
            CameraKpi.KPI.MULTI_SHOT_TO_SHOT,
            CameraKpi.KPI.MULTI_SHOT_AVG,
            CameraKpi.KPI.MULTI_SHOT_COUNT,
            CameraKpi.KPI.VIDEO_COMPLETION);


    /**
     * The handler is made here so samples can be posted as soon as the listener exists.
     */
    public MeasureKpi(CameraFsm cameraFsm) {
        super(cameraFsm);
        this.mHandler = new MeasureKpi.KpiHandler(this);
    }

    /**
     * Built from the app-closing state keys; stateChanged only acts on entering one of them.
     */
    @Override
    public final Collection getStatesToListenFor() {
        Set set = new ArraySet();
        set.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        return set;
    }

    /**
     * Only allocates and posts, so the reporting thread is not held up by the database; i is the
     * mode setting that ends up in the mode column.
     */
    @Override
    public final void onKpiUpdate(CameraKpi.KPI kpi, long time, int i) {
        MeasureKpi.KPIMeasurementClass kpiMeasurementClass = new MeasureKpi.KPIMeasurementClass(kpi, time, i);
        Message message = new Message();
        message.what = 1;
        message.obj = kpiMeasurementClass;
        this.mHandler.sendMessage(message);
    }

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        ExecutorService executor;
        // shutdown lets queued inserts finish but refuses new submissions; the handler replaces a
        // shut-down executor on the next sample.
        if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING) && (executor = this.mExecutor) != null) {
            try {
                executor.shutdown();
            } catch (SecurityException ignored) {
            }
        }
    }

/**
 * Handles message 1 on the main looper: the sample gets the camera state of the moment, then its
 * row is written to the events table on mExecutor, off the main thread.
 */
public static final class KpiHandler extends Handler {
    /**
     * The listener whose mExecutor this handler reads and replaces.
     */
    private final MeasureKpi mOwner;

    public KpiHandler(MeasureKpi owner) {
        super(Looper.getMainLooper());
        mOwner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        // Any other message code is ignored.
        if (message.what != 1) {
            return;
        }
        MeasureKpi.KPIMeasurementClass sample = (MeasureKpi.KPIMeasurementClass) message.obj;
        // Camera type and cold-start flag are read when the message is handled, not when the KPI
        // was measured, so a camera switch in between is recorded with the newer value.
        sample.mCameraType = SettingsManager.getCurrentCameraType();
        sample.mColdStart = CameraApp.sInstance.mIsColdStart;
        ContentValues values = new ContentValues();
        values.put("keytag", sample.mName);
        // Stored as a double to match the DOUBLE keyvalue column, e.g. 350 becomes 350.0.
        values.put("keyvalue", (double) sample.mTime);
        values.put("keytype", "KPI");
        // Keyed by the enum constant name, which is how both static maps are keyed.
        values.put("taglevel", (Integer) mKpiTagLevelMap.get(sample.mName));
        values.put("parenttag", (String) mKpiParentTagMap.get(sample.mName));
        values.put("camera", String.valueOf(sample.mCameraType));
        values.put("mode", sample.mModeSetting);
        values.put("coldstart", sample.mColdStart);
        // Wall-clock time at handling, not at measurement.
        values.put(InstrumentReportDBAccessor.COLUMN_TIMESTAMP, System.currentTimeMillis());
        // Recreates the executor after an app-closing shutdown so samples arriving later are still
        // written.
        if (mOwner.mExecutor == null || mOwner.mExecutor.isShutdown()) {
            mOwner.mExecutor = Executors.newSingleThreadExecutor();
        }
        // Goes through the shared accessor, whose synchronized insert drops the row once the
        // accessor is stopped.
        mOwner.mExecutor.submit(
                () -> InstrumentReportDBAccessor.LazyLoader.INSTANCE.insertData(values));
    }
}

/**
 * One KPI sample: the KPI, its time and name are fixed at construction, while camera type and
 * cold-start flag are filled in later by KpiHandler.
 */
public static final class KPIMeasurementClass {
    public final CameraKpi.KPI mKPI;
    public final long mTime;
    public final String mName;

    public boolean mColdStart;
    public CameraType mCameraType;
    public String mFlashSetting;
    public boolean mPanoramaSetting;
    public String mHdrSetting;
    /**
     * The -1 default is always overwritten by the constructor's argument.
     */
    public int mModeSetting = -1;
    public boolean mTtfSetting;

    public KPIMeasurementClass(CameraKpi.KPI kpi, long time, int modeSetting) {
        this.mKPI = kpi;
        this.mTime = time;
        // The enum constant name is the key used in both static maps and stored as keytag.
        this.mName = kpi.name();
        this.mModeSetting = modeSetting;
    }
}
}
