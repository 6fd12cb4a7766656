/*
 * Runs a set of independent checks each time the camera state machine enters idle, each able to
 * show a notice or start background work. Battery limits may show a persistent toast. When
 * Util.USER_SIGNED_BUILD is false, depth or segmentation mode on the main back camera is checked
 * against hardware revision and calibration versions until a session bundle flag records that the
 * check ran. A first-time sd card insertion may offer to switch storage, and enabled watermark or
 * timestamp overlays may start a migration service. IdleOnExitRunnable clears the battery toast
 * setting read here, and SdCardPromptClickListener handles a confirm on the storage prompt.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.limitfunctionality.BatteryHandler;
import com.motorola.camera.limitfunctionality.BatterySaverHandler;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.service.WatermarkEditorService;
import com.motorola.camera.service.WatermarkFileFilter;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.AlertPopup;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;

import java.util.List;
import java.util.Locale;

/**
 * Runs on entering the idle state.
 */
public final class IdleOnEntryRunnable extends CameraRunnable {

    /**
     * Session bundle key; once it is true, the depth and calibration check below is skipped on
     * later idle entries for as long as the session bundle keeps it.
     */
    private static final String DEPTH_PROMPT_CHECK = "DEPTH_PROMPT_CHECK";

    /**
     * Shows a battery notice toast for the named limiter handler only when FeatureLimiter reports
     * that handler as limited, the show-toast setting is still true and auto night vision is not
     * lit. The toast has auto-hide off, sits at the top and ignores visibility rules, so it stays
     * up. IdleOnExitRunnable turns the same setting off on exit, so one limited period normally
     * gives one toast.
     */
    public static void handleBatteryStateChange(final String handlerName, final int toastString) {
        if (FeatureLimiter.isHandlerLimited(handlerName)) {
            final boolean showBatteryLimitedToast = (boolean) SettingsManager.get(
                    SettingsManager.BATTERY_FEATURE_LIMITED_SHOW_TOAST).mValue;
            // Do not show the toast when auto night vision is lit.
            final boolean autoNvForPortraitsLit = (boolean) SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION_LIT).mValue;
            if (showBatteryLimitedToast && !autoNvForPortraitsLit) {
                ToastUIComponent.ToastFeatureBuilder builder =
                        new ToastUIComponent.ToastFeatureBuilder(toastString);
                builder.mAutoHide = false;
                builder.mAlignment = ToastUIComponent.Align.TOP;
                builder.mIgnoreVisibilityRules = true;
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
            }
        }
    }
    @Override
    public final void run(StateKey fromState, FsmContext fsmContext, Object event) {
        super.run(fromState, fsmContext, event);

        // Battery saver toast check
        handleBatteryStateChange(BatterySaverHandler.class.getSimpleName(), R.string.toast_battery_saver);

        // Battery 10% toast check
        handleBatteryStateChange(BatteryHandler.class.getSimpleName(), R.string.toast_battery_limited);

        // Show a depth hw rev/calibration warning toast, if required
        if (!Util.USER_SIGNED_BUILD && SettingsHelper.isMcfSupportedByCurrentMode() && !fsmContext.getBundle(
                FsmContext.BundleType.SESSION).getBoolean(DEPTH_PROMPT_CHECK)) {

            final CameraType currentCameraType = SettingsManager.getCurrentCameraType();
            final boolean isCliDisplay = fsmContext.isCliDisplay();
            // Only the main back camera is checked; for any other camera the flag is not set, so
            // the check runs again on the next idle entry.
            if (SettingsManager.getCurrentCameraType() == CameraType.BACK_MAIN) {

                // A hardware revision that cannot do depth ends the check here with its own toast,
                // and the calibration comparison is not attempted.
                if (!SettingsHelper.isDepthSupportedByHwRevision(currentCameraType, isCliDisplay)) {
                    // Depth mode is not supported due to hw revision constraints
                    Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, new ToastUIComponent.ToastFeatureBuilder(
                            R.string.depth_not_available_hw_rev).build());
                    // The flag is set here and after the calibration checks, but not when neither
                    // branch applies, so a later switch into depth or segmentation mode is still
                    // checked.
                    fsmContext.getBundle(FsmContext.BundleType.SESSION).putBoolean(DEPTH_PROMPT_CHECK, true);
                } else if (SettingsHelper.isDepthMode() || SettingsHelper.isSegmentationMode()) {

                    // Compute if depth mode can be supported
                    String mcfSensorName = SettingsManager.getMcfSensorName(currentCameraType,
                            isCliDisplay);
                    int[] minSupportedCaliVer = Mcf.getCapabilities(mcfSensorName, Mcf
                            .AVAILABLE_DUALCAM_DEPTH_RENDER_MIN_CALIBRATION_VER);
                    int[] currentCaliVer = Mcf.getCapabilities(mcfSensorName,
                            Mcf.AVAILABLE_DUALCAM_DEPTH_RENDER_CURRENT_CALIBRATION_VER);
                    // A capability that is null or empty counts as version 0. Example: a minimum
                    // of {3} and a current of {2} give 2 < 3, so depth is unsupported and the
                    // calibration toast shows; if both are missing, 0 < 0 is false and depth
                    // counts as supported.
                    int minCaliVer = minSupportedCaliVer != null && minSupportedCaliVer.length > 0 ? minSupportedCaliVer[0] :
                            0;
                    int curCaliVer = currentCaliVer != null && currentCaliVer.length > 0 ? currentCaliVer[0] : 0;

                    boolean isDepthModeSupported = true;
                    // Check if versions match
                    if (curCaliVer < minCaliVer) {
                        // Versions are logged in hex, so a required 26 prints as 0x1a.
                        Log.i(SettingsHelper.class.getSimpleName(), "Depth mode not supported due" +
                                " to calibration version. Required: 0x" + Integer.toHexString(minCaliVer)
                                + " Actual: 0x" + Integer.toHexString(curCaliVer));
                        isDepthModeSupported = false;
                    }
                    if (!isDepthModeSupported) {
                        // Depth mode is not supported due to calibration version
                        Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, new ToastUIComponent.ToastFeatureBuilder(
                                R.string.depth_not_available_cali_ver).build());
                    } else {
                        // Compute if depth mode depth render degrade conditions are met
                        String mcfSensorName2 = SettingsManager.getMcfSensorName(currentCameraType,
                                isCliDisplay);
                        // Second tier: a version at or above the minimum but below the recommended
                        // one only warns that depth will be degraded. Example: minimum 2,
                        // recommended 4 and current 3 pass the first test and fail this one.
                        int[] idealCaliVer = Mcf.getCapabilities(mcfSensorName2, Mcf
                                .AVAILABLE_DUALCAM_DEPTH_RENDER_RECOMMENDED_CALIBRATION_VER);
                        int[] currentCaliVer2 = Mcf.getCapabilities(mcfSensorName2,
                                Mcf.AVAILABLE_DUALCAM_DEPTH_RENDER_CURRENT_CALIBRATION_VER);
                        int idealCaliVer2 = idealCaliVer != null && idealCaliVer.length > 0 ? idealCaliVer[0] : 0;
                        int curCaliVer2 = currentCaliVer2 != null && currentCaliVer2.length > 0 ? currentCaliVer2[0] : 0;

                        boolean isRecommended = true;
                        // Check if versions match
                        if (curCaliVer2 < idealCaliVer2) {
                            Log.i(SettingsHelper.class.getSimpleName(), "Depth mode will be " +
                                    "degraded due to calibration version." + " Recommended: 0x" +
                                    Integer.toHexString(idealCaliVer2) + " Actual: 0x" + Integer.toHexString(curCaliVer2));
                            isRecommended = false;
                        }
                        if (!isRecommended) {
                            // Depth mode will be degraded
                            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, new ToastUIComponent
                                    .ToastFeatureBuilder(R.string.depth_warning_cali_ver).build());
                        }

                    }
                    // Set whether or not a toast was shown, so a passing calibration also stops
                    // further checks this session.
                    fsmContext.getBundle(FsmContext.BundleType.SESSION).putBoolean(DEPTH_PROMPT_CHECK, true);
                }
            }
        }

        // Only show sd card prompt once - if user has inserted sd card for the first time
        final boolean sdCardPromptToShow = (boolean) SettingsManager.get(
                SettingsManager.FIRST_TIME_SDCARD_INSERTED).mValue;
        // The first-time flag stays true until SdCardPromptClickListener clears it on confirm;
        // choosing Not now changes nothing, so the prompt can come back on a later idle entry.
        if (sdCardPromptToShow) {

            // Only show this prompt when sd card storage (2) is available and current storage is phone storage (1)
            Integer currentStorageValue = (Integer) SettingsManager.get(SettingsManager.STORAGE).mValue;
            List<Integer> availableStorageValues = SettingsManager.get(SettingsManager.STORAGE).getAllowedSupportedValues(SettingsManager.getCurrentCameraType());
            // Example: allowed values {1, 2} with current 1 prompt; allowed values {1}, or current
            // 2, do not.
            boolean shouldShowPrompt = availableStorageValues.contains(2) && currentStorageValue == 1;
            if (shouldShowPrompt) {
                // The popup is built and posted through the app's postRunnable rather than inline.
                // Inside the lambda, this is the IdleOnEntryRunnable, which the listener needs to
                // reach mFsmContext when it sends the storage trigger.
                CameraApp.sInstance.postRunnable(() -> {
                    // Offers the sd card; a yes switches storage through SdCardPromptClickListener.
                    AlertPopup.AlertPopupData data = new AlertPopup.AlertPopupData();
                    data.title = R.string.dialog_sdcard_available_title;
                    data.message = R.string.dialog_sdcard_available;
                    data.positiveButtonText = R.string.dialog_ok;
                    data.positiveCallback = new SdCardPromptClickListener(this);
                    data.negativeButtonText = R.string.dialog_not_now;
                    // Dismissing leaves both the storage setting and the first-time flag as they
                    // are.
                    data.negativeCallback = popup -> { };
                    Notifier.sNotifier.notify(Notifier.TYPE.SYSTEM_POPUP, data);
                });
            }
        }

        // Migrate the previous watermark to the new location if needed
        if (SettingsHelper.isWatermarkEnabled() || SettingsHelper.isTimestampEnabled()) {
            String[] fileList = null;
            // The file filter argument depends on layout direction, so right-to-left and
            // left-to-right layouts each look for their own watermark files.
            if (CameraApp.sInstance.isRtlLayout()) {
                fileList = WatermarkEditorService.getWatermarkFileFolder().list(
                        new WatermarkFileFilter(3));
            }
            if (!CameraApp.sInstance.isRtlLayout()) {
                fileList = WatermarkEditorService.getWatermarkFileFolder().list(
                        new WatermarkFileFilter(2));
            }
            // File.list returns null when the folder is not a directory or cannot be read, so a
            // missing folder counts the same as an empty one and forces migration.
            boolean needsMigration = fileList == null || fileList.length <= 0;
            if (!needsMigration) {
                SharedPreferences settings = WatermarkEditorService.getWatermarkPref();
                // The language tag stored with the watermark is compared case-insensitively with
                // the current default locale's tag; any difference also triggers migration.
                String watermarkLan = settings.getString("pref_key_locale_language", "");
                String currentLan = Locale.getDefault().toLanguageTag();
                needsMigration = !currentLan.equalsIgnoreCase(watermarkLan);
            }
            if (needsMigration) {
                // No watermark files found or the language changed, so start WatermarkEditorService
                Context applicationContext = CameraApp.sInstance;
                float ar = WatermarkEditorService.AREA_RATIO;
                Intent intent = new Intent(applicationContext, WatermarkEditorService.class);
                // The service is started from the application context with the MIGRATE action, so
                // it is not tied to any activity.
                intent.setAction("com.motorola.camera.service.action.MIGRATE");
                applicationContext.startService(intent);
            }
        }

    }
}
