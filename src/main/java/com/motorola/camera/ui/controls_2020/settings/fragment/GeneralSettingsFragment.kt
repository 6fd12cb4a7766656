/*
 * Builds the landing settings screen and resets it. When preferences are created, each mode
 * category is pruned of entries the device or current state cannot support. The surviving entries
 * are then styled by position and bound to their stored settings: int lists, resolution lists, int
 * switches and toggle switches. Pruning runs before styling, so first, middle and last backgrounds
 * count only what remains, and an emptied category is dropped. A confirmation dialog, rebuilt on
 * configuration change, drives resetSettingsToDefaults, which rewrites stored settings to their
 * defaults and then recreates the activity so this screen is rebuilt from the new values.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Size
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreferenceCompat
import androidx.preference.children
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.Notifier
import com.motorola.camera.PreviewSize
import com.motorola.camera.QuickLaunch
import com.motorola.camera.Util
import com.motorola.camera.VideoFormat
import com.motorola.camera.fsm.camera.modes.PhotoMode
import com.motorola.camera.fsm.camera.modes.getKey
import com.motorola.camera.instrumentreport.DeveloperMenu
import com.motorola.camera.launch.OnLaunchAction
import com.motorola.camera.service.WatermarkEditorService
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.PersistBehavior
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.DeviceProperties
import com.motorola.camera.shared.ai.model.McfMlModel
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera.ui.controls_2020.settings.model.IgnoreResetListModel
import com.motorola.camera.ui.controls_2020.settings.model.IntListModel
import com.motorola.camera.ui.controls_2020.settings.model.IntToggleListModel
import com.motorola.camera.ui.controls_2020.settings.model.ResolutionSelectedListModel
import com.motorola.camera.ui.controls_2020.settings.model.ToggleListModel
import com.motorola.camera.ui.controls_2020.settings.model.VideoFormatListModel
import com.motorola.camera.ui.controls_2020.settings.preferences.IntSettingListPreference
import com.motorola.camera.ui.controls_2020.settings.preferences.LocationSwitchComponent
import com.motorola.camera.ui.controls_2020.settings.preferences.ResolutionListPreference
import com.motorola.camera.ui.controls_2020.settings.preferences.generic.RoundedPreferenceDelegate
import com.motorola.camera.utility.ailens.AiLensAccessorHelper
import com.motorola.camera.utility.lens.LensApiHelper
import com.motorola.camera3.R

/**
 * This fragment is containing all of the setting items
 * and will be used in the landing scene of SettingsActivity
 *
 */
// ktlint-disable max-line-length
class GeneralSettingsFragment :
    BasePreferencesFragment(R.xml.settings_list_root_preferences) {
    /**
     * The dialog currently built, if any; kept so a new one can dismiss it first and so a
     * configuration change can tell whether it was on screen.
     */
    var resetDialog: AlertDialog? = null
    /**
     * Shared by both dialog buttons; only the positive button resets, and the negative button just
     * lets the dialog close.
     */
    val resetDialogClickListener =
        DialogInterface.OnClickListener { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // User press reset
                resetSettingsToDefaults()
                // Recreating after the reset makes onCreatePreferences run again against the
                // freshly written defaults; without it the screen would keep showing the old
                // values.
                recreateAfterReset()
            }
        }

    /**
     * Runs on fragment creation and again after every recreate, so every removal and binding below
     * is redone from the current settings.
     */
    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?,
    ) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // Without current camera characteristics no entry is pruned or bound, and the screen is
        // left as inflated from XML.
        if (SettingsManager.getCurrentCharacteristics() == null) {
            Log.w(TAG, "Skipping preference load")
            return
        }

        val tipsCategory =
            findPreference<PreferenceCategory>(
                getString(R.string.settings_list_tips_category_key),
            )
        val externalDisplayCategory =
            findPreference<PreferenceCategory>(
                getString(R.string.settings_list_external_display_category_key),
            )
        // Without the secondary display, both the tips and external display categories go; with
        // it, only the external display category depends on dual screen support.
        if (!SettingsHelper.hasCliDisplay()) {
            if (tipsCategory != null) {
                preferenceScreen.removePreference(
                    tipsCategory,
                )
            }
            if (externalDisplayCategory != null) {
                preferenceScreen.removePreference(
                    externalDisplayCategory,
                )
            }
        } else {
            if (!SettingsHelper.isDualScreenSupported(false)) {
                if (externalDisplayCategory != null) {
                    preferenceScreen.removePreference(
                        externalDisplayCategory,
                    )
                }
            }
        }

        // Each mode here names one preference category by its key; a mode whose category is not in
        // the inflated XML is skipped by the null check.
        val dualModes = CameraSessionHelper.DUAL_MODES
        for (cameraMode in dualModes) {
            val modesCategory =
                findPreference<PreferenceCategory>(
                    getString(cameraMode.getKey()),
                )
            if (modesCategory == null) {
                continue
            }
            // Only these switches are pruned here; every toggle model is still bound later from
            // the full ToggleListModel list.
            for (listModel in listOf(
                ToggleListModel.INSTANT_REVIEW,
                ToggleListModel.CAMERA_CARTOON,
                ToggleListModel.SHOT_OPTIMIZATION,
                ToggleListModel.HDR,
                ToggleListModel.AUTO_MACRO,
                ToggleListModel.LOW_LIGHT_SELFIE,
                ToggleListModel.AI_IMAGE_STABILIZATION,
                ToggleListModel.GOOGLE_LENS,
                ToggleListModel.VIDEO_AUTO_FPS,
                ToggleListModel.AUTO_FOCUS_TRACING,
                ToggleListModel.EFFICIENT_VIDEO,
                ToggleListModel.FRONT_MIRROR,
                ToggleListModel.SHUTTER_SOUND,
                ToggleListModel.KEEP_LAST_MODE,
                ToggleListModel.LOCATION,
            )) {
                val preference =
                    modesCategory.findPreference<SwitchPreferenceCompat>(
                        getString(listModel.key),
                    )
                if (preference != null) {
                    // A model with its own camera type is checked against that camera; otherwise
                    // the current camera decides.
                    val cameraType = listModel.cameraType ?: SettingsManager.getCurrentCameraType()
                    // Support needs both a setting that allows more than one value on that camera
                    // and a passing device check; a setting with a single allowed value is hidden
                    // even if the device check passes.
                    val isSupportAvailable =
                        SettingsHelper.isMultiValuesAllowed(
                            SettingsManager.get(listModel.setting),
                            cameraType,
                        ) && isSettingSupported(listModel.setting)

                    if (!isSupportAvailable) {
                        // For Google Lens, an unsupported result may just mean the asynchronous
                        // check has not finished. The callback, on the check's own thread, has the
                        // UI thread remove the preference, only if Lens still turns out to be unavailable.
                        if (listModel == ToggleListModel.GOOGLE_LENS) {
                            // Availability may only be known after the asynchronous check
                            val lensApiHelper = LensApiHelper.instance
                            lensApiHelper.checkGoogleLensAvailability(
                                object : LensApiHelper.StatusCheckCallback {
                                    override fun onStatusChecked() {
                                        if (!lensApiHelper.isGoogleLensAvailable) {
                                            // If the fragment has no activity by the time the
                                            // check returns, nothing is removed.
                                            activity?.runOnUiThread { removePreference(preference, modesCategory) }
                                        }
                                    }
                                },
                            )
                        } else {
                            // Any other unsupported switch is removed at once.
                            removePreference(preference, modesCategory)
                        }
                    }
                }
            }

            // Reset is not offered in service mode or in desktop mode.
            if (SettingsHelper.isServiceMode() || CameraApp.sInstance.mDesktopMode) {
                removePreference(
                    modesCategory.findPreference(
                        getString(R.string.settings_list_about_reset_key),
                    ),
                    modesCategory,
                )
            }
            // The watermark entry needs device support and is also hidden in the sample build.
            if (!SettingsHelper.isWatermarkSupported() || Util.isSampleApk()) {
                removePreference(
                    modesCategory.findPreference(
                        getString(R.string.settings_list_photos_watermark_key),
                    ),
                    modesCategory,
                )
            }

            if (!SettingsHelper.isVideoDvSupported(false)) {
                removePreference(
                    modesCategory.findPreference(
                        getString(R.string.settings_list_videos_video_dv_key),
                    ),
                    modesCategory,
                )
            }

            // The debug entry appears only while the developer menu is enabled.
            if (!DeveloperMenu.isMenuEnabled()) {
                removePreference(
                    modesCategory.findPreference(
                        getString(R.string.settings_list_about_debug_key),
                    ),
                    modesCategory,
                )
            }

            // Hide quick capture options if no camera facing is supported
            if (!QuickLaunch.supports(
                    CameraApp.sInstance,
                    1,
                ) &&
                !QuickLaunch.supports(
                    CameraApp.sInstance,
                    2,
                )
            ) {
                // Quick capture stays if either of the two checks passes; it is removed only when
                // both fail.
                removePreference(
                    modesCategory.findPreference(
                        getString(R.string.settings_list_photos_quick_capture_key),
                    ),
                    modesCategory,
                )
            }

            // Desktop mode hides video stabilization as well as reset.
            if (CameraApp.sInstance.mDesktopMode) {
                removePreference(
                    modesCategory.findPreference(
                        getString(R.string.settings_list_videos_video_stabilization_key),
                    ),
                    modesCategory,
                )
            }

            // The storage choice is removed only when the build characteristics contain nosdcard
            // and the storage setting does not allow the value 2 for the current camera.
            val boardName = DeviceProperties.DEV_PROP_STR.BUILD_CHARACTERISTICS.string
            if (!TextUtils.isEmpty(boardName) && boardName.contains("nosdcard")) {
                if (!SettingsManager.get(SettingsManager.STORAGE)
                        .getAllowedSupportedValues(SettingsManager.getCurrentCameraType())
                        .contains(2)
                ) {
                    removePreference(
                        modesCategory.findPreference(
                            getString(R.string.settings_list_storage_key),
                        ),
                        modesCategory,
                    )
                }
            }

            // Hide unsupported IntSettingListPreferences
            for (listModel in IntListModel.values()) {
                // The preference may be null; removePreference ignores null, so a model with no
                // entry in this category changes nothing.
                val preference =
                    modesCategory.findPreference<IntSettingListPreference>(
                        getString(listModel.key),
                    )

                // Same rule as for the switches, except that the model's camera type comes from a
                // lambda evaluated here, falling back to the current camera.
                val cameraType =
                    listModel.getCameraType?.invoke() ?: SettingsManager.getCurrentCameraType()
                val isSupportAvailable =
                    SettingsHelper.isMultiValuesAllowed(
                        SettingsManager.get(listModel.setting),
                        cameraType,
                    ) && isSettingSupported(listModel.setting)

                if (!isSupportAvailable) {
                    removePreference(preference, modesCategory)
                }
            }

            // Hide rear resolution options if not supported
            if (!SettingsHelper.isLimitedRearSingleBokehMode()) {
                if (SettingsHelper.hasSecondaryPhotoSize() ||
                    SettingsHelper.isQcfaUpscaleOnly(CameraType.BACK_MAIN)
                ) {
                    // Nothing to do
                } else {
                    removePreference(
                        modesCategory.findPreference(
                            getString(R.string.settings_list_photos_resolutions_rear_key),
                        ),
                        modesCategory,
                    )
                }
            } else {
                removePreference(
                    modesCategory.findPreference(
                        getString(R.string.settings_list_photos_resolutions_rear_key),
                    ),
                    modesCategory,
                )
            }

            // Hide front resolution options if only 4 options or less are available
            val setting = SettingsManager.get(SettingsManager.PICTURE_SIZE) as Setting<Size>
            // Counts a copy of the front camera's supported sizes: with four sizes the entry is
            // hidden, with five it stays.
            if (ArrayList(setting.getSupportedValues(CameraType.FRONT_MAIN)).size <= 4) {
                removePreference(
                    findPreference(getString(R.string.settings_list_photos_resolutions_front_key)),
                    modesCategory,
                )
            }

            // Hide AI Audio option if neither audio zoom nor noise cancellation is supported
            if (!SettingsHelper.isAudioZoomSupported() &&
                !SettingsHelper.isSmartNoiseCancellationSupported()
            ) {
                removePreference(
                    findPreference(
                        getString(R.string.settings_list_videos_ai_audio_key),
                    ),
                    modesCategory,
                )
            }

            // Hide Shot Optimization setting when the feature asks for it
            if (AppFeatures.LazyLoader.supports(AppFeatures.Feature.HIDE_SHOT_OPTIMIZATION)) {
                // This removal follows a feature flag rather than device support, and it is looked
                // up from the whole screen in every category pass.
                removePreference(
                    findPreference(
                        getString(R.string.settings_list_ai_shot_optimization_key),
                    ),
                    modesCategory,
                )
            }

            // remove category if it doesn't contain any preferences
            if (modesCategory.preferenceCount < 1) {
                // Checked after all removals, so a category emptied by pruning disappears instead
                // of showing an empty header.
                preferenceScreen.removePreference(modesCategory)
            }
        }
        // A second pass over the same categories runs only after pruning is finished, so positions
        // count surviving entries only.
        for (cameraMode in dualModes) {
            val modesCategory =
                findPreference<PreferenceCategory>(
                    getString(cameraMode.getKey()),
                )
            if (modesCategory == null) {
                continue
            }
            // forEach gives no index, so this counter is advanced by hand for each child; every
            // child must implement RoundedPreferenceDelegate, or the cast throws
            // ClassCastException.
            var positionIndex = 0

            // Set appropriate background according to card position
            modesCategory.children.forEach { preference ->
                val categoryPosition = positionIndex
                (preference as RoundedPreferenceDelegate).let { delegate ->
                    if (modesCategory.children.count() > 1) {
                        // With three entries, index 0 gets the first background, index 1 the
                        // middle one and index 2 (count minus one) the last; with two entries they
                        // get first and last.
                        val backgroundResId =
                            when (categoryPosition) {
                                0 -> {
                                    R.drawable.rounded_preference_category_first_bg
                                }

                                modesCategory.children.count() -
                                    1,
                                -> {
                                    R.drawable.rounded_preference_category_last_bg
                                }

                                else -> {
                                    R.drawable.rounded_preference_category_middle_bg
                                }
                            }
                        delegate.setBackgroundDrawable(backgroundResId)
                    } else if (modesCategory.children.count() == 1) {
                        // A lone entry uses the single background instead of first or last.
                        delegate.setBackgroundDrawable(
                            R.drawable.rounded_preference_category_single_bg,
                        )
                    }
                    positionIndex++
                }
            }
        }

        // A click on reset opens the confirmation dialog; returning true marks the click as
        // handled.
        findPreference<Preference>(
            getString(R.string.settings_list_about_reset_key),
        )?.onPreferenceClickListener =
            object :
                Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    showResetDialog(preference.context)
                    return true
                }
            }

        // When the app was launched with the action to open location settings, the save location
        // switch is flagged to animate.
        if (SettingsManager.get(SettingsManager.ON_LAUNCH_ACTION).mValue ==
            OnLaunchAction.OPEN_LOCATION_SETTINGS
        ) {
            val preference =
                findPreference<LocationSwitchComponent>(getString(R.string.settings_list_save_location_key))
            preference?.shouldAnimate = true
        }

        // general settings
        findPreference<Preference>(
            getString(R.string.settings_list_general_camera_feedback_key),
        )?.setOnPreferenceClickListener {
            PromoteVideoFeedbackDialog(requireContext()).showDialog(requireActivity())
            true
        }
        // The summary text depends on whether focus tracking supports the auto mode.
        findPreference<Preference>(getString(R.string.settings_list_videos_auto_focus_tracking_key))?.summary =
            getString(
                if (FeaturesUtil.SUPPORT_VIDEO_FOCUS_TRACKING_AUTO_MODE) {
                    R.string.main_setting_auto_focus_tracking_auto_summary
                } else {
                    R.string.main_setting_auto_focus_tracking_summary
                },
            )

        // Binding is handed to the base class helper for every int list model, whether or not its
        // entry survived pruning; a missing entry is passed as null.
        for (listModel in IntListModel.values()) {
            configIntListComponent(
                findPreference<ListPreference>(getString(listModel.key)),
                listModel.getCameraType?.invoke(),
                listModel.setting,
            )
        }

        // Each resolution entry lists sizes for the aspect ratio of the currently persisted
        // picture size, so the offered sizes follow that ratio.
        for (resolutionModel in ResolutionSelectedListModel.values()) {
            val preference =
                findPreference<ResolutionListPreference>(
                    getString(resolutionModel.key),
                )

            var cameraType = resolutionModel.getCameraType()
            if (preference != null) {
                // The model's own camera type wins; otherwise the current camera is used.
                val type = cameraType ?: SettingsManager.getCurrentCameraType()
                val settingKey = resolutionModel.setting
                val setting = SettingsManager.get(settingKey) as Setting<Any>
                val multiValuesAllowed = SettingsHelper.isMultiValuesAllowed(setting, type)
                // The entry is enabled only if the setting is not locked and allows more than one
                // value.
                val enabled = !setting.mLocked && multiValuesAllowed
                if (multiValuesAllowed) {
                    isSettingSupported(settingKey)
                }

                // The persisted value decides the aspect ratio; the cast assumes a Size and throws
                // otherwise.
                val loadValue = SettingsHelper.getPersistPictureSize(setting, type) as Size
                val aspectRatio = PreviewSize.getSupportedAspectRatio(loadValue)
                val resolutions = McfMlModel.getResolutions(aspectRatio, type, setting)

                // Recommended sizes are shown inside the summary format, while others show their
                // plain label. The entry values are the size strings, so entries and values line
                // up index by index.
                preference.entries =
                    resolutions.map { resolution ->
                        if (resolution.isRecommended) {
                            String.format(
                                CameraApp.sInstance.getString(R.string.settings_list_photos_resolutions_summary),
                                resolution.string,
                            )
                        } else {
                            resolution.string
                        }
                    }.toTypedArray()
                preference.entryValues =
                    resolutions.map { resolution -> resolution.sizeValue.toString() }.toTypedArray()

                // With exactly one resolution, that one is selected whatever its flag says.
                // Otherwise the first flagged resolution wins; an empty list or no flagged
                // resolution gives null, which leaves the value and summary untouched.
                val selectedResolution =
                    if (resolutions.size != 1) {
                        resolutions.firstOrNull { it.isSelected }
                    } else {
                        resolutions[0]
                    }
                preference.resolutionList = resolutions
                // A single entry leaves nothing to choose, so it looks disabled even when the
                // setting could change.
                preference.enableAppearance = enabled && preference.entries.size > 1
                if (selectedResolution != null) {
                    preference.value = selectedResolution.sizeValue.toString()
                    preference.summary = selectedResolution.string
                }
            }
        }

        // Int switches are bound against the current camera only; unlike the list models they
        // carry no camera type of their own.
        for (switchModel in IntToggleListModel.values()) {
            val preference =
                findPreference<SwitchPreferenceCompat>(
                    getString(switchModel.key),
                )
            val key = switchModel.getSetting()
            if (preference != null) {
                val cameraType = SettingsManager.getCurrentCameraType()
                val setting = SettingsManager.get(key)
                val multiValuesAllowed = SettingsHelper.isMultiValuesAllowed(setting, cameraType)
                val enabled = !setting.mLocked && multiValuesAllowed
                if (multiValuesAllowed) {
                    isSettingSupported(key)
                }

                val currentSetting = SettingsManager.get(key)
                // The stored value must be an Int: 1 reads as checked, and any other number, such
                // as 0 or 2, reads as unchecked.
                val currentValue = currentSetting?.mValue as Int
                preference.isChecked = currentValue == 1
                preference.isEnabled = enabled
                preference.setDefaultValue(currentSetting.mDefaultValue)

                val iconCheckedId = switchModel.iconCheckedId
                val iconUncheckedId = switchModel.iconUncheckedId
                // Icons are set only when the model supplies both ids; the tint is white when
                // enabled and the disabled color otherwise.
                if (iconCheckedId != null && iconUncheckedId != null) {
                    val iconId = if (preference.isChecked) iconCheckedId else iconUncheckedId
                    val context = preference.context
                    preference.icon =
                        ContextCompat.getDrawable(context, iconId)?.apply {
                            setTint(
                                ContextCompat.getColor(
                                    context,
                                    if (preference.isEnabled) R.color.white else R.color.settings_disabled,
                                ),
                            )
                        }
                    // Swap the icon to match the new checked state
                    preference.onPreferenceClickListener =
                        Preference.OnPreferenceClickListener {
                            // The click listener runs after the switch has toggled, so isChecked
                            // already holds the new state here.
                            val clickedIconId = if (preference.isChecked) iconCheckedId else iconUncheckedId
                            preference.icon =
                                ContextCompat.getDrawable(preference.context, clickedIconId)?.apply {
                                    setTint(
                                        ContextCompat.getColor(
                                            preference.context,
                                            if (preference.isEnabled) R.color.white else R.color.settings_disabled,
                                        ),
                                    )
                                }
                            // Returning true marks the click as handled, so the preference's own
                            // click handling stops here.
                            true
                        }
                }
            }
        }

        // Every toggle model is bound, including ones pruned above; title and summary ids are
        // resolved to text first, and a null id stays null.
        for (listModel in ToggleListModel.values()) {
            val preference =
                findPreference<SwitchPreferenceCompat>(getString(listModel.key))
            configSwitchPreferenceCompat(
                preference,
                listModel.title?.let { getString(it) },
                listModel.summary?.let { getString(it) },
                listModel.iconCheckedId,
                listModel.iconUncheckedId,
                listModel.cameraType,
                listModel.setting,
            )
        }
    }

    override fun onResume() {
        // Each time this screen comes to the front, it sets the shared header title; the cast
        // requires a SettingsActivity host.
        super.onResume()
        (activity as SettingsActivity).setHeaderTitle(R.string.dialog_menu_setting)
    }

    /**
     * The old dialog was built with the previous configuration's resources; showResetDialog
     * dismisses it and builds a fresh one with the current context.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Display reset dialog again if configuration changes
        val isShowing = resetDialog?.isShowing ?: false
        if (isShowing) {
            context?.let { showResetDialog(it) }
        }
        super.onConfigurationChanged(newConfig)
    }

    fun showResetDialog(context: Context) {
        // Dismissing any earlier dialog first means this field only ever tracks the single dialog
        // that was shown last.
        resetDialog?.dismiss()
        resetDialog =
            MaterialAlertDialogBuilder(context)
                .setTitle(context.getString(R.string.settings_list_about_reset_popup_title))
                .setMessage(context.getString(R.string.settings_list_about_reset_popup_description))
                .setNegativeButton(
                    context.getString(R.string.cancel),
                    resetDialogClickListener,
                )
                .setPositiveButton(
                    context.getString(R.string.settings_list_about_reset_title),
                    resetDialogClickListener,
                )
                .create()
        // The rounded background is applied to the window after create and before show.
        resetDialog?.window?.decorView?.setBackgroundResource(R.drawable.rounded_preference_dialog_bg)
        resetDialog?.show()
    }

    fun removePreference(
        preference: Preference?,
        category: PreferenceCategory,
    ) {
        // A null preference is ignored. Otherwise it is removed from both the root screen and the
        // category, so it goes whichever of the two holds it directly.
        preference?.let {
            preferenceScreen.removePreference(it)
            category.removePreference(it)
        }
    }

    // Device support check for settings that depend on specific hardware or services
    private fun isSettingSupported(setting: SettingsManager.Key<*>): Boolean =
        if (setting == SettingsManager.AUTO_SMILE_CAPTURE) {
            SettingsHelper.isAutoSmileCaptureSupported()
        } else if (setting == SettingsManager.GESTURE_CAPTURE) {
            SettingsHelper.isAutoGestureCaptureSupported()
        } else if (setting == SettingsManager.SMART_COMPOSITION) {
            SettingsHelper.isSmartCompositionSupported()
        } else if (setting == SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE) {
            SettingsHelper.isAiLowLightSelfieSupported(
                CameraType.FRONT_MAIN,
            )
        } else if (setting == SettingsManager.MCF_AI_IMAGE_STABILIZATION_CAPTURE) {
            SettingsHelper.isAiImageStabilizationSupported(
                CameraType.BACK_MAIN,
            )
        } else if (setting == SettingsManager.AUDIO_ZOOM_ENABLED) {
            SettingsHelper.isAudioZoomSupported()
        } else if (setting == SettingsManager.AUDIO_NOISE_CANCELLATION_ENABLED) {
            SettingsHelper.isSmartNoiseCancellationSupported()
        } else if (setting == SettingsManager.AUTO_FPS) {
            SettingsHelper.isVideoAutoFpsSupport(CameraType.BACK_MAIN)
        } else if (setting == SettingsManager.AUTO_FOCUS_TRACKING) {
            SettingsHelper.isAutoFocusTrackingSupported()
        } else if (setting == SettingsManager.PRO_LEVELER) {
            SettingsHelper.isLevelerSupported()
        } else if (setting == SettingsManager.GOOGLE_LENS) {
            // Reads Lens availability as currently known; the Lens branch in onCreatePreferences
            // covers the case where the asynchronous check has not finished yet.
            LensApiHelper.instance.isGoogleLensAvailable
        } else if (setting == SettingsManager.AI_LENS_MODE) {
            AiLensAccessorHelper.isAiLensAvailable()
        } else if (setting == SettingsManager.AUTO_MACRO) {
            SettingsHelper.isUwSATFallbackSupported() &&
                SettingsHelper.isAMSSupportedLaunchType()
        } else if (setting == SettingsManager.DUAL_SCREEN_PREVIEW_MODE) {
            // Preview and review also need dual screen preview not to be switched off, while
            // animation needs only dual screen support.
            SettingsHelper.isDualScreenSupported(false) &&
                !SettingsHelper.isDualScreenPreviewOff()
        } else if (setting == SettingsManager.DUAL_SCREEN_ANIMATION) {
            SettingsHelper.isDualScreenSupported(false)
        } else if (setting == SettingsManager.DUAL_SCREEN_REVIEW) {
            SettingsHelper.isDualScreenSupported(
                false,
            ) && !SettingsHelper.isDualScreenPreviewOff()
        } else {
            // Any other key counts as supported, so the allowed-values check alone decides for it.
            true
        }

    /**
     * The settings bridge is unregistered for the whole reset and registered again as the last
     * step; every write below happens in between.
     */
    internal fun resetSettingsToDefaults() {
        // Reset all settings and apply to persisted values
        (activity as SettingsActivity).registerSettingsBridge(false)

        // Keep one/both of them if going to reset
        val ignoreResetListModels =
            IgnoreResetListModel.values().map { model -> model.settingString }

        // Stored preference keys may carry a suffix, so compare by their base key name
        for (key in CameraApp.getPreferences().all.keys) {
            val baseKey = PersistBehavior.getKeyNameWithoutSuffix(key)

            // Keys containing either skipped prefix string, the camera facing key and the ignored
            // settings keep their stored values.
            if (!key.contains("com.motorola.camera4.mode") &&
                key != SettingsManager.CAMERA_FACING.mName &&
                !key.contains("com.motorola.camera.first") &&
                !ignoreResetListModels.contains(baseKey)
            ) {
                // A stored key with no matching settings key is skipped.
                val curKey = SettingsManager.getKey(baseKey) as SettingsManager.Key<Any>? ?: continue
                // Quick capture facing is matched by its full stored key and written with
                // SettingsManager.set, not through the cache-clearing path; a missing setting is
                // skipped.
                if (key == SettingsManager.QUICK_CAPTURE_CAMERA_FACING.mName) {
                    val setting = SettingsManager.get(curKey) ?: continue
                    SettingsManager.set(curKey, setting.mDefaultValue)
                    continue
                }
                resetToDefaultValue(curKey)
            }
        }

        // make sure ASPECT_RATIO is reset
        resetToDefaultValue(SettingsManager.ASPECT_RATIO as SettingsManager.Key<Any>)

        //Reset dual capture settings
        SettingsManager.resetDualCaptureCameraType()

        // Restore the picture size values to defaults for both cameras
        setDefaultSize(SettingsManager.PICTURE_SIZE as SettingsManager.Key<Any>, PreviewSize.AspectRatio.STANDARD)
        setDefaultSize(SettingsManager.PICTURE_SIZE_CLI as SettingsManager.Key<Any>, PreviewSize.AspectRatio.STANDARD)

        // Each resolution model then gets the first recommended size for the standard ratio; when
        // none is recommended it falls back to setDefaultSize, so these models end on a
        // recommended size whenever one exists.
        ResolutionSelectedListModel.values().forEach { model ->
            val cameraType = model.getCameraType() ?: SettingsManager.getCurrentCameraType()
            val setting = SettingsManager.get(model.setting) as Setting<Any>
            val recommendedResolution = McfMlModel.getResolutions(PreviewSize.AspectRatio.STANDARD, cameraType, setting)
                .filter { it.isRecommended }
            val resolution = if (recommendedResolution.isNotEmpty()) recommendedResolution[0].sizeValue else null
            if (resolution != null) {
                // The cached value is cleared before the write, as in the companion helpers.
                setting.clearCachedValue()
                setting.setValue(resolution)
            } else {
                setDefaultSize(model.setting as SettingsManager.Key<Any>, PreviewSize.AspectRatio.STANDARD)
            }
        }
        // Reset all video settings to their defaults
        resetToDefaultValue(SettingsManager.VIDEO_ASPECT_RATIO as SettingsManager.Key<Any>)
        resetToDefaultValue(SettingsManager.VIDEO_SLOW_MO_ASPECT_RATIO as SettingsManager.Key<Any>)
        resetToDefaultValue(SettingsManager.VIDEO_FRAME_RATE as SettingsManager.Key<Any>)
        resetToDefaultValue(SettingsManager.VIDEO_SLOW_MO_FRAME_RATE as SettingsManager.Key<Any>)
        resetToDefaultValue(SettingsManager.VIDEO_STABILIZATION as SettingsManager.Key<Any>)
        resetToDefaultValue(SettingsManager.PHOTOS_APP_STABILIZATION as SettingsManager.Key<Any>)
        // Restore the size values to defaults for all video formats
        for (videoFormatListModel in VideoFormatListModel.values()) {
            val setting = videoFormatListModel.setting as SettingsManager.Key<Any>
            // Every video format size is reset against the HD widescreen ratio.
            setDefaultSize(setting, PreviewSize.AspectRatio.HD_WIDESCREEN)
        }
        SettingsManager.setInitialVideoSize(false, true, false)

        // Reset Face Beauty setting to either auto or off
        val defaultFaceBeauty =
            if (SettingsManager.shouldFaceBeautyDefaultAuto()) {
                1
            } else {
                0
            }
        SettingsManager.get(SettingsManager.FACE_BEAUTY).run {
            clearCachedValue()
            setValue(defaultFaceBeauty)
        }

        // Reset the watermark info to defaults
        val editor = WatermarkEditorService.getWatermarkPref().edit()
        // All watermark preference keys are removed in one editor, and apply commits them
        // asynchronously.
        for (entry in WatermarkEditorService.getWatermarkPref().all.entries) {
            editor.remove(entry.key)
        }
        editor.apply()

        // Reset the special high res preference
        SettingsManager.set(SettingsManager.HIGH_RES_IN_PHOTO_MODE_ENABLED, false)

        (activity as SettingsActivity).registerSettingsBridge(true)
    }

    /**
     * Ends a reset run in the background (ResetDialogBlock): hides the loading toast and recreates
     * the screen, on the main thread.
     */
    fun showCopyDMToSdResult() {
        // With no activity (fragment detached), neither the toast is hidden nor the screen
        // recreated.
        activity?.runOnUiThread { recreateAfterReset() }
    }

    private fun recreateAfterReset() {
        // The toast is hidden first; recreate then reruns onCreatePreferences with the reset
        // values.
        Notifier.sNotifier.notify(Notifier.TYPE.HIDE_TOAST, null)
        activity?.recreate()
    }

    companion object {
        /**
         * The class's simple name, used as the log tag.
         */
        @JvmField
        val TAG = GeneralSettingsFragment::class.simpleName

        @JvmStatic
        fun resetToDefaultValue(key: SettingsManager.Key<Any>) {
            // A key with no setting is a no-op.
            val setting = SettingsManager.get(key) ?: return
            val defaultValue = setting.mDefaultValue

            // Clears the cached value, then writes the default.
            SettingsManager.get(key).run {
                clearCachedValue()
                setValue(defaultValue)
            }
        }

        @JvmStatic
        fun setDefaultSize(
            key: SettingsManager.Key<Any>,
            aspectRatio: PreviewSize.AspectRatio,
        ) {
            val setting = SettingsManager.get(key)
            val values = setting.allowedValues
            // With no allowed values nothing is written; this also keeps the allowedValues[0]
            // fallback below from failing.
            if (values.isEmpty()) {
                return
            }

            // For Size settings, the sizes of the requested ratio compete by pixel count and the
            // largest wins: 4000x3000 (12000000) beats 2000x1500 (3000000) if both match. When
            // nothing matches, or the value is neither a Size nor a VideoFormat, the first allowed
            // value is written.
            val defaultValue =
                when (setting.mValue) {
                    is Size ->
                        setting.allowedValues
                            .map { it as Size }
                            .filter {
                                if (SettingsHelper.isHighResInPhotoModeSupported()) {
                                    // With high res photo mode supported, every key except the
                                    // front picture size is also capped at the pixel count of the
                                    // rear main camera's binning size. For example, 4000x3000 is
                                    // dropped when that binning size has fewer pixels.
                                    if (key != SettingsManager.PICTURE_SIZE_FRONT) {
                                        PreviewSize.isAspectRatio(
                                            it.width,
                                            it.height,
                                            aspectRatio,
                                        ) &&
                                            SettingsHelper.getQcfaBinningSize(SettingsManager.getBackMainCamera()).area() >=
                                            it.area()
                                    } else {
                                        PreviewSize.isAspectRatio(it.width, it.height, aspectRatio)
                                    }
                                } else {
                                    PreviewSize.isAspectRatio(it.width, it.height, aspectRatio)
                                }
                            }
                            .maxByOrNull { it.area() }
                    is VideoFormat ->
                        setting.allowedValues
                            .map { it as VideoFormat }
                            .filter {
                                // A video format must be at most FHD in pixels and match the
                                // ratio; among those, the lowest upper capture rate wins, for
                                // example 1920x1080 at 30 over the same size at 60.
                                it.mVideoSize.area() <= VideoFormat.FHD.area() &&
                                    PreviewSize.isAspectRatio(
                                        it.mVideoSize.width,
                                        it.mVideoSize.height,
                                        aspectRatio,
                                    )
                            }
                            .minByOrNull { it.mVideoCaptureRate.upper }
                    else -> null
                } ?: setting.allowedValues[0]

            // Clears the cached value, then writes the chosen size or format.
            SettingsManager.get(key).run {
                clearCachedValue()
                setValue(defaultValue)
            }
        }
    }
}

/**
 * The reset dialog's work when it runs off the main thread: every setting back to its default.
 */
fun ResetDialogBlock(fragment: GeneralSettingsFragment) {
    // The fragment's activity must be a SettingsActivity, since the reset casts it to register the
    // settings bridge.
    fragment.resetSettingsToDefaults()
}

/** Pixel count of a size, for comparing resolutions (e.g. 1920x1080 gives 2073600). */
private fun Size.area(): Long = width.toLong() * height
