/*
 * Turns camera state-machine transitions, KPI updates and direct calls from the app into analytics
 * events. The helper listens for the keys returned by getStatesToListenFor. stateChanged then
 * updates counters and timestamps in the shared mSessionValues bundle, or hands capture data to
 * one of the event objects, and every event logs through the single AnalyticsService. A session
 * starts in handleOpenCamera, which clears the session values except a few launch facts and
 * registers for KPIs. It is seeded once by initializeSessionValues and ends in handleClose, which
 * logs the exit event and unregisters. Shot-to-shot timings are records in the ShotToShotEvent
 * map, keyed by shot sequence id. While video records, three setting listeners track extreme zoom,
 * exposure and torch values, which are read when recording stops.
 */
package com.motorola.camera.analytics;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.ArraySet;
import android.util.Log;

import com.motorola.camera.analytics.Attributes.IntegerAttribute;
import com.motorola.camera.detector.results.tidbit.BaseTidbitData;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.ShotType;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.OnlineHelpStates;
import com.motorola.camera.fsm.camera.states.SettingsStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingChangeListener;

public final class AnalyticsHelper extends StateChangeListener implements CameraKpi.CameraKpiListener {
    /**
     * KPIs the helper receives while a camera session is open: handleOpenCamera registers for this
     * list and handleClose unregisters from it.
     */
    public static final ArrayList KPI_LIST = new ArrayList(Arrays.asList(new CameraKpi.KPI[]{CameraKpi.KPI.SHOT_TO_SHOT_O, CameraKpi.KPI.TOTAL_STARTUP_O}));
    public final AlwaysAwareEvent mAlwaysAwareEvent;
    public final AnalyticsService mAnalyticsService;
    public final CameraReadyEvent mCameraReadyEvent;
    public final CameraSwitchEvent mCameraSwitchEvent;
    /**
     * Counts keyed by doc-editor action name; logPostDocEdit stamps them with the session SEQID,
     * logs them and clears them.
     */
    public final SynchronizedBundle mDocEditValues;
    public final PostDocEditEvent mPostDocEditEvent;
    public final MotionPhotoDataManager mMotionPhotoDataManager = new MotionPhotoDataManager();
    public final PhotoSolidDataManager mPhotoSolidDataManager = new PhotoSolidDataManager();
    /**
     * The three tracking listeners are non-null only between the start and the stop of a
     * recording; handleVideoStopCapture reads each one, unregisters it and nulls it.
     */
    public AnalyticsHelper.MaxZoomSettingListener mMaxExposureListener;
    public AnalyticsHelper.MaxZoomSettingListener mMaxTorchListener;
    public AnalyticsHelper.MaxZoomSettingListener mMaxZoomListener;
    public final PostCaptureImageEvent mPostCaptureImageEvent;
    public final PostCaptureMultiShotEvent mPostCaptureMultiShotEvent;
    public final PostCapturePanoramaEvent mPostCapturePanoramaEvent;
    public final PostCaptureVideoEvent mPostCaptureVideoEvent;
    /**
     * Per-session bundle shared by all handlers and passed to every event's logEvent; it holds the
     * counters, timestamps, exit type and the current SHOTSEQID.
     */
    public final SynchronizedBundle mSessionValues;
    /**
     * Video capture data held back instead of logged when super slow motion is enabled;
     * handleOpenCamera drops it once its capture has been logged.
     */
    public CapturedVideoData mSuperSlowMotionVideoData;
    public final UserExitAppEvent mUserExitAppEvent;
    public final ShotToShotEvent mShotToShotEvent;
    public final SynchronizedBundle mAdobeDiscardValues;

    /**
     * All events and the one service are created here, so every event logs through the same
     * AnalyticsService instance.
     */
    public AnalyticsHelper() {
        mSessionValues = new SynchronizedBundle();
        mDocEditValues = new SynchronizedBundle();
        mAdobeDiscardValues = new SynchronizedBundle();
        mCameraReadyEvent = new CameraReadyEvent();
        mCameraSwitchEvent = new CameraSwitchEvent();
        mUserExitAppEvent = new UserExitAppEvent();
        mPostCaptureImageEvent = new PostCaptureImageEvent();
        mPostCaptureMultiShotEvent = new PostCaptureMultiShotEvent();
        mPostCaptureVideoEvent = new PostCaptureVideoEvent();
        mPostCapturePanoramaEvent = new PostCapturePanoramaEvent();
        mShotToShotEvent = new ShotToShotEvent();
        mAlwaysAwareEvent = new AlwaysAwareEvent();
        mPostDocEditEvent = new PostDocEditEvent();
        mAnalyticsService = new AnalyticsService();
    }

    /**
     * Reads the session id; initializeSessionValues does nothing once this key exists, and
     * handleOpenCamera's clear removes it for the next session.
     */
    public final long getSessionSeqId() {
        return mSessionValues.getLong("SEQID");
    }

    /**
     * Two independent if-chains run for each transition: the first reacts mostly to exits, the
     * second to entries, so one event can trigger one branch of each. The method is synchronized,
     * so transitions never interleave their updates to the session bundle and listener fields.
     */
    @Override
    public final synchronized void stateChanged(ChangeEvent changeEvent) {

        if (changeEvent.isExiting(SingleShotStates.SINGLE_SHOT_KEY)) {
            // SynchronizedBundle takes the value first and the key second, and getInt takes the
            // default first; for example a count of 3 becomes 4.
            mSessionValues.putInt(mSessionValues.getInt(0, (String) UserExitAppEvent.CAPTURED_PICS.mName) + 1,
                    (String) UserExitAppEvent.CAPTURED_PICS.mName);
        } else if (changeEvent.isExiting(VideoStates.VIDEO_START_CAPTURE_KEY) ||
                changeEvent.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY)) {
            // Either way of starting a recording creates fresh listeners with indexes 0, 1 and 2
            // (zoom, exposure, torch), each seeded with the setting's current value.
            mMaxZoomListener = new AnalyticsHelper.MaxZoomSettingListener(0);
            mMaxExposureListener = new AnalyticsHelper.MaxZoomSettingListener(1);
            mMaxTorchListener = new AnalyticsHelper.MaxZoomSettingListener(2);
        } else if ((changeEvent.isExiting(VideoStates.VIDEO_STOP_CAPTURE_KEY)) ||
                (changeEvent.isExiting(VideoStates.CODEC_VIDEO_STOP_KEY))) {
            // The stop states are handled twice: entering them runs handleVideoStopCapture, which
            // writes focus, zoom, exposure and flash into the session metadata. Exiting them runs
            // this call, which merges that metadata into the logged record, so entry has to happen
            // before exit.
            handleVideoCaptured(changeEvent);
        } else if (changeEvent.isExiting(MultiShotStates.MS_CAPTURE_KEY)) {
            handleMultiShot(changeEvent);
        }

        // Only the camera-open branch below uses this flag.
        boolean cliDisplay = ((FsmContext) changeEvent.mFsmContext).isCliDisplay();
        // A mode switch records the source camera and mode here, and the destination when the
        // capture session is created; handleIdle later passes this MODE bundle to
        // CameraSwitchEvent.
        if (changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            BaseBundle bundle = ((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.MODE);
            bundle.putInt("SRC_CAM", LogEvent.getCurrentCameraIdForAnalytics());
            bundle.putInt("SRC_MODE", (Integer) SettingsManager.get(SettingsManager.MODE).mValue);
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_CREATE_CAPTURE_SESSION_KEY)) {
            BaseBundle bundle = ((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.MODE);
            bundle.putInt("DEST_CAM", LogEvent.getCurrentCameraIdForAnalytics());
            bundle.putInt("DEST_MODE", (Integer) SettingsManager.get(SettingsManager.MODE).mValue);
            // Any video mode or the video service mode counts as "Camcorder"; every other mode
            // counts as "Camera".
            String value = (SettingsHelper.isAnyVideoMode() || SettingsHelper.isVideoServiceMode()) ? "Camcorder" : "Camera";
            mSessionValues.putString("USECASE", value);
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_OPEN_CAMERA_KEY) && CameraModeSwitch.isUseCase((FsmContext) changeEvent.mFsmContext, UseCase.CAMERA_INIT)) {
            handleOpenCamera(cliDisplay);
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_CLOSE_CAPTURE_SESSION_KEY)) {
            // Closing the capture session stamps the switch time and resets the trigger to 0; the
            // presence of SWITCHTIME makes handleIdle log a camera switch.
            long currentTime = SystemClock.elapsedRealtime();
            mSessionValues.putLong(currentTime, "SWITCHTIME");
            mSessionValues.putInt(0, "SWITCHTRIGGER");
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            handleIdle(changeEvent);
        } else if (changeEvent.isEntering(OnlineHelpStates.ONLINE_HELP_OPENED_KEY)) {
            handleOnlineHelpOpened();
        } else if (changeEvent.isEntering(SingleShotStates.SS_REVIEW_KEY)) {
            // Reaching shot review ends the running shot-to-shot timing. Removing the key keeps
            // handleIdle from stopping the same shot again.
            if (mSessionValues.containsKey("SHOTSEQID")) {
                stopShotToShotLogging(mSessionValues.getLong("SHOTSEQID"));
                mSessionValues.remove("SHOTSEQID");
            }
        } else if (changeEvent.isEntering(SingleShotStates.SS_REVIEW_RESULT_KEY)) {
            // A reviewed result counts as a captured picture, the same counter that leaving single
            // shot increments.
            mSessionValues.putInt(mSessionValues.getInt(0, (String) UserExitAppEvent.CAPTURED_PICS.mName) + 1,
                    (String) UserExitAppEvent.CAPTURED_PICS.mName);
        } else if (changeEvent.isEntering(Main.CLOSE_KEY)) {
            handleClose(changeEvent);
        } else if (changeEvent.isEntering(SettingsStates.SETTINGS_OPEN_KEY)) {
            handleSettingsOpened();
        } else if (changeEvent.isEntering(Main.INACTIVITY_KEY)) {
            // Inactivity marks the exit as timed out; in handleClose this value beats the POWER
            // check but can still be replaced by the activity bundle's exit type.
            mSessionValues.putSerializable("EXITTYP", UserExitAppEvent.ExitType.TIMEDOUT);
        } else if ((changeEvent.isEntering(VideoStates.VIDEO_STOP_CAPTURE_KEY)) ||
                (changeEvent.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY))) {
            handleVideoStopCapture(changeEvent);
        } else if (changeEvent.isEntering(Zoom.ZOOM_SET_KEY)) {
            handleZoom(changeEvent);
        }

    }

    /**
     * Every key tested in stateChanged has to be in this set, or its branch never runs; the
     * ArraySet merges any duplicate keys.
     */
    @Override
    public final Collection getStatesToListenFor() {
        Set<StateKey> states = new ArraySet<StateKey>();
        states.addAll(StateHelper.STATE_KEYS_IDLE);
        states.addAll(Arrays.asList(new StateKey[]{CameraModeSwitch.MODE_CHANGE_KEY,
                CameraModeSwitch.MODE_CLOSE_CAPTURE_SESSION_KEY,
                CameraModeSwitch.MODE_CREATE_CAPTURE_SESSION_KEY,
                CameraModeSwitch.MODE_OPEN_CAMERA_KEY,
                ErrorState.ERROR_KEY,
                Main.CLOSE_KEY ,
                Main.INACTIVITY_KEY,
                MultiShotStates.MS_CAPTURE_KEY,
                OnlineHelpStates.ONLINE_HELP_OPENED_KEY,
                SettingsStates.SETTINGS_OPEN_KEY,
                SingleShotStates.SINGLE_SHOT_KEY,
                SingleShotStates.SS_REVIEW_KEY,
                SingleShotStates.SS_REVIEW_RESULT_KEY,
                VideoStates.CODEC_VIDEO_RECORDING_KEY,
                VideoStates.CODEC_VIDEO_STOP_KEY,
                VideoStates.VIDEO_START_CAPTURE_KEY,
                VideoStates.VIDEO_STOP_CAPTURE_KEY,
                Zoom.ZOOM_SET_KEY}));
        return states;
    }

    /**
     * Stores an int value of this session under the attribute's key (value first, as the other
     * session writers take it); the exit event reads it when the session ends.
     */
    public final void putAnalyticsSessionValues(int value, IntegerAttribute attribute) {
        mSessionValues.putInt(value, (String) attribute.mName);
    }

    /**
     * The exit report is skipped entirely when TIMED_OUT_EVENT is present, but the KPI listener is
     * always removed. Exit type precedence: an existing EXITTYP stays, otherwise POWER when the
     * screen is not interactive, and an EXITTYP in the activity bundle overrides both.
     */
    public final void handleClose(ChangeEvent changeEvent) {
        if (!mSessionValues.containsKey("TIMED_OUT_EVENT")) {
            if (!mSessionValues.containsKey("EXITTYP")) {
                // "power" is the Context.POWER_SERVICE name, which yields the PowerManager.
                final PowerManager pm = (PowerManager) CameraApp.sInstance.getSystemService("power");
                if (!pm.isInteractive()) {
                    mSessionValues.putSerializable("EXITTYP", UserExitAppEvent.ExitType.POWER);
                }
            }
            final Bundle activityBundle = ((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.ACTIVITY);
            if (activityBundle.containsKey("EXITTYP")) {
                mSessionValues.putSerializable("EXITTYP", activityBundle.getSerializable("EXITTYP"));
            }

            Bundle session = ((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.SESSION);
            // Copies tap counters and auto-enhance flags from the FSM session bundle; an Android
            // Bundle returns 0 or false for keys it lacks.
            mSessionValues.putInt(session.getInt("ANALYTICS_CONTROL_BAR_TAPS"), "ANALYTICS_CONTROL_BAR_TAPS");
            mSessionValues.putInt(session.getInt("ANALYTICS_CONTROL_PANEL_TAPS"), "ANALYTICS_CONTROL_PANEL_TAPS");
            mSessionValues.putInt(session.getInt("ANALYTICS_VIDEO_DV_TUTORIAL_ALIGNMENT"), "ANALYTICS_VIDEO_DV_TUTORIAL_ALIGNMENT");
            mSessionValues.putBoolean("ANALYTICS_AUTO_ENHANCE_THIRD_LAUNCH",
                    session.getBoolean("ANALYTICS_AUTO_ENHANCE_THIRD_LAUNCH"));
            mSessionValues.putBoolean("ANALYTICS_AUTO_ENHANCE_DONT_SHOW",
                    session.getBoolean("ANALYTICS_AUTO_ENHANCE_DONT_SHOW"));
            mSessionValues.putBoolean("ANALYTICS_AUTO_ENHANCE_OPTION_CHANGED",
                    session.getBoolean("ANALYTICS_AUTO_ENHANCE_OPTION_CHANGED"));

            // The mode launch count is reset to 0 in initializeSessionValues, so this reports
            // launches within the current session.
            mSessionValues.putInt((Integer) SettingsManager.get(SettingsManager.MODE_LAUNCH_COUNT).mValue,
                    (String) UserExitAppEvent.MODE_LAUNCH.mName);
            mSessionValues.putInt(ModeSettingsHelper.getSlider(false).size(),
                    (String) UserExitAppEvent.MODE_SUM.mName);

            // Compare the current mode slider with the one recorded at session start;
            // modes 0 and 1 are never reported as added or removed.
            final List slider = ModeSettingsHelper.getSlider(false);
            // Snapshot of the slider taken in initializeSessionValues. Example: snapshot [0,1,5,7]
            // and current slider [0,1,5,9] give added [9] and removed [7].
            final ArrayList carouselModes = UserExitAppEvent.MODE_CAROUSEL_LIST;
            final ArrayList<Integer> removedModes = new ArrayList<>();
            final ArrayList<Integer> addedModes = new ArrayList<>();
            for (final Object mode : slider) {
                final Integer modeId = (Integer) mode;
                if (!carouselModes.contains(modeId) && modeId.intValue() != 0 && modeId.intValue() != 1) {
                    addedModes.add(modeId);
                }
            }
            if (!addedModes.isEmpty()) {
                final String key = UserExitAppEvent.MODE_ADD.mData;
                // The integer list is written straight into the wrapped bundle while holding the
                // wrapper's lock, under the attribute's mData key rather than mName.
                synchronized (mSessionValues.mLock) {
                    mSessionValues.mSessionValues.putIntegerArrayList(key, addedModes);
                }
            }
            for (final Integer modeId : (ArrayList<Integer>) carouselModes) {
                if (!slider.contains(modeId) && modeId.intValue() != 0 && modeId.intValue() != 1) {
                    removedModes.add(modeId);
                }
            }
            if (!removedModes.isEmpty()) {
                final String key = UserExitAppEvent.MODE_REMOVE.mData;
                synchronized (mSessionValues.mLock) {
                    mSessionValues.mSessionValues.putIntegerArrayList(key, removedModes);
                }
            }

            // The exit event needs no extra payload; everything it reports is in mSessionValues.
            mUserExitAppEvent.logEvent(mAnalyticsService, mSessionValues, null);
        }
        // Runs even when the exit report was skipped, so KPIs stop arriving once the camera
        // closes.
        CameraApp.sInstance.getCameraKpi().unsetKpiListener(this, KPI_LIST);
    }

    /**
     * Stores the count under the action string itself as key, so logPostDocEdit reports one value
     * per action.
     */
    public final void handleDocEditorEdit(int discardCount, final String action) {
        mDocEditValues.putInt(discardCount, action);
    }

    /**
     * Only the first matching branch runs. If a startup KPI value is stored, the session is
     * initialized, which does nothing when SEQID exists. Otherwise a pending SWITCHTIME logs the
     * camera switch, and otherwise a running shot timing is stopped. The three flags are then
     * re-armed so the next settings, gallery or help opening is counted.
     */
    public final void handleIdle(final ChangeEvent changeEvent) {
        if (mSessionValues.containsKey("STARTUP") && (mSessionValues.getLong("STARTUP") != -1L)) {
            initializeSessionValues();
        } else if (mSessionValues.containsKey("SWITCHTIME")) {
            final Bundle bundle = ((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.MODE);
            mCameraSwitchEvent.logEvent(mAnalyticsService, mSessionValues, bundle);
        } else if (mSessionValues.containsKey("SHOTSEQID")) {
            stopShotToShotLogging(mSessionValues.getLong("SHOTSEQID"));
            mSessionValues.remove("SHOTSEQID");
        }
        mSessionValues.putBoolean("COUNT_SETTINGS_OPENED", true);
        mSessionValues.putBoolean("COUNT_SECURE_GALLERY_LAUNCHES", true);
        mSessionValues.putBoolean("COUNT_HELP_OPENED", true);
    }


    /**
     * Without a SEQ_ID in the multi-shot bundle nothing is logged; otherwise the capture record is
     * looked up by that id, wrapped and logged.
     */
    public final void handleMultiShot(final ChangeEvent changeEvent) {
        final Bundle bundle = ((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.MULTI_SHOT);
        if (!bundle.containsKey("SEQ_ID")) {
            return;
        }
        ImageCaptureRecord record = ImageCaptureManager.getCaptureRecord((SequenceIdentifier) bundle.getParcelable("SEQ_ID"));
        final CapturedImageMediaData capturedMediaData = new CapturedImageMediaData(record);
        mPostCaptureMultiShotEvent.logEvent(mAnalyticsService, mSessionValues, capturedMediaData);
    }

    /**
     * Sent once on a cold start (Camera posts it after the first resume): reports the state the
     * camera came up in - facing, launch source, secure and service mode, memory - with the
     * camera-ready event over the current session values.
     */
    public final void sendCameraState() {
        mCameraReadyEvent.logEvent(mAnalyticsService, mSessionValues, null);
    }

    /**
     * Counts help openings at most once per arming. Example: idle, help, help, idle, help gives 2.
     * Opening help also re-arms the settings count.
     */
    public final void handleOnlineHelpOpened() {
        if (mSessionValues.getBoolean("COUNT_HELP_OPENED")) {
            mSessionValues.putInt(1 + mSessionValues.getInt(0, (String) UserExitAppEvent.HELP_LAUNCHED.mName),
                    (String) UserExitAppEvent.HELP_LAUNCHED.mName);
            mSessionValues.putBoolean("COUNT_HELP_OPENED", false);
        }
        mSessionValues.putBoolean("COUNT_SETTINGS_OPENED", true);
    }

    /**
     * Starts a fresh session. Only the cold-start flag, launch source, the RAMPSREXP flag, the two
     * memory values and any error type survive the clear below; every counter and id is dropped.
     */
    public final void handleOpenCamera(final boolean isCliDisplay) {
        Bundle tmp = new Bundle();
        final String isColdStart = (String) CameraReadyEvent.ISCOLDSTART.owner;
        tmp.putBoolean(isColdStart, mSessionValues.getBoolean(isColdStart));
        tmp.putString("LAUNCHEDBY", mSessionValues.getString("LAUNCHEDBY"));
        final String SRExp = (String) CameraReadyEvent.RAMPSREXP.owner;
        tmp.putBoolean(SRExp, mSessionValues.getBoolean(SRExp));
        final String RAM = (String) CameraReadyEvent.RAMAVL.mName;
        tmp.putInt(RAM, mSessionValues.getInt(RAM));
        final String RAMTHRS = (String) CameraReadyEvent.RAMTHRS.mName;
        tmp.putInt(RAMTHRS, mSessionValues.getInt(RAMTHRS));

        if (mSessionValues.containsKey("ERRTYP")) {
            tmp.putString("ERRTYP", mSessionValues.getString("ERRTYP"));
        }

        // Held slow-motion data is discarded only after it has been logged; unlogged data survives
        // into the new session.
        if (mSuperSlowMotionVideoData != null && mSuperSlowMotionVideoData.mCaptureLogged) {
            mSuperSlowMotionVideoData = null;
        }

        mSessionValues.clear();
        mSessionValues.putAll(tmp);

        // The event time and app start time share one elapsedRealtime reading.
        final long current = SystemClock.elapsedRealtime();
        mSessionValues.putLong(current, "evttme");
        mSessionValues.putLong(current, "APPTIME");

        mSessionValues.putBoolean("IS_CLI_DISPLAY", isCliDisplay);

        CameraApp.sInstance.getCameraKpi().setKpiListener(this, KPI_LIST);
    }

    /**
     * Same scheme as help: counted once until handleIdle or a help opening re-arms it.
     */
    public final void handleSettingsOpened() {
        if (mSessionValues.getBoolean("COUNT_SETTINGS_OPENED")) {
            mSessionValues.putInt(1 + mSessionValues.getInt(0, (String) UserExitAppEvent.SETTINGS_OPENED.mName),
                    (String) UserExitAppEvent.SETTINGS_OPENED.mName);
            mSessionValues.putBoolean("COUNT_SETTINGS_OPENED", false);
        }
        mSessionValues.putBoolean("COUNT_HELP_OPENED", true);
    }

    /**
     * Logs one record for the whole recording session. It is built from the first clip and the
     * session time, so the capture list must hold at least one entry.
     */
    public final void handleVideoCaptured(final ChangeEvent changeEvent) {
        final FsmContext fsmContext = (FsmContext) changeEvent.mFsmContext;
        VideoSessionData data = fsmContext.mVideoSessionData;
        if (data != null) {
            final List saveObjects = Collections.unmodifiableList(data.mCaptureVideoDataList);
            final CapturedVideoData superSlowMotionVideoData = new CapturedVideoData((CapturedVideoData) saveObjects.get(0), data.mSessionTime);
            // Returning here also skips the captured-video counter below, so failed or untriggered
            // recordings are not counted.
            if (superSlowMotionVideoData.mCaptureRecord.mShotBundle.get("CAPTURE_TRIGGER") == null ||
                    fsmContext.getBundle(FsmContext.BundleType.VIDEO).getBoolean("RECORDING_ERROR")) {
                Log.w("AnalyticsHelper", "Video capture trigger is null or recording error occurred, analytics event will not be recorded.");
                return;
            }
            // Merges into the first clip's metadata: session metadata first, then the VIDEO
            // bundle, whose keys win on conflict.
            final Bundle bundle = superSlowMotionVideoData.mCaptureRecord.mMetaData;
            bundle.putAll(data.mMetadata);
            bundle.putAll(fsmContext.getBundle(FsmContext.BundleType.VIDEO));
            // Sums snapshots over all clips, for example 2 and 3 give 5. It is written after the
            // merges, so it replaces any SNAPSHOT_COUNT copied from them.
            int snapshotCount = 0;
            for (final CapturedVideoData capturedVideoData : (List<CapturedVideoData>) saveObjects) {
                snapshotCount += capturedVideoData.mCaptureRecord.mMetaData.getInt("SNAPSHOT_COUNT", 0);
            }
            bundle.putInt("SNAPSHOT_COUNT", snapshotCount);

            // With super slow motion on, the record is held unlogged (mCaptureLogged false) so a
            // later logPostCapture call can log it once.
            if (!SettingsHelper.isSuperSlowMotionEnabled()) {
                logPostCapture(superSlowMotionVideoData);
            } else {
                mSuperSlowMotionVideoData = superSlowMotionVideoData;
                mSuperSlowMotionVideoData.mCaptureLogged = false;
            }
        }
        // Counted whenever a stop state is exited and the method did not return early, including
        // when no video session data exists.
        mSessionValues.putInt(1 + mSessionValues.getInt(0, (String) UserExitAppEvent.CAPTURED_VIDS.mName),
                (String) UserExitAppEvent.CAPTURED_VIDS.mName);
    }

    /**
     * Writes the focus result and marks continuous AF in the session metadata. It then stores each
     * listener's extreme and unregisters it; when there is no session data the listeners are still
     * unregistered.
     */
    public final void handleVideoStopCapture(final ChangeEvent changeEvent) {
        final FsmContext fsmContext = (FsmContext) changeEvent.mFsmContext;
        final VideoSessionData data = fsmContext.mVideoSessionData;
        BaseBundle innerData = null;
        if (data != null) {
            final AutoFocusStateMachine subStateMachine = (AutoFocusStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS);
            final boolean success = subStateMachine.isPassiveFocusEnabledAndSuccessful();
            innerData = data.mMetadata;
            innerData.putBoolean("FOCUS_SUCCESS", success);
            innerData.putBoolean("ANALYTICS_IS_CAF", true);
        }

        if (mMaxZoomListener != null) {
            if (innerData != null) {
                // Zoom is reported as 100 divided by the smallest zoom value seen, truncated to
                // int; a minimum of 2.5 gives 40.
                innerData.putInt("ANALYTICS_ZOOM", (int) (100.f / (Float) mMaxZoomListener.mMaxValue));
            }
            mMaxZoomListener.unregister();
            mMaxZoomListener = null;
        }

        if (mMaxExposureListener != null) {
            if (innerData != null) {
                // Exposure is the compensation value with the largest magnitude seen, keeping its
                // sign.
                innerData.putInt("ANALYTICS_EXPOSURE", (Integer) mMaxExposureListener.mMaxValue);
            }
            mMaxExposureListener.unregister();
            mMaxExposureListener = null;
        }

        if (mMaxTorchListener != null) {
            if (innerData != null) {
                innerData.putInt("ANALYTICS_FLASHMODE", (Integer) mMaxTorchListener.mMaxValue);
            }
            mMaxTorchListener.unregister();
            mMaxTorchListener = null;
        }
    }

    /**
     * Zoom TYPE 1 counts as a scroll and 2 as a pinch; any other type, including a missing key
     * that reads 0, is ignored.
     */
    public final void handleZoom(ChangeEvent event) {
        final Bundle data = ((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.ZOOM);
        IntegerAttribute attribute = null;
        switch (data.getInt("TYPE")) {
            case 1:
                attribute = UserExitAppEvent.ZOOM_SCROLL;
                break;
            case 2:
                attribute = UserExitAppEvent.ZOOM_PINCH;
                break;
            default:
                return;
        }

        mSessionValues.putInt(mSessionValues.getInt(0, (String) attribute.mName) + 1,
                (String) attribute.mName);
    }

    /**
     * Runs once per session, guarded by SEQID; it is called from the startup KPI and from
     * handleIdle.
     */
    public final synchronized void initializeSessionValues() {
        if (mSessionValues.containsKey("SEQID")) {
            return;
        }

        CameraReadyEvent.setupSessionValues(mSessionValues);

        // Reset the mode counters and remember the slider as it is at session start
        Integer zero = 0;
        // Resets the mode counters and snapshots the slider into the static MODE_CAROUSEL_LIST
        // that handleClose diffs against.
        SettingsManager.set(SettingsManager.MODE_SORT_COUNT, zero);
        SettingsManager.set(SettingsManager.MODE_LAUNCH_COUNT, zero);
        ArrayList carouselModes = UserExitAppEvent.MODE_CAROUSEL_LIST;
        carouselModes.clear();
        carouselModes.addAll(ModeSettingsHelper.getSlider(false));
    }

    /**
     * Idempotent through mCaptureLogged. The flag is set before the event is chosen, so data of
     * any other type is marked as logged without being sent.
     */
    public final void logPostCapture(final CapturedMediaData capturedMediaData) {
        if (capturedMediaData.mCaptureLogged) {
            return;
        }
        capturedMediaData.mCaptureLogged = true;
        LogEvent event = null;

        // Panorama images use their own event; all other images use the image event.
        if (capturedMediaData instanceof CapturedImageMediaData) {

            if (capturedMediaData.mCaptureRecord.mShotType == ShotType.PANORAMA) {
                event = mPostCapturePanoramaEvent;
            } else {
                event = mPostCaptureImageEvent;
            }
        } else if (capturedMediaData instanceof CapturedVideoData) {
            event = mPostCaptureVideoEvent;
        }
        if (event == null) {
            return;
        }
        event.logEvent(mAnalyticsService, mSessionValues, capturedMediaData);
    }

    /**
     * Always stamps the session id and clears both doc-edit bundles; the event is sent only when
     * the edit is committed.
     */
    public final void logPostDocEdit(final boolean commit) {
        mDocEditValues.putLong(getSessionSeqId(), "SEQID");
        if (commit) {
            mPostDocEditEvent.logEvent(mAnalyticsService, mDocEditValues, null);
        }
        mAdobeDiscardValues.clear();
        mDocEditValues.clear();
    }

    /**
     * A null tidbit is ignored. Otherwise its AlwaysAwareData is filled with the detection time,
     * network state, geo availability, action and field count, and then logged; scanSuccess is
     * always 0 on this path.
     */
    public final void logTidbitAction(final Tidbit tidbit, final TidbitAction action) {
        if (tidbit == null) {
            return;
        }

        final AlwaysAwareData alwaysAwareData = tidbit.mAlwaysAwareData;
        alwaysAwareData.detectionTime = tidbit.mTimestamp;
        alwaysAwareData.scanSuccess = 0;

        // 3: not connected, 2: mobile, 1: wifi, 0: any other connection
        int networkType;
        final NetworkInfo networkInfo = ((ConnectivityManager) CameraApp.sInstance.getSystemService("connectivity")).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            networkType = 3;
        } else if (networkInfo.getType() == 0) {
            networkType = 2;
        } else if (networkInfo.getType() == 1) {
            networkType = 1;
        } else {
            networkType = 0;
        }
        alwaysAwareData.networkType = networkType;

        int networkSubType = 0;
        final NetworkInfo activeNetwork = ((ConnectivityManager) CameraApp.sInstance.getSystemService("connectivity")).getActiveNetworkInfo();
        // The subtype is only meaningful for mobile networks; every other case reports 0.
        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == 0) {
            networkSubType = activeNetwork.getSubtype();
        }
        alwaysAwareData.networkSubtype = networkSubType;

        final boolean geoAvailable = SettingsHelper.isGeoAvailable();
        alwaysAwareData.geoAvailable = geoAvailable;
        if (action != null) {
            // Maps the action's checkin code to the Actions constant with the same checkInData,
            // falling back to UNKNOWN when none matches; without an action the field is left as it
            // was.
            final int checkinCode = action.mResource.sCheckinCode;
            AlwaysAwareData.Actions unknown = AlwaysAwareData.Actions.UNKNOWN;
            for (final AlwaysAwareData.Actions actions : AlwaysAwareData.Actions.values()) {
                if (actions.checkInData == checkinCode) {
                    unknown = actions;
                    break;
                }
            }
            alwaysAwareData.action = unknown.checkInData;
        }
        final BaseTidbitData data = tidbit.mData;
        if (data != null) {
            // The field count is set only when the tidbit carries data.
            alwaysAwareData.totFields = data.getFieldsCount();
        }

        mAlwaysAwareEvent.logEvent(mAnalyticsService, mSessionValues,
                alwaysAwareData);
    }

    /**
     * Acts on two KPI ordinals. One initializes the session, stores the startup value (which later
     * steers handleIdle) and logs camera ready. The other stores the KPI time in the current
     * shot's record if one exists. Every other KPI is ignored.
     */
    @Override
    public final void onKpiUpdate(CameraKpi.KPI kpi, long value, int status) {
        switch (kpi.ordinal()) {
        case 77:
            initializeSessionValues();
            mSessionValues.putLong(value, "STARTUP");
            mCameraReadyEvent.logEvent(mAnalyticsService, mSessionValues, null);
            break;
        case 59:
            if (!mSessionValues.containsKey("SHOTSEQID")) {
                return;
            }
            long shotSeqId = mSessionValues.getLong("SHOTSEQID");
            ShotToShotEvent.Record e = (ShotToShotEvent.Record) mShotToShotEvent.mSessionMap.get(shotSeqId);
            if (e != null) {
                e.mKpiTime = value;
            }
            break;
        }
    }

    /**
     * Logs only when the shot has already been stopped (end time not -1) and the mode is
     * non-empty, so whichever of this call and stopShotToShotLogging comes last sends the event.
     */
    public final void setShotToShotMode(long shotSeqId, String mode) {
        boolean shouldLog = false;

        ShotToShotEvent.Record e = (ShotToShotEvent.Record) mShotToShotEvent.mSessionMap.get(shotSeqId);
        if (e != null) {
            e.mModeName = mode;
            shouldLog = e.mEndTime != -1L && e.mModeName != null && !e.mModeName.isEmpty();
        }

        if (shouldLog) {
            mShotToShotEvent.logEvent(mAnalyticsService, mSessionValues, Long.valueOf(shotSeqId));
        }
    }

    /**
     * Marks this shot as current and opens its record with the start time, queue depth and session
     * id. Single shots get no mode name here, so they wait for setShotToShotMode.
     */
    public final void startShotToShotLogging(ShotType shotType, long shotSeqId, int mcfQueueDepth) {
        mSessionValues.putLong(shotSeqId, "SHOTSEQID");
        long sessionSeqId = getSessionSeqId();
        ShotToShotEvent.Record record = new ShotToShotEvent.Record();
        record.mStartTime = SystemClock.elapsedRealtime();
        record.mMcfQueue = mcfQueueDepth;
        record.mSessionSeqId = sessionSeqId;
        if (ShotType.SINGLE != shotType) {
            record.mModeName = LogEvent.getCaptureMode(shotType);
        }
        mShotToShotEvent.mSessionMap.put(shotSeqId, record);
    }

    /**
     * The shot must have been started, since its record is dereferenced directly. The end time
     * just set is never -1, so logging depends only on a mode name being present.
     */
    public final void stopShotToShotLogging(long shotSeqId) {
        ShotToShotEvent.Record record = (ShotToShotEvent.Record) mShotToShotEvent.mSessionMap.get(shotSeqId);
        record.mEndTime = SystemClock.elapsedRealtime();
        boolean shouldLog = record.mEndTime != -1L && record.mModeName != null && !record.mModeName.isEmpty();
        if (shouldLog) {
            mShotToShotEvent.logEvent(mAnalyticsService, mSessionValues, Long.valueOf(shotSeqId));
        }
    }

/**
 * Index 1 listens to AE compensation, 2 to torch and any other value to zoom.
 */
public static final class MaxZoomSettingListener extends AnalyticsHelper.MaxSettingListenerBase {
    // 0 tracks zoom, 1 exposure compensation, 2 torch
    public final int mSettingIndex;

    public MaxZoomSettingListener(int index) {
        super(index == 1 ? SettingsManager.AE_COMPENSATION :
                (index == 2 ? SettingsManager.TORCH : SettingsManager.ZOOM));
        mSettingIndex = index;
    }

    /**
     * Zoom keeps the smallest float seen and torch the largest int. Exposure keeps the value with
     * the largest magnitude, and on a tie the newer one wins: -2 then 2 gives 2.
     */
    @Override
    public final void onChange(Setting oldSetting) {
        switch(mSettingIndex) {
            case 0:
                mMaxValue = Math.min((Float) mMaxValue, (Float) oldSetting.mValue);
                break;
            case 1:
                Integer valueAsInteger = (Integer) oldSetting.mValue;
                if (Math.abs((Integer) mMaxValue) <= Math.abs(valueAsInteger)) {
                    mMaxValue = valueAsInteger;
                }
                break;
            default:
                mMaxValue = Math.max((Integer) mMaxValue, (Integer) oldSetting.mValue);
                break;
        }
    }
}

/**
 * The constructor seeds the tracked value with the setting's current value and registers at once,
 * so the listener stays registered until unregister is called.
 */
public static abstract class MaxSettingListenerBase implements SettingChangeListener {
    public final SettingsManager.Key mListened;
    public Object mMaxValue;

    public MaxSettingListenerBase(SettingsManager.Key setting) {
        mListened = setting;
        mMaxValue = SettingsManager.get(setting).mValue;
        SettingsManager.registerChangeListener(setting, this);
    }

    public final void unregister() {
        SettingsManager.unregisterChangeListener(mListened, this);
    }
}
}
