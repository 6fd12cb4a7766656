/*
 * Keeps high-res auto-switch detection in step with setting changes. type chooses how mValue is
 * read: 0 as an Int where 1 means enabled, 1 as a Float zoom, 2 as an Int exposure and anything
 * else as an Int flash value. A mismatched type throws ClassCastException. Each branch starts
 * detection when the new value makes conditions acceptable. It stops detection, often also turning
 * high-res off, when they are not. The zoom and exposure branches keep the previous value in
 * mode.mPreZoom and mode.mPreAe, so detection restarts only on a move back into an acceptable
 * value.
 */
package com.motorola.camera.fsm.camera.modes

import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.subfsms.MultiCameraStateMachine
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager

class PhotoModeSettingChangeListener<T> constructor(private val mode: PhotoMode, private val type: Int) : SettingChangeListener<T> {
    override fun onChange(setting: Setting<T>) {
        when (type) {
            0 -> {
                val isSatEnabledAfterChange: Int = setting.mValue as Int
                // HighRes smooth switch case or full resolution knife switch case
                if (isSatEnabledAfterChange == 1) {
                    // For value 1, detection starts only if PhotoMode's combined checks pass;
                    // otherwise nothing changes.
                    if (mode.areAllOkForAutoHighResDetection()) mode.startHighResAutoSwitchDetection()
                } else {
                    // Any value other than 1 stops detection. If high-res is on, it is turned off
                    // by smooth switch when isHighResInPhotoModeSupportedBySat is true, and by
                    // knife switch otherwise.
                    mode.stopHighResAutoSwitchDetection()
                    if (SettingsHelper.isHighResInPhotoModeEnabled()) {
                        if (SettingsHelper.isHighResInPhotoModeSupportedBySat()) {
                            PhotoMode.highResAutoSwitchForSmoothSwitchCase(false)
                        } else {
                            PhotoMode.highResAutoSwitchForKnifeSwitchCase(false, mode.mFsmContext, null)
                        }
                    }
                }
            }
            1 -> {
                val zoom: Float = setting.mValue as Float
                // HighRes smooth switch case or full resolution knife switch case
                if (SettingsHelper.isHighResAutoSwitchEnabled()) {
                    if (SettingsHelper.isHighResInPhotoModeSupportedBySat()) {
                        // A zoom outside the back-main ratio range stops detection and, if
                        // high-res is on, switches it off smoothly.
                        if (!PhotoMode.isWithinPhysicalBackMainZoomRatioRange(zoom)) {
                            mode.stopHighResAutoSwitchDetection()
                            if (SettingsHelper.isHighResInPhotoModeEnabled()) {
                                PhotoMode.highResAutoSwitchForSmoothSwitchCase(false)
                            }
                        } else {
                            // Inside the range, detection restarts only on entry from outside it.
                            // A stored mPreZoom of 0 or less never counts as such an entry.
                            if (mode.mPreZoom > 0f && !PhotoMode.isWithinPhysicalBackMainZoomRatioRange(mode.mPreZoom)) {
                                mode.mFsmContext?.let {
                                    val multiCameraStateMachine: MultiCameraStateMachine = it.getSubStateMachine(FsmContext.SubStateMachineType.MULTI_CAMERA) as MultiCameraStateMachine
                                    // Restart also needs the active physical camera to be back
                                    // main and the AE, HDR and flash checks to pass; a null FSM
                                    // context skips it.
                                    if (SettingsManager.isPhysicalIdBackMain(multiCameraStateMachine.activePhysicalCameraId) &&
                                        PhotoMode.isAeOkForAutoHighResDetection() && PhotoMode.isHdrOkForAutoHighResDetection() && PhotoMode.isFlashOkForAutoHighResDetection()) {
                                        mode.startHighResAutoSwitchDetection()
                                    }
                                }
                            }
                        }
                    } else {
                        // Without that support, only exactly 1.0 counts. For example, 2.0 then 1.0
                        // restarts detection if AE is acceptable, while 1.0 then 1.0 does nothing
                        // and any non-1.0 zoom stops it.
                        if (zoom != 1.0f) {
                            mode.stopHighResAutoSwitchDetection()
                        } else {
                            if (mode.mPreZoom > 0f && mode.mPreZoom != 1.0f) {
                                if (PhotoMode.isAeOkForAutoHighResDetection()) {
                                    mode.startHighResAutoSwitchDetection()
                                }
                            }
                        }
                    }
                }
                // Stored after every zoom change, even when auto switch is disabled, so the next
                // call compares against the latest zoom.
                mode.mPreZoom = zoom
            }
            2 -> {
                val ev: Int = setting.mValue as Int
                // In a remosaic-family mode, a nonzero exposure only hides the reminder and skips
                // all detection logic.
                if (SettingsHelper.isHighMPRemosaicFamilyMode() && ev != 0) {
                    mode.hideSwitchToPhotoModeReminder()
                } else if (SettingsHelper.isHighResAutoSwitchEnabled()) {
                    // HighRes smooth switch case or full resolution knife switch case
                    if (ev == 0) {
                        // Detection restarts only when exposure returns to 0 from a stored nonzero
                        // value other than Int.MIN_VALUE, for example +2 then 0. A change from 0
                        // to 0 does nothing.
                        if (mode.mPreAe > Int.MIN_VALUE && mode.mPreAe != 0 && mode.isZoomOkForAutoHighResDetection() &&
                            PhotoMode.isHdrOkForAutoHighResDetection() && PhotoMode.isFlashOkForAutoHighResDetection()) {
                            mode.startHighResAutoSwitchDetection()
                        }
                    } else {
                        mode.stopHighResAutoSwitchDetection()
                        if (SettingsHelper.isHighResInPhotoModeEnabledForSmoothSwitchCase()) {
                            PhotoMode.highResAutoSwitchForSmoothSwitchCase(false)
                        }
                    }
                }
                // Recorded after every exposure change, whichever branch ran.
                mode.mPreAe = ev
            }
            else -> {
                val flash: Int = setting.mValue as Int
                // HighRes smooth switch case
                if (flash != 1) {
                    if (mode.areAllOkForAutoHighResDetection()) mode.startHighResAutoSwitchDetection()
                } else {
                    mode.stopHighResAutoSwitchDetection()
                    if (SettingsHelper.isHighResInPhotoModeEnabled()) {
                        PhotoMode.highResAutoSwitchForSmoothSwitchCase(false)
                    }
                }
            }
        }
    }
}
