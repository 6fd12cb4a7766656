/*
 * Runs one of many small camera state-machine actions, chosen by the integer `rid` that the
 * constructor sets, through a single switch in run. Most branches first call the base run and then
 * read or write bundles held by the FsmContext, change settings, post toasts through Notifier, or
 * send a Trigger back into the state machine. Two branches share the scene-lock flag on
 * SceneModeManager under that class's lock, and two more work as a pair: one records surfaces in
 * the SurfaceManager map and the other checks that every required surface is there. The nested
 * token classes only serve to pick a constructor overload.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.PhotoMode;
import com.motorola.camera.fsm.camera.modes.VideoMode;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfTask;
import com.motorola.camera.mcf.McfParameters;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.panorama.PanoReleaseResourceCallable;
import com.motorola.camera.panorama.PanoramaService;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.service.WatermarkEditorService;
import com.motorola.camera.service.WatermarkFileFilter;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.storage.MediaFile;
import com.motorola.camera.storage.SharedMediaFile;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.storage.backend.ExternalUriMediaFile;
import com.motorola.camera.storage.backend.MediaStoreFile;
import com.motorola.camera.storage.backend.TemporaryFileMediaFile;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class SceneLockRunnable extends CameraRunnable {
    /**
     * Selects the switch branch in run. The no-argument and token constructors cover only 1, 2 and
     * 4 to 8, so every other branch is reached only through the int constructor. Any value outside
     * 0 to 22, negative ones included, falls to the default orientation branch.
     */
    public int rid;

    public SceneLockRunnable() {
        this.rid = 1;
    }

    public SceneLockRunnable(int rid) {
        this.rid = rid;
    }

    /**
     * The argument is ignored; only its static type matters. Any argument whose static type is
     * Object, and no more specific overload, gives the recording-start branch (2).
     */
    public SceneLockRunnable(Object unused) {
        this.rid = 2;
    }

    /**
     * Each token constructor ignores its argument; its parameter type alone maps to a fixed
     * branch: 4, 5, 6, 7 and 8 in order.
     */
    public SceneLockRunnable(SceneLockRunnable.ThermalNoRecordToastToken unused) {
        this.rid = 4;
    }

    public SceneLockRunnable(SceneLockRunnable.VideoAutoStartToken unused) {
        this.rid = 5;
    }

    public SceneLockRunnable(SceneLockRunnable.MaxDurationToastToken unused) {
        this.rid = 6;
    }

    public SceneLockRunnable(SceneLockRunnable.ReviewResultToken unused) {
        this.rid = 7;
    }

    public SceneLockRunnable(SceneLockRunnable.ThermalStopToastToken unused) {
        this.rid = 8;
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        switch (this.rid) {
            case 0:
                super.run(stateKey, fsmContext, data);
                synchronized (SceneModeManager.class) {
                    // The scene update and the lock flag are set under the same class lock that
                    // branch 16 takes. A reader holding that lock therefore sees the new scene and
                    // the flag together.
                    SceneModeManager.updateSceneMode(fsmContext, SceneModeManager.sLastSceneIntentRequested,
                            SettingsHelper.isMcfSupportedByCurrentMode());
                    SceneModeManager.sSceneLockedForCapture = true;
                }
                break;
            case 1:
                super.run(stateKey, fsmContext, data);
                BaseBundle bundle3 = fsmContext.getBundle(FsmContext.BundleType.MODE);
                bundle3.putString("SETTING", SettingsManager.FACE_BEAUTY.mName);
                // data must be a Bundle or null. With null, only the SETTING name is written and
                // FACE_BEAUTY stays unchanged. A Bundle without BEAUTY_STATE yields 0 from getInt,
                // and that 0 is then stored.
                Bundle beautyBundle = (Bundle) data;
                if (beautyBundle != null) {
                    int beautyState = beautyBundle.getInt("BEAUTY_STATE");
                    SettingsManager.set(SettingsManager.FACE_BEAUTY, Integer.valueOf(beautyState));
                    bundle3.putInt("BEAUTY_STATE", beautyState);
                }
                break;
            case 2:
                super.run(stateKey, fsmContext, data);
                fsmContext.getBundle(FsmContext.BundleType.VIDEO).putBoolean("RECORDING_START", true);
                break;
            case 3:
                super.run(stateKey, fsmContext, data);
                // The start orientation is recorded only when all three hold: MTK hardware, a
                // front-facing camera and video mirror support. Even then it is written only if
                // the FRONT_MIRROR setting is true, so the VIDEO bundle keeps any earlier value
                // otherwise.
                if (Util.isHardwareMtk() && SettingsManager.isCurrentFrontFacing() && SettingsHelper.isVideoMirrorSupported()) {
                    Boolean mirror = (Boolean) SettingsManager.get(SettingsManager.FRONT_MIRROR).mValue;
                    if (mirror.booleanValue()) {
                        fsmContext.getBundle(FsmContext.BundleType.VIDEO).putInt("VIDEO_START_ORIENTATION", OrientationEvent.mCurrentOrientation);
                    }
                }
                break;
            case 4:
                super.run(stateKey, fsmContext, data);
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, new ToastUIComponent.ToastFeatureBuilder(R.string.toast_camera_not_record_high_thermal).build());
                break;
            case 5:
                super.run(stateKey, fsmContext, data);
                BaseBundle bundle4 = fsmContext.getBundle(FsmContext.BundleType.VIDEO);
                if (bundle4.getBoolean("VIDEO_AUTO_START")) {
                    // The flag is cleared before the trigger is sent. Running this branch again
                    // therefore does not send a second VIDEO_CAPTURE unless something sets the
                    // flag again.
                    bundle4.putBoolean("VIDEO_AUTO_START", false);
                    fsmContext.sendTrigger(new Trigger(Trigger.Event.VIDEO_CAPTURE));
                }
                break;
            case 6:
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_video_max_duration).build());
                super.run(stateKey, fsmContext, data);
                break;
            case 7:
                super.run(stateKey, fsmContext, data);
                BaseBundle bundle5 = fsmContext.getBundle(FsmContext.BundleType.VIDEO);
                VideoSessionData videoSessionData = fsmContext.mVideoSessionData;
                // The capture data is read before mVideoSessionData is set to null at the end of
                // this branch. After that point it is reachable only through this local.
                CapturedMediaData captureData = videoSessionData.getCurrentCaptureVideoData();
                // A missing REVIEW_ACCEPT counts as accepted, so only an explicit false takes the
                // delete path.
                if (bundle5.getBoolean("REVIEW_ACCEPT", true)) {
                    CaptureIntent.ReturnResult returnResult = new CaptureIntent.ReturnResult();
                    MediaFile file = captureData.mCaptureRecord.mMediaFile;
                    SharedMediaFile sharedMedia = file.asSharedMediaFile();
                    if (sharedMedia != null) {
                        // Shared media is assumed to be a MediaStoreFile; any other
                        // SharedMediaFile type would throw ClassCastException here.
                        Uri mediaStoreUri = ((MediaStoreFile) sharedMedia).getMediaStoreUri();
                        Intent intent = new Intent();
                        intent.setData(mediaStoreUri);
                        // grant read access to the returned uri
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        returnResult.mIntent = intent;
                    } else {
                        TemporaryFileMediaFile temporaryFile = file.asTemporaryFileMediaFile();
                        if (temporaryFile != null) {
                            Uri uri = temporaryFile.externalUri;
                            ExternalUriMediaFile externalFile = new ExternalUriMediaFile(uri);
                            // The temporary file is copied to the caller's external URI and only
                            // then deleted. The capture record is then pointed at the new external
                            // file, so later code sees the external copy, not the removed temp
                            // file. If the file is neither shared nor temporary, RESULT_OK is
                            // still returned, with no intent.
                            StorageUtils.copyTemporaryFileToMediaFile(temporaryFile.tempFile, externalFile);
                            temporaryFile.delete();
                            captureData.mCaptureRecord.mMediaFile = externalFile;
                        }
                    }
                    returnResult.mResult = Activity.RESULT_OK;
                    fsmContext.getBundle(FsmContext.BundleType.ACTIVITY).putParcelable("ACTIVITY_RESULT", returnResult);
                } else {
                    StorageUtils.deleteSilently(captureData.mCaptureRecord.mMediaFile);
                }
                // The session data is dropped on both the accept and reject paths before
                // REVIEW_COMPLETE is sent through mFsmContext.
                fsmContext.mVideoSessionData = null;
                mFsmContext.sendTrigger(new Trigger(Trigger.Event.REVIEW_COMPLETE));
                break;
            case 8:
                super.run(stateKey, fsmContext, data);
                ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.toast_video_stop_thermal);
                builder.mIgnoreVisibilityRules = true;
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
                break;
            case 9:
                super.run(stateKey, fsmContext, data);
                // synchronizes with the capture manager's class lock
                synchronized (ImageCaptureManager.class) {}
                // The SESSION bundle is cleared only after the empty synchronized block has
                // returned.
                fsmContext.clearBundle(FsmContext.BundleType.SESSION);
                Bundle bundle6 = fsmContext.getBundle(FsmContext.BundleType.ERROR_RETRY);
                // A true error_retry flag sends ERROR_RETRY and leaves the ERROR_RETRY bundle
                // intact. Otherwise the bundle is cleared. A null bundle skips both.
                if (bundle6 != null) {
                    if (bundle6.getBoolean("error_retry", false)) {
                        fsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR_RETRY));
                    } else {
                        bundle6.clear();
                    }
                }
                break;
            case 10:
                super.run(stateKey, fsmContext, data);
                VideoMode.clearSessionData(fsmContext);
                break;
            case 11:
                super.run(stateKey, fsmContext, data);
                BaseBundle bundle7 = fsmContext.getBundle(FsmContext.BundleType.EXP_COMP);
                // EXP_COMP_EXIT is sent only when the bundle exists and ENABLE is false or absent,
                // since getBoolean defaults to false.
                if (bundle7 != null && !bundle7.getBoolean("ENABLE")) {
                    fsmContext.sendTrigger(new Trigger(Trigger.Event.EXP_COMP_EXIT));
                }
                break;
            case 12:
                super.run(stateKey, fsmContext, data);
                Bundle modeBundle = fsmContext.getBundle(FsmContext.BundleType.MODE);
                if (modeBundle.getBoolean("IS_HIGH_RES_AUTO_SWITCH")) {
                    // The parcelable is compared by reference with the enum constant. Any other
                    // camera type, or none, counts as not back-main. Example: BACK_MAIN stores
                    // BACK_MAIN and enables high-res photo; anything else stores ZOOM_BLENDING and
                    // disables it.
                    boolean isBackMain = modeBundle.getParcelable("CAMERA_TYPE") == CameraType.BACK_MAIN;
                    SettingsManager.set(SettingsManager.BACK_PHYSICAL_TYPE, isBackMain ? CameraType.BACK_MAIN : CameraType.ZOOM_BLENDING);
                    SettingsManager.set(SettingsManager.HIGH_RES_IN_PHOTO_MODE_ENABLED, Boolean.valueOf(isBackMain));
                    PhotoMode.showHighResAutoSwitchToast(isBackMain);
                }
                break;
            case 13:
                super.run(stateKey, fsmContext, data);
                // Each handler is checked on its own, so when both are limited and the show-toast
                // setting is true, both toasts are posted.
                handleBatteryStateChange(R.string.toast_battery_saver, "BatterySaverHandler");
                handleBatteryStateChange(R.string.toast_battery_limited, "BatteryHandler");
                // The depth calibration prompt runs only on non-user-signed builds, only when the
                // current mode supports MCF, and only while the session has not yet recorded
                // DEPTH_PROMPT_CHECK.
                if (!Util.USER_SIGNED_BUILD) {
                    if (SettingsHelper.isMcfSupportedByCurrentMode()) {
                        BaseBundle sessionBundle = fsmContext.getBundle(FsmContext.BundleType.SESSION);
                        if (!sessionBundle.getBoolean("DEPTH_PROMPT_CHECK")) {
                            String mcfSensorName;
                            boolean ratioVersion;
                            CameraType cameraType = SettingsManager.getCurrentCameraType();
                            boolean isCliDisplay = fsmContext.isCliDisplay();
                            if (SettingsManager.getCurrentCameraType() == CameraType.BACK_MAIN) {
                                if (!SettingsHelper.isDepthSupportedByHwRevision(cameraType, isCliDisplay)) {
                                    Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, new ToastUIComponent.ToastFeatureBuilder(R.string.depth_not_available_hw_rev).build());
                                    // A hardware revision without depth support gets one toast per
                                    // session, since the flag is set right away.
                                    sessionBundle.putBoolean("DEPTH_PROMPT_CHECK", true);
                                } else {
                                    // Outside depth and segmentation modes nothing is checked and
                                    // DEPTH_PROMPT_CHECK stays unset, so a later run in one of
                                    // those modes still gets the prompt.
                                    if (SettingsHelper.isDepthMode() || SettingsHelper.isSegmentationMode()) {
                                        int requiredVersion;
                                        mcfSensorName = SettingsManager.getMcfSensorName(cameraType, isCliDisplay);
                                        int[] mcfPartialMinRatio = (int[]) Mcf.getCapabilities(mcfSensorName, Mcf.AVAILABLE_DUALCAM_DEPTH_RENDER_MIN_CALIBRATION_VER);
                                        int[] mcfPartialOutputRatio = (int[]) Mcf.getCapabilities(mcfSensorName, Mcf.AVAILABLE_DUALCAM_DEPTH_RENDER_CURRENT_CALIBRATION_VER);
                                        int minRatio = 0;
                                        // The first element of each capability array is used, and
                                        // a null or empty array counts as 0. Example: minimum 3
                                        // and current 2 gives 2 < 3, so the unsupported toast is
                                        // shown. With both arrays missing, 0 < 0 is false and the
                                        // check passes.
                                        if (mcfPartialMinRatio != null && mcfPartialMinRatio.length > 0) {
                                            requiredVersion = mcfPartialMinRatio[0];
                                        } else {
                                            requiredVersion = 0;
                                        }
                                        if (mcfPartialOutputRatio != null && mcfPartialOutputRatio.length > 0) {
                                            minRatio = mcfPartialOutputRatio[0];
                                        }
                                        if (minRatio < requiredVersion) {
                                            Log.i("SettingsHelper", "Depth mode not supported due to calibration version. Required: 0x" + Integer.toHexString(requiredVersion) + " Actual: 0x" + Integer.toHexString(minRatio));
                                            ratioVersion = false;
                                        } else {
                                            ratioVersion = true;
                                        }
                                        if (!ratioVersion) {
                                            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, new ToastUIComponent.ToastFeatureBuilder(R.string.depth_not_available_cali_ver).build());
                                        } else {
                                            // The recommended-version check runs only after the
                                            // minimum passed, so at most one of the two
                                            // calibration toasts is shown. The current version is
                                            // read again and compared the same way, against the
                                            // recommended value.
                                            boolean recommendedRatioMet;
                                            mcfSensorName = SettingsManager.getMcfSensorName(cameraType, isCliDisplay);
                                            mcfPartialMinRatio = (int[]) Mcf.getCapabilities(mcfSensorName, Mcf.AVAILABLE_DUALCAM_DEPTH_RENDER_RECOMMENDED_CALIBRATION_VER);
                                            mcfPartialOutputRatio = (int[]) Mcf.getCapabilities(mcfSensorName, Mcf.AVAILABLE_DUALCAM_DEPTH_RENDER_CURRENT_CALIBRATION_VER);
                                            int recRatioVersion = 0;
                                            if (mcfPartialMinRatio != null && mcfPartialMinRatio.length > 0) {
                                                requiredVersion = mcfPartialMinRatio[0];
                                            } else {
                                                requiredVersion = 0;
                                            }
                                            if (mcfPartialOutputRatio != null && mcfPartialOutputRatio.length > 0) {
                                                recRatioVersion = mcfPartialOutputRatio[0];
                                            }
                                            if (recRatioVersion < requiredVersion) {
                                                Log.i("SettingsHelper", "Depth mode will be degraded due to calibration version. Recommended: 0x" + Integer.toHexString(requiredVersion) + " Actual: 0x" + Integer.toHexString(recRatioVersion));
                                                recommendedRatioMet = false;
                                            } else {
                                                recommendedRatioMet = true;
                                            }
                                            if (!recommendedRatioMet) {
                                                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, new ToastUIComponent.ToastFeatureBuilder(R.string.depth_warning_cali_ver).build());
                                            }
                                        }
                                        // The flag is set whether a toast was shown or not, so the
                                        // calibration checks run at most once per SESSION bundle.
                                        sessionBundle.putBoolean("DEPTH_PROMPT_CHECK", true);
                                    }
                                }
                            }
                        }
                    }
                }
                // All three must hold: the first-time flag is true, the storage setting allows 2
                // for the current camera type, and the current storage value is 1. Only then is an
                // McfTask built with this runnable and 10 posted.
                boolean sdcardCheck = ((Boolean) SettingsManager.get(SettingsManager.FIRST_TIME_SDCARD_INSERTED).mValue).booleanValue()
                        && SettingsManager.get(SettingsManager.STORAGE).getAllowedSupportedValues(SettingsManager.getCurrentCameraType()).contains(2)
                        && ((Integer) SettingsManager.get(SettingsManager.STORAGE).mValue).intValue() == 1;
                if (sdcardCheck) {
                    CameraApp.sInstance.postRunnable(new McfTask(this, 10));
                }
                if (SettingsHelper.isWatermarkEnabled() || SettingsHelper.isTimestampEnabled()) {
                    boolean hasWatermarkFiles;
                    // The file filter argument depends on layout direction: 3 for right-to-left
                    // and 2 otherwise.
                    if (CameraApp.sInstance.isRtlLayout()) {
                        String[] files = WatermarkEditorService.getWatermarkFileFolder().list(new WatermarkFileFilter(3));
                        hasWatermarkFiles = files != null && files.length > 0;
                    } else {
                        String[] files = WatermarkEditorService.getWatermarkFileFolder().list(new WatermarkFileFilter(2));
                        hasWatermarkFiles = files != null && files.length > 0;
                    }
                    // no migration when the files exist and the saved language matches the current one
                    if (hasWatermarkFiles) {
                        String savedLanguage = WatermarkEditorService.getWatermarkPref().getString("pref_key_locale_language", "");
                        if (Locale.getDefault().toLanguageTag().equalsIgnoreCase(savedLanguage)) {
                            // This break leaves the whole switch, so no service is started.
                            // Migration starts when no matching files are found or the saved
                            // language differs from the current locale tag, compared without case.
                            break;
                        }
                    }
                    Context applicationContext = CameraApp.sInstance;
                    Intent watermarkMigrateIntent = new Intent(applicationContext, WatermarkEditorService.class);
                    watermarkMigrateIntent.setAction("com.motorola.camera.service.action.MIGRATE");
                    applicationContext.startService(watermarkMigrateIntent);
                }
                break;
            case 14:
                super.run(stateKey, fsmContext, data);
                // Each handler is tested on its own, but both clear the same setting. After this
                // runs with either handler limited, handleBatteryStateChange posts no battery
                // toast until the setting is true again.
                if (FeatureLimiter.isHandlerLimited("BatterySaverHandler") && ((Boolean) SettingsManager.get(SettingsManager.BATTERY_FEATURE_LIMITED_SHOW_TOAST).mValue).booleanValue()) {
                    SettingsManager.set(SettingsManager.BATTERY_FEATURE_LIMITED_SHOW_TOAST, Boolean.FALSE);
                }
                if (FeatureLimiter.isHandlerLimited("BatteryHandler") && ((Boolean) SettingsManager.get(SettingsManager.BATTERY_FEATURE_LIMITED_SHOW_TOAST).mValue).booleanValue()) {
                    SettingsManager.set(SettingsManager.BATTERY_FEATURE_LIMITED_SHOW_TOAST, Boolean.FALSE);
                }
                break;
            case 15:
                super.run(stateKey, fsmContext, data);
                // Queues a resource-release callable on the panorama service's lazily created
                // instance, not released inline here.
                PanoramaService.LazyLoader.INSTANCE.addCallable(new PanoReleaseResourceCallable());
                break;
            case 16:
                synchronized (SceneModeManager.class) {
                    // Unlocks and refreshes the scene only if branch 0 locked it, under the same
                    // class lock. A second run finds the flag false and does nothing.
                    if (SceneModeManager.sSceneLockedForCapture) {
                        SceneModeManager.sSceneLockedForCapture = false;
                        SceneModeManager.updateCurrentScene(fsmContext);
                    }
                }
                break;
            case 17:
                BaseBundle sessionBundle2 = fsmContext.getBundle(FsmContext.BundleType.SESSION);
                // Finishing is requested only when the session is not closing through CLOSE_ENTER,
                // which defaults to false, and the activity is resumed. Otherwise neither bundle
                // is touched.
                if (!sessionBundle2.getBoolean("CLOSE_ENTER", false) && CameraApp.sInstance.mIsActivityOnResume) {
                    BaseBundle activityBundle = fsmContext.getBundle(FsmContext.BundleType.ACTIVITY);
                    activityBundle.putBoolean("FINISH_APP", true);
                    activityBundle.putString("error_message", CameraApp.sInstance.getString(R.string.dialog_camera_error_requested_by_another_process));
                }
                break;
            case 18:
                super.run(stateKey, fsmContext, data);
                SurfaceManager surfaceManager = fsmContext.mSurfaceManager;
                // data must be a SurfaceHolder; anything else throws ClassCastException. A holder
                // with an equal key replaces the earlier entry.
                SurfaceManager.SurfaceHolder holder = (SurfaceManager.SurfaceHolder) data;
                surfaceManager.surfaceMap.put(new SurfaceManager.SurfaceKey(holder.cameraId, holder.physicalCameraId, holder.surfaceType, holder.isHighRes),
                        new WeakReference<>(holder.surface));
                break;
            case 19:
                super.run(stateKey, fsmContext, data);
                ToastUIComponent.ToastFeatureBuilder builder2 = new ToastUIComponent.ToastFeatureBuilder(R.string.cinemagraph_shutter_tip);
                builder2.mAlignment = ToastUIComponent.Align.BOTTOM;
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder2.build());
                break;
            case 20:
                super.run(stateKey, fsmContext, data);
                // Stores data as the last error as-is, including null.
                fsmContext.mLastError = data;
                break;
            case 21:
                super.run(stateKey, fsmContext, data);
                // data must be a non-null Bundle. A missing SRC_MODE or MODE key is copied as 0.
                Bundle sourceBundle = (Bundle) data;
                BaseBundle modeBundle2 = fsmContext.getBundle(FsmContext.BundleType.MODE);
                modeBundle2.putInt("SRC_MODE", sourceBundle.getInt("SRC_MODE"));
                modeBundle2.putInt("MODE", sourceBundle.getInt("MODE"));
                break;
            case 22:
                super.run(stateKey, fsmContext, data);
                SurfaceManager surfaceManager2 = fsmContext.mSurfaceManager;
                Iterable requiredKeys = fsmContext.getModeSetup().onSurfaceKeysRequired();
                boolean allSurfacesAttached = true;
                // The loop still walks every key but stops looking them up after the first miss.
                // With no required keys at all, the result stays true and SURFACES_COMPLETE is
                // sent.
                for (Object requiredKey : requiredKeys) {
                    // once a surface is missing the remaining keys are no longer looked up
                    if (allSurfacesAttached) {
                        WeakReference reference = (WeakReference) surfaceManager2.surfaceMap.get(requiredKey);
                        allSurfacesAttached = reference != null && reference.get() != null;
                    }
                }
                if (allSurfacesAttached) {
                    // With KPI enabled, the surface-creation record ends and the session-creation
                    // record starts right before the trigger, so the two timings meet at this
                    // point.
                    if (Util.KPI) {
                        CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.CREATE_SURFACE);
                        CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.CREATE_SESSION);
                    }
                    fsmContext.sendTrigger(new Trigger(Trigger.Event.SURFACES_COMPLETE));
                }
                break;
            default:
                super.run(stateKey, fsmContext, data);
                // Converts the current orientation to a sensor-relative value, depending on
                // whether the CLI display is in use, and passes it to Mcf through a fresh
                // McfParameters that sets only the orientation.
                int orientation = Util.correctOrientationRelativeToSensor(fsmContext.isCliDisplay());
                McfParameters params = new McfParameters();
                params.setOrientation(orientation);
                Mcf.setEvents(params);
                break;
        }
    }

    /**
     * Posts a top-aligned toast that does not auto-hide, but only when the named handler is
     * limited and BATTERY_FEATURE_LIMITED_SHOW_TOAST is true. Branch 14 is what sets that setting
     * to false.
     */
    public static void handleBatteryStateChange(int toastRes, String handler) {
        if (FeatureLimiter.isHandlerLimited(handler) && ((Boolean) SettingsManager.get(SettingsManager.BATTERY_FEATURE_LIMITED_SHOW_TOAST).mValue).booleanValue()) {
            ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(toastRes);
            builder.mAutoHide = false;
            builder.mAlignment = ToastUIComponent.Align.TOP;
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
        }
    }

/**
 * Marker type with no members, used only as a parameter type to pick the review-result branch (7).
 * Being abstract, it can be passed only as a subclass instance or null.
 */
public static abstract class ReviewResultToken {
}

public static abstract class ThermalStopToastToken {
}

public static abstract class MaxDurationToastToken {
}

public static abstract class VideoAutoStartToken {
}

public static abstract class ThermalNoRecordToastToken {
}
}
