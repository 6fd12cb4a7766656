package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.widget.Toast

import com.motorola.camera.CameraApp
import com.motorola.camera.Notifier
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.settings.model.ResolutionSelectedListModel
import com.motorola.camera.ui.controls_2020.settings.preferences.generic.DisableAppearanceListPreference
import com.motorola.camera.utility.ZoomHelper
import com.motorola.camera3.R

class ResolutionListPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.dialogPreferenceStyle,
    defStyleRes: Int = 0
) : DisableAppearanceListPreference(context, attrs, defStyleAttr, defStyleRes) {

    var resolutionList = ArrayList<Resolution>()

    override fun onClickWhenDisabled() {
        val selectedSetting = ResolutionSelectedListModel.getSingleSelected(key)
        // Only picture-size settings explain why they are disabled; clicks on other disabled
        // resolution lists do nothing.
        if (selectedSetting?.setting == SettingsManager.PICTURE_SIZE_REAR ||
            selectedSetting?.setting == SettingsManager.PICTURE_SIZE_FRONT
        ) {
            val toastStringId: Int
            // RAW format takes priority: its message is shown whatever camera the setting belongs
            // to.
            if (SettingsHelper.isFileFormatRaw()) {
                toastStringId = R.string.toast_raw_resolution_cannot_change
            } else if (selectedSetting?.setting == SettingsManager.PICTURE_SIZE_REAR
                && SettingsHelper.isHighMpRemosaicModeSupported()
                && !SettingsHelper.hasSecondaryPhotoSize()
            ) {
                // In the high-MP remosaic family mode, the click is ignored and no toast is shown.
                if (SettingsHelper.isHighMPRemosaicFamilyMode()) {
                    return
                }
                toastStringId = R.string.toast_has_only_one_resolution
            } else {
                toastStringId = R.string.toast_resolution_cannot_change
            }
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, toastStringId)
        }
    }

    /**
     * The setValue function is overrode to be called everytime the value of the preference is
     * changed.
     * In this case, in fact, the function sets up the summary with the currently selected
     * text and update the Setting that contains the logic for the resolution
     */
    override fun setValue(value: String?) {
        // First check if the value exist and it is in the list of possible values
        if (entryValues == null || entryValues.isEmpty()) {
            return
        }
        // Only values present in entryValues are accepted; anything else is dropped silently and
        // the stored value stays as it was.
        if (entryValues.indexOf(value) < 0) {
            return
        }
        try {
            // Values must parse as a size, for example "4000x3000"; anything else is ignored.
            Size.parseSize(value) // if the value is not a size, it will raise an exception
        } catch (e: Exception) {
            return
        }
        // Value is valid
        super.setValue(value)
        if (value == null) {
            return //does not actually happen. It is just for Kotlin conditions checking.
        }

        // Gets information for view update and SettingsManager set
        val selectedSetting = ResolutionSelectedListModel.getSingleSelected(key)
        val setting = selectedSetting?.setting
        val cameraType: CameraType = selectedSetting?.getCameraType?.invoke()
            ?: SettingsManager.getCurrentCameraType()

        // Getting the position to found which item is selected
        val index = entryValues.indexOf(value)

        // Update the view selected item marker
        for (resolution in resolutionList) {
            resolution.isSelected = false
        }
        // Assumes resolutionList matches entryValues in order and length, because the same index
        // is used for both.
        val selectedResolution = resolutionList[index]
        selectedResolution.isSelected = true

        // Update the text showed as summary
        summary = selectedResolution.string

        // Update SettingsManager
        val selectedSize = selectedResolution.sizeValue
        SettingsManager.set(setting as SettingsManager.Key<Size>, selectedSize)

        // The chosen size is also written into the shared PICTURE_SIZE setting, and zoom blending
        // is kept in line with it, only when none of these modes hides or limits the resolution.
        if (!SettingsHelper.shouldHideHighResolution(cameraType)
            && !SettingsHelper.isStandardAspectRatioMode(
                SettingsHelper.getCurrentMode(),
                cameraType,
                false
            )
            && !SettingsHelper.shouldLimitNightSize()
            && !SettingsHelper.shouldLimitPortraitSize()
        ) {
            val sizeSet = SettingsManager.get(SettingsManager.PICTURE_SIZE)
            // Uses the persist behavior directly so the value is stored for the given camera type,
            // which may not be the current camera.
            sizeSet.mPersistBehavior.performWrite(cameraType, sizeSet, selectedSize)

            SettingsManager.consistZoomBlendingWithMain(sizeSet, cameraType, selectedSize)
        }
        // Update Zoom range limit based on selected size
        if (ZoomHelper.isZoomBlendingSupportedMode() && !SettingsHelper.isCurrentVideoFamilyMode() &&
            !SettingsHelper.isCodecVideoMode() && !SettingsHelper.isVideoHDR10Mode() &&
            SettingsHelper.isZoomRangeLimited(selectedSize)
        ) {
            Toast.makeText(CameraApp.sInstance, R.string.toast_zoom_range_limited, Toast.LENGTH_SHORT).show()
        }
    }

    class Resolution(
        val string: String,
        val sizeValue: Size
    ) {
        var isRecommended = false
        var isSelected = false
    }
}
