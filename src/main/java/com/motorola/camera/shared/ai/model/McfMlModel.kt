/*
 * Describes on-device ML model kinds. The companion object builds the capture triggers for a
 * shutter click and a long press. Each trigger carries touch timing, the timer delay and photo
 * booth extras in a Bundle. The companion also filters and sorts picture sizes into a resolution
 * list with selected and recommended flags, and turns timer seconds into accessibility strings.
 * Timer values come from SettingsManager.TIMER in seconds and are stored in milliseconds.
 */
package com.motorola.camera.shared.ai.model

import android.content.Context
import android.os.Bundle
import android.util.Size
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.PreviewSize
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.settings.preferences.ResolutionListPreference
import com.motorola.camera3.R
import java.util.Locale
import com.motorola.camera.utility.SizeUtility.getArea
import com.motorola.camera.utility.SizeUtility.isCliAspectRatio
import com.motorola.camera.utility.SizeUtility.isSizeValid

enum class McfMlModel {
    UNDEFINED, GESTURE_MV1, SCENE_DETECTION, SMILE_DETECTION,
    LOW_LIGHT_SELFIE, EYE_CONTOUR, DOC_SCAN, LOW_LIGHT_SELFIE_PREVIEW,
    IMAGE_STABILIZATION, SLIDE_SCAN, SLIDE_AUTO_CAPTURE,
    CUD_PREVIEW, CUD
    ;

    /**
     * Keeps the first character as is and lowercases the rest with the English locale, so
     * underscores survive: DOC_SCAN gives "Doc_scan" and GESTURE_MV1 gives "Gesture_mv1".
     */
    fun getJsonValue(): String {
        return this.name.get(0) +
                this.name.substring(1).lowercase(Locale.ENGLISH)
    }

    companion object {
        /**
         * @param onDown The time it was put down
         * @param onUp The time it was raised up
         * @param duration duration of said touch
         * @param count number of taps on shutter button
         * @param listener which sends back query values
         * @return Trigger(s)
         */
        fun getCaptureEvent(onDown: Long,
                            onUp: Long, duration: Long, count: Int,
                            listener: EventListener): Trigger {
            val data = Bundle()

            data.putLong("ON_DOWN", onDown)
            data.putLong("ON_UP", onUp)
            data.putLong("ON_DOWN_DURATION", duration)
            data.putInt("ON_DOWN_COUNT", count)
            data.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.SHUTTER_BTN)
            data.putBoolean("IS_SPLIT_SCREEN",
                listener.isSplitScreen())

            // get timer setting
            val timerVal = SettingsManager.get(SettingsManager.TIMER).mValue as Int?
            if (timerVal != null && timerVal != 0) {
                // Converts seconds to milliseconds, so 5 becomes 5000. A null or 0 timer leaves
                // TIMER unset here, but setupPhotoBoothAction, called next, may still write it.
                data.putInt("TIMER", timerVal!! * 1000)
            }

            // photo booth action
            setupPhotoBoothAction(listener.isCliDisplay(), data)
            // The photo booth step runs after the timer step, so in photo booth mode its TIMER
            // value replaces the one written above.
            return Trigger(Trigger.Event.SHUTTER_BUTTON_CLICKED, data, false)
        }

        fun getCaptureLongPressEvent(holding: Boolean,
                                     onDown: Long, onUp: Long,
                                     listener: EventListener): Trigger {
            val data = Bundle()

            data.putBoolean("LONG_PRESS", holding)
            data.putLong("ON_DOWN", onDown)
            // While the button is still held there is no release time yet, so the bundle carries
            // only ON_DOWN.
            if (!holding) {
                data.putLong("ON_UP", onUp)
            }
            data.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.SHUTTER_BTN)
            val timerVal = SettingsManager.get(SettingsManager.TIMER).mValue as Int?
            if (timerVal != null && timerVal != 0) {
                data.putInt("TIMER", timerVal!! * 1000)
            }
            // photo booth action
            setupPhotoBoothAction(listener.isCliDisplay(), data)
            return Trigger(Trigger.Event.LONG_PRESS, data, false)
        }

        fun getResolutions(currentRatio: PreviewSize.AspectRatio,
                           type: CameraType,
                           setting: Setting<*>): ArrayList<ResolutionListPreference.Resolution> {
            var sizes: List<Size>
            var sizeStrings: List<String?>
            // Because && binds tighter than ||, this reads (not a standard aspect ratio mode and
            // not slide scan and portrait size limited) or night size limited or secondary size
            // removed for this key. Any one of the three branches selects the allowed-size lists.
            val useAllowedSize = !SettingsHelper.isStandardAspectRatioMode(
                    SettingsHelper.getCurrentMode(), type, (false)
            ) &&
                    !SettingsHelper.isSlideScanMode() &&
                    SettingsHelper.shouldLimitPortraitSize() ||
                    SettingsHelper.shouldLimitNightSize() ||
                    SettingsHelper.needRemoveSecPictureSize(setting.mKey)
            if (useAllowedSize) {
                // Sizes and summary strings come from the same list, so index i in both refers to
                // the same size; the loop below depends on this pairing.
                sizes = setting.getAllowedSupportedValues(type) as List<Size>
                sizeStrings = setting.getSummaryStringsForValues(
                    setting.getAllowedSupportedValues(type)
                )
            } else {
                sizes = setting.getSupportedValues(type) as List<Size>
                sizeStrings = setting.getSummaryStringsForValues(
                    setting.getSupportedValues(type)
                )
            }
            // Used only to mark the matching entry as selected. android.util.Size equality
            // compares width and height.
            val persistSize = SettingsHelper.getPersistPictureSize(setting, type) as Size?

            val resolutions = ArrayList<ResolutionListPreference.Resolution>()
            // The rear key applies only while the back camera is current. The front key applies
            // only when the current camera type is FRONT_MAIN or FRONT_WIDE.
            var hidePartialRemosaicFamilyResolutions = false
            if (setting.mKey == SettingsManager.PICTURE_SIZE_REAR.mName &&
                SettingsHelper.isCurrentBackCamera()
            ) {
                hidePartialRemosaicFamilyResolutions = true
            } else if (setting.mKey == SettingsManager.PICTURE_SIZE_FRONT.mName) {
                val nextCameraType = SettingsManager.getCurrentCameraType()
                if (nextCameraType == (CameraType.FRONT_MAIN) ||
                    nextCameraType == (CameraType.FRONT_WIDE)
                ) {
                    hidePartialRemosaicFamilyResolutions = true
                }
            }
            for (i in sizes.indices) {
                val size = sizes[i]
                if ((isSizeValid(size))) {
                    // Sizes with the CLI aspect ratio are dropped only on devices that have a CLI
                    // display.
                    if (!SettingsHelper.hasCliDisplay() || !isCliAspectRatio(size, type)) {
                        val cameraId = SettingsManager.getCameraId(
                            type
                        )
                        if (hidePartialRemosaicFamilyResolutions &&
                            (SettingsHelper.isHighMpRemosaicCamera(type) ||
                                    SettingsHelper.shouldHideHighResolution(type))
                        ) {
                            val binningSize = SettingsHelper.getQcfaBinningSize(
                                cameraId
                            )
                            // Outside the remosaic modes only sizes up to the binning size are listed,
                            // inside them only sizes above it
                            if (!SettingsHelper.isHighMPRemosaicFamilyMode() &&
                                (!SettingsHelper.isHighResInPhotoModePossible() ||
                                        !SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase())) {
                                // With a binning size of 4000x3000 (12,000,000 px), 8000x6000
                                // (48,000,000 px) is skipped here while 4000x3000 itself stays. In
                                // the branch below the same 4000x3000 is skipped because it is not
                                // above the binning area.
                                if ((((getArea(size) > getArea(
                                        binningSize
                                    )
                                            )))) {
                                    continue
                                }
                            } else {
                                if ((((getArea(size) <= getArea(
                                        binningSize
                                    )
                                            )))) {
                                    continue
                                }
                            }
                        }
                        // Only sizes matching the current aspect ratio are listed. A size whose
                        // summary string is null is dropped.
                        if (PreviewSize.isTrueAspectRatio(size, currentRatio)) {
                            val summary = sizeStrings[i]
                            if (summary != null) {
                                val resolution = ResolutionListPreference.Resolution(
                                    summary,
                                    size
                                )
                                if (persistSize == size) {
                                    resolution.isSelected = true
                                }
                                resolutions.add(resolution)
                            }
                        }
                    }
                }
            }

            // Fetched again for the QCFA check that follows the sort.
            val cameraId = SettingsManager.getCameraId(
                type
            )
            // Largest resolution first
            resolutions.sortWith(compareByDescending { (it.sizeValue?.width ?: 0) * (it.sizeValue?.height ?: 0) })
            // The list is sorted largest first. With QCFA, the first entry whose area is at most
            // the binning area is recommended; for 48 MP, 12 MP and 8 MP entries with a 12 MP
            // binning size, the 12 MP entry wins. If no entry qualifies, none is recommended.
            // Without QCFA the largest entry is recommended, and an empty list stays unflagged.
            if (SettingsHelper.isQcfaSupported(cameraId)) {
                val binningSize = SettingsHelper.getQcfaBinningSize(cameraId)
                for (r in resolutions) {
                    if (((((getArea(binningSize) >= (r.sizeValue?.width ?: 0) *
                                    (r.sizeValue?.height ?: 0)))))
                    ) {
                        r.isRecommended = true
                        break
                    }
                }
            } else if (resolutions.isNotEmpty()) resolutions[0].isRecommended = true

            return resolutions
        }

        /**
         * Takes the timer value in seconds. Only 0, 3, 5, 8 and 10 have strings; any other value,
         * including null, gives an empty string.
         */
        fun getTimerDescription(value: Int?): String {
            val context: Context = CameraApp.getInstance()
            return when (value) {
                0 -> context.getResources().getString(R.string.talkback_control_panel_timer_off)
                3 -> context.getResources().getString(R.string.talkback_control_panel_timer_3)
                5 -> context.getResources().getString(R.string.talkback_control_panel_timer_5)
                8 -> context.getResources().getString(R.string.talkback_control_panel_timer_8)
                10 -> context.getResources().getString(R.string.talkback_control_panel_timer_10)
                else -> ""
            }
        }

        // Photo booth action
        fun setupPhotoBoothAction(isCliDisplay: Boolean, data: Bundle) {
            // Outside photo booth mode the bundle is left unchanged.
            if (!SettingsHelper.isPhotoBoothMode()) {
                return
            }
            // Unlike the capture builders, this writes TIMER even when the timer is 0, which gives
            // 0 ms.
            val timerVal = SettingsManager.get(SettingsManager.TIMER).mValue as Number
            data.putInt("TIMER", timerVal.toInt() * 1000) // multiply the delay with 1000 to convert it into ms
            // Asks for a fixed count of four captures per shutter action.
            data.putInt("IS_PHOTO_BOOTH_CAPTURE_TIMES", 4)
            // The timer cancel UI is requested only when not on the CLI display.
            data.putBoolean("TIMER_CANCEL_UI", !isCliDisplay)
        }
    }
}
