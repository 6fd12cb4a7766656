/*
 * Reacts to feature-limit changes, such as thermal or battery limits, by adjusting whichever
 * camera object classId says the target is. classId 0 refreshes toast state and the screen
 * brightness bump on a Camera. 1 lets a Controller handle a high-thermal exit while recording, and
 * 2 cancels a long-exposure capture in ProCameraMode. Every other classId drives VideoMode: it
 * stops or blocks recording, sends thermal resolution updates, and disables or re-enables the 6K
 * and 8K resolutions.
 */
package com.motorola.camera;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.ProCameraMode;
import com.motorola.camera.fsm.camera.modes.VideoMode;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ScreenBrightnessHelper;

public final class CameraFeatureLimitListener implements FeatureLimiter.FeatureLimiterListener {
   public final int classId;
   /**
    * Its runtime type must match classId (0 Camera, 1 Controller, 2 ProCameraMode, otherwise
    * VideoMode), or the cast in onChange throws ClassCastException.
    */
   public final Object target;

   public CameraFeatureLimitListener(Object target, int classId) {
    this.classId = classId;
    this.target = target;
   }


    @Override // com.motorola.camera.limitfunctionality.FeatureLimiter.FeatureLimiterListener
    public final void onChange() {
        int i = this.classId;
        Object obj = this.target;
        switch(i) {
            case 0:
                Camera camera = (Camera) obj;
                SettingsHelper.handleAlwaysOnToastsStateChange();
                // The brightness bump is set up only when display flash is off, so that it does
                // not override the screen brightness display flash uses.
                if (!SettingsHelper.isDisplayFlashEnabled(SettingsManager.get(SettingsManager.SW_FLASH))) {
                    ScreenBrightnessHelper.setupBrightnessBump(camera.getWindow(), SettingsHelper.shouldSetupBrightnessBump());
                    return;
                }
                return;
            case 1:
                Controller controller = (Controller) obj;
                // All three conditions must hold: the SoftBank SKU, an active CAMERA_EXIT limit,
                // and video currently recording.
                if (Util.isSoftBankSKU() && FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.CAMERA_EXIT) && SettingsHelper.isVideoRecording((FsmContext) controller.mCameraFsm.mCameraFsm.mFsmContext)) {
                    controller.handleHighThermalFeatureLimit();
                    return;
                }
                return;
            case 2:
                ProCameraMode proCameraMode = (ProCameraMode) obj;
                if (FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.LONG_EXPOSURE_LIMITED)) {
                    proCameraMode.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE_CANCEL));
                    return;
                }
                return;
            default:
                VideoMode videoMode = (VideoMode) obj;
                if (FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.VIDEO_RECORD)) {
                    // A thermal limit on the SoftBank SKU while not recording sends
                    // HIGH_THERMAL_LEVEL; a battery limit stops the recorder instead. If neither
                    // handler is limited, no trigger is sent.
                    if (Util.isSoftBankSKU() && FeatureLimiter.isHandlerLimited("ThermalHandler") && !SettingsHelper.isVideoRecording(videoMode.mFsmContext)) {
                        videoMode.mFsmContext.sendTrigger(new Trigger(Trigger.Event.HIGH_THERMAL_LEVEL));
                    } else if (FeatureLimiter.isHandlerLimited("BatteryHandler")) {
                        videoMode.mFsmContext.sendTrigger(new Trigger(Trigger.Event.RECORDER_STOPPED));
                    }
                } else {
                    if (VideoHelper.isThermalRestricted(VideoHelper.getFormatForMode(SettingsHelper.getCurrentMode()))) {
                        // mVideoSizeLimited records the last state sent, so VIDEO_THERMAL_UPDATE
                        // fires only on a transition. For example, two restricted callbacks in a
                        // row send one update, and the first unrestricted callback after them
                        // sends the second.
                        if (!videoMode.mVideoSizeLimited) {
                            videoMode.mFsmContext.sendTrigger(new Trigger(Trigger.Event.VIDEO_THERMAL_UPDATE));
                            videoMode.mVideoSizeLimited = true;
                        }
                    } else if (videoMode.mVideoSizeLimited) {
                        videoMode.mFsmContext.sendTrigger(new Trigger(Trigger.Event.VIDEO_THERMAL_UPDATE));
                        videoMode.mVideoSizeLimited = false;
                    }
                }
                // Resolution limits are applied on every callback, whichever recording branch ran
                // above.
                if (FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.VIDEO_RESOLUTION)) {
                    SettingsManager.disableValues(SettingsManager.VIDEO_RESOLUTION, VideoFormat.UHD_6K_SIZES);
                    SettingsManager.disableValues(SettingsManager.VIDEO_RESOLUTION, VideoFormat.UHD_8K_SIZES);
                    // If the current mode's format is still thermally restricted, the resolution
                    // is forced down to UHD 4K so the selected value is not one of the sizes just
                    // disabled.
                    if (VideoHelper.isThermalRestricted(VideoHelper.getFormatForMode(SettingsHelper.getCurrentMode()))) {
                        SettingsManager.set(SettingsManager.VIDEO_RESOLUTION, VideoFormat.UHD_4K);
                        return;
                    }
                    return;
                }
                SettingsManager.enableValues(SettingsManager.VIDEO_RESOLUTION, VideoFormat.UHD_6K_SIZES);
                SettingsManager.enableValues(SettingsManager.VIDEO_RESOLUTION, VideoFormat.UHD_8K_SIZES);
                return;
        }
    }
}
