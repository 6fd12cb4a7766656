package com.motorola.camera.fsm.camera.states;

import android.graphics.PointF;
import android.media.MediaCodec;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;

import com.airbnb.lottie.L$$ExternalSyntheticOutline0;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi$KPI;
import com.motorola.camera.Notifier$TYPE;
import com.motorola.camera.QuickLaunch;
import com.motorola.camera.Util;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.fsm.RequestBuilders;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.DnDHandler;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.FsmContext$SubStateMachineType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.SurfaceManager$SurfaceType;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$CaptureExperience;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.modes.PhotoMode$$ExternalSyntheticOutline0;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.limitfunctionality.BatteryHandler;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.limitfunctionality.FeatureLimiter$FeatureType;
import com.motorola.camera.limitfunctionality.ThermalHandler;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.panorama.lenovo.WideSelfieEngine;
import com.motorola.camera.reflect.android.app.MediaCodecNative;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager$Key;
import com.motorola.camera.settings.SettingsManager$LazyLoader;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$ToastFeature;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$ToastFeatureBuilder;
import com.motorola.camera.ui.widgets.gl.textures.meishe.render.effect.RenderEffectItem;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * One runnable type holding many unrelated actions, selected by $r8$classId, which each
 * constructor sets. Most cases call super.run first; cases 7, 13 and 14 do not.
 */
public final class Zoom$SetZoomStartRunnable extends CameraRunnable {
    // Selects which of the merged runnable behaviours run applies.
    public int $r8$classId;

    /**
     * The default constructor selects case 1, which sends the QCFA remosaic completion trigger if
     * that step has already finished.
     */
    public Zoom$SetZoomStartRunnable() {
        this(1);
    }

    @Override
    public final void run(StateKey key, FsmContext fsmContext, Object transitionContext) {
        switch ($r8$classId) {
            case 0:
                {
                    super.run(key, fsmContext, transitionContext);
                    // START_ZOOM is false only when the knife switch is continuous and in state 3.
                    // Otherwise zoom starts.
                    boolean startZoom = !(ZoomHelper.isContinuousKnifeSwitch() && ZoomHelper.isKnifeSwitchState(3));
                    fsmContext.getBundle(FsmContext$BundleType.ZOOM).putBoolean("START_ZOOM", startZoom);
                    return;
                }
            case 1:
                {
                    super.run(key, fsmContext, transitionContext);
                    Byte trueByte = SettingsHelper.TRUE_BYTE;
                    if ((Boolean) SettingsManager.get(SettingsManager.QCFA_REMOSAIC_FINISHED).mValue) {
                        this.mFsmContext.sendTrigger(new Trigger(Trigger$Event.QCFA_REMOSAIC_PROCESS_COMPLETE));
                    }
                    return;
                }
            case 2:
                {
                    super.run(key, fsmContext, transitionContext);
                    BaseBundle expCompBundle = fsmContext.getBundle(FsmContext$BundleType.EXP_COMP);
                    // A null or empty exposure bundle is skipped. Otherwise the stored bundle is
                    // replayed, then exposure compensation is exited.
                    if (expCompBundle != null && !expCompBundle.isEmpty() && !expCompBundle.getBoolean("ENABLE")) {
                        fsmContext.sendTrigger(new Trigger(Trigger$Event.EXP_COMP, expCompBundle, false));
                        fsmContext.sendTrigger(new Trigger(Trigger$Event.EXP_COMP_EXIT));
                    }
                    return;
                }
            case 3:
                {
                    super.run(key, fsmContext, transitionContext);
                    FsmContext$BundleType roiType = FsmContext$BundleType.ROI;
                    // This flag is set by case 5 and removed once its trigger is sent, so each
                    // update fires only once.
                    if (fsmContext.getBundle(roiType).getBoolean("PRO_SLIDER_BAR_UPDATE")) {
                        fsmContext.sendTrigger(new Trigger(Trigger$Event.PRO_SLIDER_BAR_UPDATE));
                        fsmContext.getBundle(roiType).remove("PRO_SLIDER_BAR_UPDATE");
                    }
                    return;
                }
            case 4:
                {
                    super.run(key, fsmContext, transitionContext);
                    FsmContext$BundleType roiType = FsmContext$BundleType.ROI;
                    // Case 4 consumes the SHUTTER_FOCUSING bundle stored by case 6. LONG_PRESS in
                    // it picks which event is replayed, and the entry is removed after sending.
                    BaseBundle focusingBundle = fsmContext.getBundle(roiType).getBundle("SHUTTER_FOCUSING");
                    if (focusingBundle != null) {
                        Trigger$Event event = focusingBundle.getBoolean("LONG_PRESS") ? Trigger$Event.LONG_PRESS
                                : Trigger$Event.SHUTTER_BUTTON_CLICKED;
                        fsmContext.sendTrigger(new Trigger(event, focusingBundle, false));
                        fsmContext.getBundle(roiType).remove("SHUTTER_FOCUSING");
                    }
                    return;
                }
            case 5:
                super.run(key, fsmContext, transitionContext);
                fsmContext.getBundle(FsmContext$BundleType.ROI).putBoolean("PRO_SLIDER_BAR_UPDATE", true);
                return;
            case 6:
                super.run(key, fsmContext, transitionContext);
                // A context that is not a Bundle leaves any earlier SHUTTER_FOCUSING value in
                // place.
                if (transitionContext instanceof Bundle) {
                    fsmContext.getBundle(FsmContext$BundleType.ROI).putBundle("SHUTTER_FOCUSING", (Bundle) transitionContext);
                }
                return;
            case 7:
                {
                    boolean cliDisplay = fsmContext.isCliDisplay();
                    List logicalZoomTypes = SettingsManager.LOGICAL_ZOOM_TYPES;
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    SettingsManager$Key pictureSizeKey = SettingsManager.PICTURE_SIZE;
                    // The size summaries are built for every camera type first, because the loop
                    // below reads mPhotoSizeSummaryMap.
                    Iterator iterator = SettingsManager.getCameraTypes().iterator();
                    while (iterator.hasNext()) {
                        CameraType cameraType = (CameraType) iterator.next();
                        SettingsManager.setupSizeToSummaryMapValues(cameraType,
                                SettingsManager.get(pictureSizeKey).getSupportedValues(cameraType));
                    }
                    for (Map.Entry entry : (Set<Map.Entry>) SettingsManager$LazyLoader.INSTANCE.mPictureSizeSettingsMap.entrySet()) {
                        Setting setting = SettingsManager.get((SettingsManager$Key) entry.getKey());
                        CameraType cameraType = (CameraType) entry.getValue();
                        Setting pictureSizeSetting = SettingsManager.get(pictureSizeKey);
                        Map summaryMap = (Map) SettingsManager$LazyLoader.INSTANCE.mPhotoSizeSummaryMap.get(cameraType);
                        for (Size size : (List<Size>) pictureSizeSetting.getSupportedValues(cameraType)) {
                            // On a CLI display, or when a camera type has no summary map, no
                            // summary entries are added.
                            if (!cliDisplay && summaryMap != null) {
                                setting.addValueToSummaryEntry(size, (String) summaryMap.get(size));
                            }
                        }
                    }
                    Byte trueByte = SettingsHelper.TRUE_BYTE;
                    if (QuickLaunch.supports(CameraApp.sInstance, 3)) {
                        int cameraFacing = QuickLaunch.getCameraFacing(CameraApp.sInstance);
                        SettingsManager.set(SettingsManager.QUICK_CAPTURE_CAMERA_FACING, Integer.valueOf(cameraFacing));
                    }
                    // Logs how long this took, measured from elapsedRealtime, only when KPI
                    // debugging is on.
                    if (Util.KPI_DEBUG) {
                        L$$ExternalSyntheticOutline0.m(elapsedRealtime,
                                new StringBuilder("processCharacteristicsSettingList dur:"), "SettingsManager");
                    }
                    return;
                }
            case 8:
                super.run(key, fsmContext, transitionContext);
                if (SettingsHelper.isArcLongExposureMode()
                        && FeatureLimiter.isFeatureLimited(FeatureLimiter$FeatureType.LONG_EXPOSURE_LIMITED)) {
                    Notifier$TYPE toastType = Notifier$TYPE.SHOW_TOAST;
                    ToastUIComponent$ToastFeature feature = new ToastUIComponent$ToastFeatureBuilder(R.string.dialog_battery_low)
                            .build();
                    Notifier$TYPE._$$Nest$mnotify(toastType, feature);
                    fsmContext.sendTrigger(new Trigger(Trigger$Event.BATTERY_LOW));
                }
                return;
            case 9:
                super.run(key, fsmContext, transitionContext);
                if (((ZoomStateMachine) fsmContext.getSubStateMachine(FsmContext$SubStateMachineType.ZOOM)).mZoomCompleted) {
                    fsmContext.sendTrigger(new Trigger(Trigger$Event.WAIT_ZOOM_COMPLETE, null, false));
                }
                return;
            case 10:
                {
                    super.run(key, fsmContext, transitionContext);
                    Bundle singleShotBundle = fsmContext.getBundle(FsmContext$BundleType.SINGLE_SHOT);
                    ArrayList sequenceList = new ArrayList<>(ImageCaptureManager.getSequenceListForRoot(
                            (SequenceIdentifier) singleShotBundle.getParcelable("SEQ_ID")));
                    // Iterates a copy of the sequence list, so removing records does not change
                    // the list being walked.
                    if (sequenceList.size() > 0) {
                        for (SequenceIdentifier identifier : (ArrayList<SequenceIdentifier>) sequenceList) {
                            ImageCaptureManager.removeCaptureRecord(identifier);
                        }
                    }
                    return;
                }
            case 11:
                super.run(key, fsmContext, transitionContext);
                if (transitionContext != null) {
                    Bundle bundle = (Bundle) transitionContext;
                    PointF location = (PointF) bundle.getParcelable("LOCATION");
                    if (bundle.getBoolean("LONG_PRESS", false)) {
                        RenderEffectItem item = new RenderEffectItem();
                        item.effectType = 2;
                        item.clickPosition = new PointF(location);
                        SettingsManager.set(SettingsManager.MIRROR_EFFECT_TYPE, item);
                    }
                }
                return;
            case 12:
                {
                    super.run(key, fsmContext, transitionContext);
                    FsmContext$BundleType singleShotType = FsmContext$BundleType.SINGLE_SHOT;
                    SequenceIdentifier sequenceId = (SequenceIdentifier) fsmContext.getBundle(singleShotType)
                            .getParcelable("SEQ_ID");
                    if (sequenceId != null) {
                        try {
                            // NoSuchElementException means the record is already gone; it is
                            // ignored. SEQ_ID is removed either way.
                            synchronized (ImageCaptureManager.class) {
                                SaveImageService.removeImageProcessing(ImageCaptureManager.removeCaptureRecord(sequenceId));
                            }
                        } catch (NoSuchElementException ignored) {}
                    }
                    fsmContext.getBundle(singleShotType).remove("SEQ_ID");
                    return;
                }
            case 13:
                // Forwards the transition context unchanged as a LONG_PRESS trigger.
                fsmContext.sendTrigger(new Trigger(Trigger$Event.LONG_PRESS, transitionContext, false));
                return;
            case 14:
                // Starts both shot-to-shot KPI records; this case does not call super.run.
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi$KPI.SHOT_TO_SHOT_UI_O);
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi$KPI.SHOT_TO_SHOT_O);
                return;
            case 15:
                {
                    super.run(key, fsmContext, transitionContext);
                    Bundle singleShotBundle = fsmContext.getBundle(FsmContext$BundleType.SINGLE_SHOT);
                    if (singleShotBundle.getBoolean("QCFA_SHOT")) {
                        singleShotBundle.putSerializable("CAPTURE_EXPERIENCE", Trigger$CaptureExperience.SLOW_CAPTURE);
                    }
                    return;
                }
            case 16:
                super.run(key, fsmContext, transitionContext);
                SettingsManager.setupMicSetting(true, false);
                return;
            case 17:
                super.run(key, fsmContext, transitionContext);
                SaveImageService.saveImageBeforeProcessing(ImageCaptureManager.getCaptureRecord(
                        (SequenceIdentifier) fsmContext.getBundle(FsmContext$BundleType.PANO_SHOT).getParcelable("SEQ_ID")));
                return;
            case 18:
                super.run(key, fsmContext, transitionContext);
                fsmContext.sendTrigger(new Trigger(Trigger$Event.REVIEW_COMPLETE));
                return;
            case 19:
                super.run(key, fsmContext, transitionContext);
                WideSelfieEngine.getInstance().mIsCapturing = false;
                // Finishes only when exactly two pictures have been processed. Mirror is 1 when
                // FRONT_MIRROR is true and 0 otherwise.
                if (WideSelfieEngine.getInstance().mProcessedNum == 2) {
                    WideSelfieEngine engine = WideSelfieEngine.getInstance();
                    Size surfaceSize = PanoHelper.sSurfaceSize;
                    int mirror = ((Boolean) SettingsManager.get(SettingsManager.FRONT_MIRROR).mValue)
                            .booleanValue() ? 1 : 0;
                    synchronized (engine) {
                        engine.mLenovoPanoramaSelfie.finishWithTwoPictures(1, mirror);
                    }
                }
                return;
            case 20:
                {
                    super.run(key, fsmContext, transitionContext);
                    SequenceIdentifier sequenceId = (SequenceIdentifier) fsmContext.getBundle(FsmContext$BundleType.PANO_SHOT)
                            .getParcelable("SEQ_ID");
                    if (sequenceId != null) {
                        SaveImageService.removeImageProcessing(ImageCaptureManager.removeCaptureRecord(sequenceId));
                    }
                    return;
                }
            case 21:
                super.run(key, fsmContext, transitionContext);
                fsmContext.getBundle(FsmContext$BundleType.MODE).putInt("MODE", 0);
                ModeSettingsHelper.resetSliderMenuMode();
                return;
            case 22:
                {
                    super.run(key, fsmContext, transitionContext);
                    Bundle bundle = (Bundle) transitionContext;
                    Bundle cinemagraphBundle = fsmContext.getBundle(FsmContext$BundleType.CINEMAGRAPH);
                    cinemagraphBundle.putSerializable("CAPTURE_TRIGGER", bundle.getSerializable("CAPTURE_TRIGGER"));
                    cinemagraphBundle.putInt("ORIENTATION", Util.correctOrientationRelativeToSensor(fsmContext.isCliDisplay()));
                    if (bundle.get("KEY_CODE") != null) {
                        cinemagraphBundle.putInt("KEY_CODE", bundle.getInt("KEY_CODE"));
                    }
                    return;
                }
            case 23:
                super.run(key, fsmContext, transitionContext);
                // Holds the mode setup bundle's lock while clearing gain detection and removing
                // its target from builder 1.
                synchronized (fsmContext.getModeSetup().mBundle) {
                    if (PanoHelper.isPanoAutoExMode()) {
                        fsmContext.getModeSetup().mBundle.putBoolean("PANO_GAIN_DETECT", false);
                        RequestBuilderHelper.removeTarget(fsmContext.mSurfaceManager, SettingsManager.getCurrentCameraId(),
                                fsmContext.getModeSetup().getBuilder(1), SurfaceManager$SurfaceType.GAIN_DETECT);
                    }
                }
                return;
            case 24:
                {
                    super.run(key, fsmContext, transitionContext);
                    Trigger trigger = null;
                    // At most one trigger is sent, in priority order: battery low, then codec low,
                    // then high thermal. A battery toast ends the checks early.
                    checkLimits: {
                        // If video recording is limited by something other than BatteryHandler,
                        // the checks fall through to the codec test.
                        if (FeatureLimiter.isFeatureLimited(FeatureLimiter$FeatureType.VIDEO_RECORD)) {
                            EnumSet batteryFeatures = BatteryHandler.FEATURES_10_PERC;
                            if (FeatureLimiter.isHandlerLimited("BatteryHandler")) {
                                Notifier$TYPE toastType = Notifier$TYPE.SHOW_TOAST;
                                ToastUIComponent$ToastFeature feature = new ToastUIComponent$ToastFeatureBuilder(R.string.dialog_battery_low)
                                        .build();
                                Notifier$TYPE._$$Nest$mnotify(toastType, feature);
                                trigger = new Trigger(Trigger$Event.BATTERY_LOW);
                                break checkLimits;
                            }
                        }
                        // -1 means unknown: no native support, no method, no codec, a non-Long
                        // result or a failed call. Only exactly 0 counts as codec exhausted.
                        long remainingCapability;
                        if (MediaCodecNative.IS_INITIALIZED) {
                            Method queryRemainderMethod = MediaCodecNative.sMethodQueryRemainderCapability;
                            if (queryRemainderMethod != null) {
                                MediaCodec codec = MediaCodecNative.target;
                                if (codec != null) {
                                    try {
                                        Object result = queryRemainderMethod.invoke(codec);
                                        if (result instanceof Long) {
                                            remainingCapability = (Long) result;
                                        } else {
                                            remainingCapability = -1L;
                                        }
                                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                                        Log.w("MediaCodecNative", "unable to invoke queryRemainderCapability");
                                        remainingCapability = -1L;
                                    }
                                } else {
                                    remainingCapability = -1L;
                                }
                            } else {
                                remainingCapability = -1L;
                            }
                        } else {
                            remainingCapability = -1L;
                        }
                        if (remainingCapability == 0L) {
                            ToastUIComponent$ToastFeature feature = new ToastUIComponent$ToastFeatureBuilder(R.string.dialog_video_codec_low)
                                    .build();
                            Notifier$TYPE toastType = Notifier$TYPE.SHOW_TOAST;
                            Notifier$TYPE._$$Nest$mnotify(toastType, feature);
                            trigger = new Trigger(Trigger$Event.CODEC_LOW);
                        } else if (Util.isSoftBankSKU() && ThermalHandler.mThermalLevel >= 3) {
                            trigger = new Trigger(Trigger$Event.HIGH_THERMAL_LEVEL);
                        }
                    }
                    if (trigger != null) {
                        fsmContext.sendTrigger(trigger);
                    }
                    return;
                }
            case 25:
                super.run(key, fsmContext, transitionContext);
                // Uses the same condition as guard case 11 to send either VSTAB stop detection on
                // or off.
                fsmContext.sendTrigger(fsmContext.getBundle(FsmContext$BundleType.VIDEO)
                        .getBoolean("ENABLE_VSTAB_STOP_DETECTION", false)
                        && (SettingsHelper.isVstabStopDetectionAllowSupport()
                        || SettingsHelper.isVstabStopOptimizationSupported())
                        ? new Trigger(Trigger$Event.VSTAB_STOP_DETECTION_ON)
                        : new Trigger(Trigger$Event.VSTAB_STOP_DETECTION_OFF));
                return;
            case 26:
                {
                    super.run(key, fsmContext, transitionContext);
                    FsmContext runnableContext = this.mFsmContext;
                    FsmContext$BundleType videoType = FsmContext$BundleType.VIDEO;
                    // Resets the video pause, recording and auto-fps state, then empties the
                    // request builders and their history under the builders' lock.
                    runnableContext.getBundle(videoType).putBoolean("VIDEO_PAUSED", false);
                    this.mFsmContext.getBundle(videoType).putBoolean("VIDEO_RECORDING", false);
                    this.mFsmContext.getBundle(videoType).putInt("VIDEO_AUTO_FPS", 0);
                    if (Util.STABILITY_DEBUG) {
                        StateKey videoKey = VideoStates.VIDEO_KEY;
                        Log.d("VideoStates", "clearBuilders");
                    }
                    RequestBuilders requestBuilders = this.mFsmContext.getModeSetup().mRequestBuilders;
                    synchronized (requestBuilders) {
                        requestBuilders.mBuilders.clear();
                        requestBuilders.mAddAllHistory.clear();
                    }
                    return;
                }
            case 27:
                super.run(key, fsmContext, transitionContext);
                fsmContext.mVideoSessionData = null;
                return;
            case 28:
                super.run(key, fsmContext, transitionContext);
                ImageCaptureManager.setImageReceivedListener(null);
                return;
            default:
                // Covers id 29 and any id not listed above. It releases audio focus and unmutes
                // notifications.
                super.run(key, fsmContext, transitionContext);
                VideoHelper.requestAudioFocus(false);
                DnDHandler.muteNotifications(false);
                return;
        }
    }

    /**
     * Every other constructor delegates here, and only this constructor sets which case run
     * performs.
     */
    public Zoom$SetZoomStartRunnable(int classId) {
        super();
        $r8$classId = classId;
    }

    /**
     * The argument is ignored; this selects case 3.
     */
    public Zoom$SetZoomStartRunnable(PhotoMode$$ExternalSyntheticOutline0 outline) {
        this(3);
    }

    /**
     * Each marker-typed constructor ignores its argument and selects a fixed case; this one
     * selects 29.
     */
    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA0 marker) {
        this(29);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA10 marker) {
        this(23);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA11 marker) {
        this(19);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA12 marker) {
        this(21);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA13 marker) {
        this(18);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA14 marker) {
        this(5);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA15 marker) {
        this(20);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16 marker) {
        this(27);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA17 marker) {
        this(13);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA18 marker) {
        this(14);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA19 marker) {
        this(8);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA1 marker) {
        this(10);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA20 marker) {
        this(24);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA21 marker) {
        this(28);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA22 marker) {
        this(4);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA23 marker) {
        this(17);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA2 marker) {
        this(12);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA3 marker) {
        this(7);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA4 marker) {
        this(25);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA5 marker) {
        this(9);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA6 marker) {
        this(26);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7 marker) {
        this(6);
    }

    public Zoom$SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA9 marker) {
        this(11);
    }

    /**
     * The argument is ignored; this selects case 2.
     */
    public Zoom$SetZoomStartRunnable(Object marker) {
        this(2);
    }

    @Override
    public final void run(Object key, Object fsmContext, Object transitionContext) {
        run((StateKey) key, (FsmContext) fsmContext, transitionContext);
    }
}
