/*
 * Routes environment-info bundles from the camera's env-info state machine to one consumer, picked
 * by an integer kind fixed at construction together with the target object. onUpdate casts the
 * target to the class that kind expects and reads only the bundle keys that consumer uses. Each
 * key is guarded by containsKey, so a missing key leaves the consumer's earlier value in place.
 * Consumers range from image-quality and KPI bookkeeping to info-panel LiveDatas, pro-mode
 * readouts, and lux-driven toasts, prompts and flash switching. UI changes go through
 * runOnUiThread or LiveData.postValue, not direct view calls.
 */
package com.motorola.camera;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

import com.motorola.camera.cli.content.CliContentManager;
import com.motorola.camera.fsm.camera.subfsms.EnvInfoStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.VideoNvPromptComponent;
import com.motorola.camera.ui.controls_2020.VstabIhcLuxToastComponent;
import com.motorola.camera.ui.controls_2020.LuxThresholdUpdate;
import com.motorola.camera.ui.controls_2020.appinfo.CoreModule;
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarViewModel;
import com.motorola.camera.ui.controls_2020.probar.ProModeBarComponent;
import com.motorola.camera.ui.controls_2020.sliderbar.MotionCaptureComponent;
import com.motorola.camera.ui.controls_2020.superslowmotion.SuperSlowMotionComponent;
import com.motorola.camera.ui.uicomponents.PhotoBoothComponent;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.ui.widgets.gl.FadeOutRunnable;
import com.motorola.camera.ui.widgets.gl.FrontDisplayFlash;
import com.motorola.camera.ui.widgets.gl.textures.FrontDisplayFlashTexture;
import com.motorola.camera3.R;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.math.MathKt;
import kotlin.reflect.KProperty;

/**
 * One instance serves one consumer; a kind of 0 to 10 picks a named branch of onUpdate, and any
 * other value falls to the FrontDisplayFlash branch.
 */
public final class EnvInfoListenerDispatch implements
        EnvInfoStateMachine.EnvInfoListener {
    /**
     * Branch selector read on every update; it never changes after construction.
     */
    public final int kind;
    /**
     * Kept as Object and cast on each update, so kind and target must agree or the cast throws
     * ClassCastException.
     */
    public final Object target;

    /**
     * The target comes first and the kind second, the reverse of the field order.
     */
    public EnvInfoListenerDispatch(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onUpdate(Bundle bundle) {
        int i = this.kind;
        Float adrcGain = null;
        boolean isLowLight = true;
        switch (i) {
            case 0:
                IqConfigManager iqConfigManager = (IqConfigManager) this.target;

                // All stores, including the exposure-table tracker update, happen under this
                // mutex, so a reader holding it sees lux, lux index, exposure and ISO taken from
                // the same bundle.
                synchronized (iqConfigManager.mEnvironmentInfoMutex) {
                    if (bundle.containsKey(CustomKeyHelper.LUX_STANDARD_KEY.mName)) {
                        iqConfigManager.mLastLux = bundle.getFloat(
                                CustomKeyHelper.LUX_STANDARD_KEY.mName);
                    }
                    if (bundle.containsKey(CustomKeyHelper.LUX_IDX_KEY.mName)) {
                        iqConfigManager.mLastLuxIdx = bundle.getFloat(
                                CustomKeyHelper.LUX_IDX_KEY.mName);
                    }
                    if (bundle.containsKey(CaptureResult.SENSOR_EXPOSURE_TIME.getName())) {
                        // The sensor reports nanoseconds; dividing by 1,000,000 stores
                        // milliseconds, e.g. 33,333,333 ns becomes 33.33 ms.
                        iqConfigManager.mLastExposureTime = bundle.getLong(
                                CaptureResult.SENSOR_EXPOSURE_TIME.getName()) / 1000000.0f;
                    }
                    // Both keys are needed because effective ISO is sensitivity scaled by the
                    // post-RAW boost, where 100 means no boost: sensitivity 800 with boost 200
                    // gives 800 × 200 / 100 = 1600.
                    if (bundle.containsKey(CaptureResult.SENSOR_SENSITIVITY.getName())
                            && bundle.containsKey(
                            CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST.getName())) {
                        iqConfigManager.mLastIso = bundle.getInt(
                                CaptureResult.SENSOR_SENSITIVITY.getName())
                                * bundle.getInt(
                                CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST.getName())
                                / 100.0f;
                    }
                    // The tracker gets the whole bundle, not just the four values above, and still
                    // inside the lock.
                    iqConfigManager.mExposureTableTracker.updateEnvironmentInfo(bundle);
                }
                return;

            case 1:
                // Values are stored raw: exposure stays in nanoseconds here, unlike case 0. The
                // CaptureRequest keys share their name strings with the CaptureResult keys of the
                // same tag, so these look up the same entries as the other cases.
                CameraKpiPreviewSnapshotHandler preview = (CameraKpiPreviewSnapshotHandler) this.target;
                if (bundle.containsKey(CustomKeyHelper.LUX_STANDARD_KEY.mName)) {
                    preview.lastLux = bundle.getFloat(
                            CustomKeyHelper.LUX_STANDARD_KEY.mName);
                }
                if (bundle.containsKey(CaptureRequest.SENSOR_EXPOSURE_TIME.getName())) {
                    preview.exposure = bundle.getLong(
                            CaptureRequest.SENSOR_EXPOSURE_TIME.getName());
                }
                if (bundle.containsKey(CaptureRequest.SENSOR_SENSITIVITY.getName())) {
                    preview.iso = bundle.getInt(
                            CaptureRequest.SENSOR_SENSITIVITY.getName());
                }
                if (bundle.containsKey(CaptureRequest.LENS_APERTURE.getName())) {
                    preview.aperture = bundle.getFloat(
                            CaptureRequest.LENS_APERTURE.getName());
                }
                return;

            case 2:
                CliContentManager cliContentManager = (CliContentManager) this.target;
                // Nothing happens unless dual-screen animation is enabled for this display and the
                // bundle carries lux.
                if (SettingsHelper.isDualScreenAnimationEnabled(cliContentManager.isCliDisplay)
                        && bundle.containsKey(CustomKeyHelper.LUX_STANDARD_KEY.mName)) {
                    float lux = bundle.getFloat(
                            CustomKeyHelper.LUX_STANDARD_KEY.mName);
                    // The lux is recorded and checked under the status lock. The cartoon content
                    // closes only when a face is detected, lux is below 3 and the animation is
                    // visible: 2.5 lux closes it, 3.0 does not.
                    synchronized (cliContentManager.contentStatus) {
                        CliContentManager.Status status = cliContentManager.contentStatus;
                        status.setLuxValue(lux);
                        if (status.getFaceDetected() && lux < 3.0f && status.isAnimationVisible()) {
                            cliContentManager.closeCameraCartoonContent();
                        }
                    }
                }
                return;

            case 3:
                VideoNvPromptComponent videoNvPromptComponent = (VideoNvPromptComponent) this.target;
                ArrayList list = VideoNvPromptComponent.INFLATION_STATES;
                if (bundle.containsKey(CustomKeyHelper.LUX_STANDARD_KEY.mName)) {
                    // Lux is stored on the component before the UI task runs. The night-vision
                    // setting is read here and captured by the lambda, so the UI check uses the
                    // setting as it was when this bundle arrived.
                    videoNvPromptComponent.lux =
                            bundle.getFloat(CustomKeyHelper.LUX_STANDARD_KEY.mName);
                    boolean isVideoNightVisionOn = SettingsHelper.isVideoNightVisionOn();
                    videoNvPromptComponent.runOnUiThread(
                            () -> updateNvPrompt(videoNvPromptComponent,
                                    isVideoNightVisionOn));
                }
                return;

            case 4:
                VstabIhcLuxToastComponent vstabIhcLuxToastComponent = (VstabIhcLuxToastComponent) this.target;
                ArrayList list2 = VstabIhcLuxToastComponent.INFLATION_STATES;
                // Only in vstab IHC video mode. Whether the toast shows or hides is left to
                // tryToggleToast, given a LuxThresholdUpdate built from the component and this
                // lux.
                if (SettingsHelper.isVstabIhcVideoMode()) {
                    if (bundle.containsKey(CustomKeyHelper.LUX_STANDARD_KEY.mName)) {
                        float lux = bundle.getFloat(CustomKeyHelper.LUX_STANDARD_KEY.mName);
                        vstabIhcLuxToastComponent.tryToggleToast(
                                new LuxThresholdUpdate(
                                        vstabIhcLuxToastComponent, lux));
                    }
                }
                return;

            case 5:
                CoreModule coreModule = (CoreModule) this.target;
                List list3 = CoreModule.LISTENED_NOTIFIERS;
                if (bundle.containsKey(CustomKeyHelper.MASTER_SENSOR_NAME.mName)) {
                    // The master sensor name is posted as-is, not through postText.
                    coreModule.liveDatas.activeSensor.postValue(bundle.getString(
                            CustomKeyHelper.MASTER_SENSOR_NAME.mName));
                }
                // adrcGain is posted on every update: null when the key is absent, so observers
                // see the gain cleared rather than a stale one.
                MutableLiveData mutableLiveData = coreModule.liveDatas.adrcGain;
                if (bundle.containsKey(CustomKeyHelper.ADRC_GAIN_KEY.mName)) {
                    adrcGain = Float.valueOf(bundle.getFloat(CustomKeyHelper.ADRC_GAIN_KEY.mName));
                }
                mutableLiveData.postValue(adrcGain);
                if (bundle.containsKey(CaptureResult.LENS_APERTURE.getName())) {
                    // postText turns the number into its string form, e.g. aperture 1.8f becomes
                    // "1.8".
                    postText(coreModule.liveDatas.aperture, bundle.getFloat(
                            CaptureResult.LENS_APERTURE.getName()));
                }
                if (bundle.containsKey(CustomKeyHelper.AWB_CCT_KEY.mName)) {
                    postText(coreModule.liveDatas.awbCct, bundle.getInt(
                            CustomKeyHelper.AWB_CCT_KEY.mName));
                }
                if (bundle.containsKey(
                        CaptureResult.STATISTICS_SCENE_FLICKER.getName())) {
                    coreModule.liveDatas.sceneFlicker.postValue(bundle.getInt(
                            CaptureResult.STATISTICS_SCENE_FLICKER.getName()));
                }
                if (bundle.containsKey(CustomKeyHelper.AWB_DECISION_KEY.mName)) {
                    postText(coreModule.liveDatas.awbDecision, bundle.getInt(
                            CustomKeyHelper.AWB_DECISION_KEY.mName));
                }
                if (bundle.containsKey(CaptureResult.SENSOR_EXPOSURE_TIME.getName())) {
                    // Exposure is posted in nanoseconds, unconverted, e.g. "33333333".
                    postText(coreModule.liveDatas.exposureTime, bundle.getLong(
                            CaptureResult.SENSOR_EXPOSURE_TIME.getName()));
                }
                if (bundle.containsKey(CaptureResult.LENS_FOCUS_DISTANCE.getName())) {
                    postText(coreModule.liveDatas.focusDistance, bundle.getFloat(
                            CaptureResult.LENS_FOCUS_DISTANCE.getName()));
                }
                // With the boost key, ISO is scaled and rounded: 400 × 150 / 100 = 600.0 posts
                // "600". Without it, the raw sensitivity is posted.
                if (bundle.containsKey(CaptureResult.SENSOR_SENSITIVITY.getName())
                        && bundle.containsKey(
                        CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST.getName())) {
                    postText(coreModule.liveDatas.isoGain, MathKt.roundToInt(bundle.getInt(
                            CaptureResult.SENSOR_SENSITIVITY.getName())
                            * bundle.getInt(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST.getName())
                            / 100.0f));
                } else if (bundle.containsKey(CaptureResult.SENSOR_SENSITIVITY.getName())) {
                    postText(coreModule.liveDatas.isoGain, bundle.getInt(
                            CaptureResult.SENSOR_SENSITIVITY.getName()));
                }
                if (bundle.containsKey(CustomKeyHelper.LUX_IDX_KEY.mName)) {
                    postText(coreModule.liveDatas.luxIdx, bundle.getFloat(
                            CustomKeyHelper.LUX_IDX_KEY.mName));
                }
                // Prefer the alternate MCF light value when it is positive
                float lightLux = 0.0f;
                // Outside MCF-capable mode and camera combinations, lightLux stays 0, so "0.0" is
                // posted on every update.
                if (SettingsHelper.isMcfSupportedByCurrentMode()
                        && SettingsHelper.isMcfSupportedByCurrentCamera()) {
                    float lightValueAlt = Mcf.mLight_value_alt;
                    lightLux = lightValueAlt > 0.0f ? lightValueAlt : Mcf.mLight_value;
                }
                postText(coreModule.liveDatas.lightLuxValue, Float.valueOf(lightLux));
                if (bundle.containsKey(CustomKeyHelper.LUX_STANDARD_KEY.mName)) {
                    postText(coreModule.liveDatas.lux, bundle.getFloat(
                            CustomKeyHelper.LUX_STANDARD_KEY.mName));
                }
                if (bundle.containsKey(CustomKeyHelper.LENS_POSITION_KEY.mName)) {
                    postText(coreModule.liveDatas.lensPosition, bundle.getInt(
                            CustomKeyHelper.LENS_POSITION_KEY.mName));
                }
                // The posted time is the wall-clock moment this bundle was handled; the sensor
                // timestamp only triggers the post and its value is not read.
                if (bundle.containsKey(CaptureResult.SENSOR_TIMESTAMP.getName())) {
                    postText(coreModule.liveDatas.previewFrameTime, Instant.now().toEpochMilli());
                }
                if (bundle.containsKey(CaptureResult.CONTROL_AE_ANTIBANDING_MODE.getName())) {
                    postText(coreModule.liveDatas.antiBandingState, bundle.getInt(
                            CaptureResult.CONTROL_AE_ANTIBANDING_MODE.getName()));
                }
                // Real gain needs all three keys: sensitivity × ISO-100 gain × 0.01 × boost ×
                // 0.01. For example 800 × 1.5 × 0.01 = 12.0, then 12.0 × 100 × 0.01 = 12.0. Unlike
                // the other fields, it is posted as a Float, not as text.
                if (bundle.containsKey(CaptureResult.SENSOR_SENSITIVITY.getName())
                        && bundle.containsKey(CustomKeyHelper.ISO100_GAIN_KEY.mName)
                        && bundle.containsKey(
                        CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST.getName())) {
                    MutableLiveData liveData = coreModule.liveDatas.realGain;
                    float f2 = bundle.getInt(CaptureResult.SENSOR_SENSITIVITY.getName()) * bundle.getFloat(
                            CustomKeyHelper.ISO100_GAIN_KEY.mName) * 0.01f;
                    liveData.postValue(Float.valueOf(f2 * bundle.getInt(
                            CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST.getName()) * 0.01f));
                }
                if (bundle.containsKey(CustomKeyHelper.THERMAL_LEVEL_KEY.mName)) {
                    postText(coreModule.liveDatas.thermal, bundle.getInt(
                            CustomKeyHelper.THERMAL_LEVEL_KEY.mName));
                }
                if (bundle.containsKey(CustomKeyHelper.VIDEO_HDR_STATE_KEY.mName)) {
                    postText(coreModule.liveDatas.videoHdrState, bundle.getInt(
                            CustomKeyHelper.VIDEO_HDR_STATE_KEY.mName));
                }
                return;

            case 6:
                ControlBarViewModel controlBarViewModel = (ControlBarViewModel) this.target;
                List list5 = ControlBarViewModel.ON_VALUE_ALLOWED_SETTINGS;
                // Only for the auto night-vision scene with lux present.
                if (SceneModeManager.getCurrentScene().isAutoNV() && bundle.containsKey(
                        CustomKeyHelper.LUX_STANDARD_KEY.mName)) {
                    float lux = bundle.getFloat(CustomKeyHelper.LUX_STANDARD_KEY.mName);
                    float luxThreshold = controlBarViewModel.mLuxThreshold;
                    HashMap<String, Boolean> hashMap = controlBarViewModel.autoSetting;
                    // mKeepHideByLux makes updateItems run only on transitions. With threshold 10,
                    // lux 12 hides the item and sets the flag, 11 changes nothing, and 9 shows it
                    // again and clears the flag.
                    if (lux > luxThreshold && !controlBarViewModel.mKeepHideByLux) {
                        String name = SettingsManager.AUTO_NIGHT_VISION.mName;
                        hashMap.put(name, Boolean.FALSE);
                        controlBarViewModel.updateItems();
                        controlBarViewModel.mKeepHideByLux = true;
                    } else if (lux <= luxThreshold && controlBarViewModel.mKeepHideByLux) {
                        String name2 = SettingsManager.AUTO_NIGHT_VISION.mName;
                        hashMap.put(name2, Boolean.TRUE);
                        controlBarViewModel.updateItems();
                        controlBarViewModel.mKeepHideByLux = false;
                    }

                    // With post-processing support, the low-light flag is rewritten on every
                    // update: true when lux is at or below the feature value (5 is passed as the
                    // fallback). Lux 4 gives true, lux 6 gives false.
                    if (SettingsHelper.isPostProcSupported()) {
                        int llAniLux = ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(
                                AppFeatures.Feature.NIGHT_VISION_LL_ANI_LUX, Integer.valueOf(5))).intValue();
                        if (!(lux <= llAniLux)) {
                            isLowLight = false;
                        }
                        SettingsManager.set(SettingsManager.AUTO_NIGHT_VISION_LL_LIT, Boolean.valueOf(isLowLight));
                    }
                }
                return;

            case 7:
                ProModeBarComponent proModeBarComponent = (ProModeBarComponent) this.target;
                ArrayList supportedSettings = ProModeBarComponent.mSupportedSettings;

                // mLastExposureTime keeps the raw nanoseconds, so snapping and shutter conversion
                // run only when the reported exposure changes.
                if (bundle.containsKey(CaptureResult.SENSOR_EXPOSURE_TIME.getName())) {
                    long exposureTime = bundle.getLong(CaptureResult.SENSOR_EXPOSURE_TIME.getName());
                    if (proModeBarComponent.mLastExposureTime != exposureTime) {
                        proModeBarComponent.mLastExposureTime = exposureTime;

                        CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                        Setting exposureSetting = SettingsManager.get(SettingsManager.EXPOSURE_TIME);
                        List<Long> exposureList = exposureSetting.getAllowedSupportedValues(currentCameraType);

                        // Snap the reported exposure to the nearest allowed value
                        long matchedExposure = 0L;
                        int listSize = exposureList.size();
                        // An inner entry matches when the exposure lies between its midpoints with
                        // both neighbours; the last entry is taken once reached. With allowed
                        // values 1, 2, 4 and 8 ms (in ns), 3.5 ms fails index 1 (1.5–3 ms) and
                        // matches index 2 (3–6 ms), giving 4 ms.
                        for (int index = 1; index < listSize; index++) {
                            if (index == exposureList.size() - 1) {
                                matchedExposure = ((Number) exposureList.get(index)).longValue();
                                break;
                            }
                            long leftBound = (((Number) exposureList.get(index - 1)).longValue() + ((Number) exposureList.get(index)).longValue()) / 2;
                            long rightBound = (((Number) exposureList.get(index + 1)).longValue() + ((Number) exposureList.get(index)).longValue()) / 2;
                            if (leftBound <= exposureTime && exposureTime < rightBound) {
                                matchedExposure = ((Number) exposureList.get(index)).longValue();
                                break;
                            }
                        }

                        // Converts to the reciprocal of seconds: 4,000,000 ns is 0.004 s, giving
                        // 250, i.e. a 1/250 s shutter.
                        long shutterSpeedValue = MathKt.roundToLong(1.0f / (matchedExposure / 1_000_000_000.0f));
                        if (proModeBarComponent.mExposureTime != shutterSpeedValue) {
                            proModeBarComponent.mExposureTime = shutterSpeedValue;
                        }
                    }
                }

                if (bundle.containsKey(CaptureResult.SENSOR_SENSITIVITY.getName())
                        && bundle.containsKey(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST.getName())) {
                    int sensitivity = bundle.getInt(CaptureResult.SENSOR_SENSITIVITY.getName());
                    int boost = bundle.getInt(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST.getName());
                    // From ISO 1600 upward the boost is added, not multiplied: 1600 with boost 100
                    // becomes 1700. Below 1600 the boost is ignored.
                    if (sensitivity >= 1600) {
                        sensitivity += boost;
                    }

                    CameraType currentCameraType2 = SettingsManager.getCurrentCameraType();
                    Setting isoSetting = SettingsManager.get(SettingsManager.ISO);
                    List<Integer> isoList = isoSetting.getAllowedSupportedValues(currentCameraType2);

                    // Snap the reported ISO to the nearest allowed value
                    int matchedIso = 0;
                    int isoListSize = isoList.size();
                    // Same midpoint snapping as exposure: with allowed ISOs 100, 200, 400, 800,
                    // 1600 and 3200, the value 1700 matches index 4, whose range is 1200–2400,
                    // giving 1600.
                    for (int index = 1; index < isoListSize; index++) {
                        if (index == isoList.size() - 1) {
                            matchedIso = ((Number) isoList.get(index)).intValue();
                            break;
                        }
                        int leftIso = (((Number) isoList.get(index - 1)).intValue() + ((Number) isoList.get(index)).intValue()) / 2;
                        int rightIso = (((Number) isoList.get(index + 1)).intValue() + ((Number) isoList.get(index)).intValue()) / 2;
                        if (leftIso <= sensitivity && sensitivity < rightIso) {
                            matchedIso = ((Number) isoList.get(index)).intValue();
                            break;
                        }
                    }
                    if (proModeBarComponent.mISO != matchedIso) {
                        proModeBarComponent.mISO = matchedIso;
                    }
                }

                // White balance is stored as the raw colour temperature from the bundle, with no
                // snapping.
                if (bundle.containsKey(CustomKeyHelper.AWB_CCT_KEY.mName)) {
                    int awbLevel = bundle.getInt(CustomKeyHelper.AWB_CCT_KEY.mName);
                    if (proModeBarComponent.mAWB != awbLevel) {
                        proModeBarComponent.mAWB = awbLevel;
                    }
                }

                // Posted after every bundle, whichever keys it carried; 2 is passed through to
                // FadeOutRunnable unchanged.
                proModeBarComponent.runOnUiThread(new FadeOutRunnable(proModeBarComponent, 2));
                return;

            case 8:
                MotionCaptureComponent motionCaptureComponent = (MotionCaptureComponent) this.target;
                ArrayList list4 = MotionCaptureComponent.INFLATION_STATES;
                // Acts only when motion capture is enabled and lux is present; the lux limit comes
                // from the MOTION_CAPTURE feature, with 20 passed as the fallback.
                if (SettingsHelper.isEnableMotionCapture()
                        && bundle.containsKey(CustomKeyHelper.LUX_STANDARD_KEY.mName)) {
                    float lux = bundle.getFloat(CustomKeyHelper.LUX_STANDARD_KEY.mName);
                    Integer num = (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(
                            AppFeatures.Feature.MOTION_CAPTURE, 20);
                    if (lux <= (num != null ? Float.valueOf(num.intValue()) : null).floatValue()) {
                        // elapsedRealtime is monotonic, so the 5000 ms gap since the
                        // action-shot-on time is unaffected by clock changes. Within that gap a
                        // low-light reading does nothing.
                        if (SystemClock.elapsedRealtime() - motionCaptureComponent.mActionShotOnTime > 5000) {
                            // The "on" toast is dismissed first so the low-light toast does not
                            // stack on it.
                            if (motionCaptureComponent.mShowActionShotOn) {
                                Notifier.sNotifier.notify(Notifier.TYPE.DISMISS_TOAST,
                                        new ToastUIComponent.ToastFeatureBuilder(R.string.toast_motion_capture_on).build());
                                motionCaptureComponent.mShowActionShotOn = false;
                            }
                            Notifier.TYPE type = Notifier.TYPE.SHOW_TOAST;
                            ToastUIComponent.ToastFeatureBuilder toastUIComponent$ToastFeatureBuilder =
                                    new ToastUIComponent.ToastFeatureBuilder(
                                            (int) R.string.toast_motion_capture);
                            toastUIComponent$ToastFeatureBuilder.mAlignment =
                                    ToastUIComponent.Align.TOP;
                            toastUIComponent$ToastFeatureBuilder.mAutoHide = true;
                            // Integer.MAX_VALUE as the duration, with auto-hide set, keeps the
                            // toast up until it is dismissed below.
                            toastUIComponent$ToastFeatureBuilder.duration(2147483647);
                            ToastUIComponent.ToastFeature build =
                                    toastUIComponent$ToastFeatureBuilder.build();
                            Notifier.sNotifier.notify(type, build);
                            motionCaptureComponent.mShowLowLight = true;
                        }
                    } else if (motionCaptureComponent.mShowLowLight) {
                        Notifier.sNotifier.notify(Notifier.TYPE.DISMISS_TOAST,
                                new ToastUIComponent.ToastFeatureBuilder(R.string.toast_motion_capture).build());
                        motionCaptureComponent.mShowLowLight = false;
                        return;
                    }
                    return;
                }
                return;

            case 9:
                SuperSlowMotionComponent superSlowMotionComponent = (SuperSlowMotionComponent) this.target;
                SuperSlowMotionComponent.Companion companion = SuperSlowMotionComponent.Companion;
                if (SettingsHelper.isSuperSlowMotionAllowed()
                        && bundle.containsKey(CustomKeyHelper.LUX_STANDARD_KEY.mName)) {
                    float lux = bundle.getFloat(CustomKeyHelper.LUX_STANDARD_KEY.mName);
                    // The threshold comes from the device config; shouldKeepHiddenByLux makes the
                    // show and hide animations run only on transitions.
                    float threshold = JsonConfig.mDeviceConfigHolder.mSuperSlowMotionLowLightThreshold;
                    if (lux < threshold && superSlowMotionComponent.shouldKeepHiddenByLux) {
                        superSlowMotionComponent.shouldKeepHiddenByLux = false;
                        // Lux no longer hides the control, but shouldKeepHidden may still do so
                        // for other reasons, in which case it is not shown.
                        if (superSlowMotionComponent.shouldKeepHidden()) {
                            return;
                        }
                        superSlowMotionComponent.runOnUiThread(
                                superSlowMotionComponent::animateShow);
                        return;
                    } else if (lux >= threshold && !superSlowMotionComponent.shouldKeepHiddenByLux) {
                        superSlowMotionComponent.runOnUiThread(
                                superSlowMotionComponent::animateHide);
                        superSlowMotionComponent.shouldKeepHiddenByLux = true;
                        return;
                    } else {
                        return;
                    }
                }
                return;

            case 10:
                PhotoBoothComponent photoBoothComponent = (PhotoBoothComponent) this.target;
                List list6 = PhotoBoothComponent.INFLATION_STATES;
                if (SettingsHelper.isAutoDisplayFlash()
                        && bundle.containsKey(CustomKeyHelper.LUX_STANDARD_KEY.mName)) {
                    // Low lux means 20 or below: 20.0 gives true, 20.1 gives false.
                    if (!(bundle.getFloat(CustomKeyHelper.LUX_STANDARD_KEY.mName) <= 20.0f)) {
                        isLowLight = false;
                    }
                    photoBoothComponent.isLowLux = isLowLight;
                }
                return;

            default:
                FrontDisplayFlash frontDisplayFlash = (FrontDisplayFlash) this.target;
                // Colour tracking by colour temperature needs a non-empty map and display flash
                // enabled for the SW_FLASH setting.
                if (bundle.containsKey(CustomKeyHelper.AWB_CCT_KEY.mName)
                        && frontDisplayFlash.mCctMap.size() > 0) {
                    if (SettingsHelper.isDisplayFlashEnabled(SettingsManager.get(SettingsManager.SW_FLASH))) {
                        int cct = bundle.getInt(CustomKeyHelper.AWB_CCT_KEY.mName);
                        // floorEntry takes the entry with the greatest key not above cct: with
                        // keys 3000 and 5000, 4200 maps to 3000's colour. The colour changes only
                        // if such an entry exists, cct moved more than 100 from mCct, and the
                        // mapped colour differs from the current one.
                        Map.Entry<Integer, Integer> floorEntry = frontDisplayFlash.mCctMap.floorEntry(cct);
                        if (!(floorEntry == null || Math.abs(frontDisplayFlash.mCct - cct) <= 100 || Objects.equals(floorEntry.getValue(), Integer.valueOf(frontDisplayFlash.mFlashColors[0])))) {
                            int[] flashColors = frontDisplayFlash.mFlashColors;
                            int intValue = floorEntry.getValue();
                            flashColors[0] = intValue;
                            int color = flashColors[0];
                            FrontDisplayFlashTexture frontDisplayFlashTexture = frontDisplayFlash.mDisplayTexture;
                            // The texture is recoloured only when it exists and no capture is
                            // running; mFlashColors[0] and mCct are updated either way.
                            if (!(frontDisplayFlashTexture == null || frontDisplayFlash.mIsCapturing)) {
                                frontDisplayFlashTexture.setColor(color);
                            }
                            // mCct moves only when the colour changes, so drift of 100 or less
                            // from the last applied value never triggers an update.
                            frontDisplayFlash.mCct = cct;
                        }
                    }
                }
                // Auto-triggering needs auto display flash, lux monitoring and auto trigger all
                // on; an HDR value of 1 also skips it.
                if (!SettingsHelper.isAutoDisplayFlash()
                        || !frontDisplayFlash.mShouldMonitorLux
                        || !frontDisplayFlash.mEnableAutoTrigger) {
                    return;
                }
                if (1 == ((Integer) SettingsManager.get(SettingsManager.HDR).mValue).intValue()) {
                    return;
                }
                if (bundle.containsKey(CustomKeyHelper.LUX_STANDARD_KEY.mName)) {
                    float lux = bundle.getFloat(CustomKeyHelper.LUX_STANDARD_KEY.mName);
                    // Below mTurnOnLux, with the flash not yet set to fire, it is enabled at once.
                    // Turning off is delayed instead.
                    if (lux < frontDisplayFlash.mTurnOnLux && !((Boolean) SettingsManager.get(SettingsManager.AUTO_DISPLAY_FLASH_FIRE).mValue).booleanValue()) {
                        frontDisplayFlash.enableDisplayFlash(true);
                    }
                    // Above mTurnOffLux while firing, mDisabledRunnable is scheduled 3000 ms out.
                    // mEnableCountDownTimer keeps repeated bright bundles from queueing it more
                    // than once. Between the two lux limits nothing changes.
                    if (lux > frontDisplayFlash.mTurnOffLux && ((Boolean) SettingsManager.get(SettingsManager.AUTO_DISPLAY_FLASH_FIRE).mValue).booleanValue() && !frontDisplayFlash.mEnableCountDownTimer) {
                        frontDisplayFlash.mEnableCountDownTimer = true;
                        frontDisplayFlash.mHandler.postDelayed(frontDisplayFlash.mDisabledRunnable, 3000);
                    }
                }
                return;
        }
    }

    /**
     * Kind 3's prompt check on the UI thread, only while video is idle, night vision fits the
     * current settings and the control panel is closed. With night vision off, the enable
     * suggestion shows at or below showEnableLux and hides again above hideEnableLux; with it on,
     * the disable suggestion shows from showDisableLux, and once dismissed, again only from
     * nextDisableShowLux. Dismissed suggestions (flags cleared by the close button) stay hidden.
     */
    private static void updateNvPrompt(VideoNvPromptComponent component, boolean nightVisionOn) {
        // No prompt changes while recording, when night vision does not fit the current settings,
        // or while the control panel is open.
        if (!component.getVideoIdle() || !component.getVideoNvCompatible()
                || component.getControlPanelShowing()) {
            return;
        }
        float lux = component.lux;
        if (!nightVisionOn) {
            if (component.isEnableSuggestionNeeded() && lux <= component.getShowEnableLux()) {
                component.updateTextAndImage(1);
                component.updateVisible(true);
            } else if (lux > component.getHideEnableLux()) {
                component.updateVisible(false);
            }
        } else if ((component.isDisableSuggestionNeeded() && lux >= component.getShowDisableLux())
                || (component.isDisableAgainSuggestionNeeded() && !component.isDisableSuggestionNeeded()
                        && lux >= component.getNextDisableShowLux())) {
            // 1 and 2 select the enable and disable wording passed to the component.
            component.updateTextAndImage(2);
            component.updateVisible(true);
        } else if (lux < component.getShowDisableLux()) {
            component.updateVisible(false);
        }
    }

    /**
     * The LiveDatas shown by the info panel hold text, as CoreModule's own listener posts it: the
     * number is posted as its string form.
     */
    private static void postText(MutableLiveData<String> liveData, Object value) {
        // Each caller passes a boxed number, so the text is its plain string form, e.g. Long 250
        // becomes "250".
        liveData.postValue(String.valueOf(value));
    }
}
