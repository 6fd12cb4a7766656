/*
 * Reacts to changes of the active physical camera id for one of three targets, chosen by classId:
 * 0 for a Controller, 1 for a ControlBarViewModel, and any other value for a
 * ControlPanelComponent. The Controller reloads face beauty data on a CLI display. The other two
 * targets keep the last seen id in their mPhysicalCameraId. They compare the new id against it to
 * decide whether to reconfigure flash and refresh their items.
 */
package com.motorola.camera

import com.motorola.camera.fsm.camera.subfsms.MultiCameraStateMachine.MultiCameraListener
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarViewModel
import com.motorola.camera.ui.controls_2020.controlpanel.ControlPanelComponent
import com.motorola.camera.ui.controls_2020.sliderbar.facebeauty.FaceBeautyHelper
import com.motorola.camera.utility.ZoomHelper

class ControllerPhysicalCameraIdListener(private val target: Any, private var classId: Int) : MultiCameraListener {

    /**
     * Builds the listener for a Controller, which is the classId 0 behavior.
     */
    constructor(controller: Controller) : this(controller, 0)

    /**
     * Called when active physical camera id is changed.
     *
     * @param cameraId active physical camera id.
     */
    override fun onActivePhysicalCameraIdChanged(cameraId: String?) {
        when (classId) {
            0 -> {
                // A null id is skipped, and face beauty data is reloaded only when the controller
                // reports a CLI display.
                if (cameraId != null && (target as Controller).isCliDisplay()) {
                    FaceBeautyHelper.initData(cameraId, true);
                }
            }
            1 -> {
                (target as ControlBarViewModel).run {
            // The old id is captured before the AMS block can overwrite mPhysicalCameraId, so the
            // change check further down still sees whether the id changed.
            val previousId = mPhysicalCameraId
            if (SettingsHelper.isAMSEnabled()) {
                val zoom: Float =
                    SettingsManager.get(SettingsManager.ZOOM).mValue as Float
                // The check receives the reciprocal of the zoom, so a zoom of 2.0 is tested as
                // 0.5.
                if (ZoomHelper.isWithinPhysicalBackMainZoomRatioRange(1 / zoom)) {
                    // mPhysicalCameraId still holds the previous id here, while isMacro tests the
                    // new one. The toast flag is therefore true only when switching from the back
                    // main camera to the back macro camera.
                    val isMain: Boolean = SettingsManager.isPhysicalIdBackMain(mPhysicalCameraId);
                    val isMacro: Boolean = cameraId != null && cameraId == SettingsManager.getCameraId(CameraType.BACK_MACRO)
                    showAMSToast(isMain && isMacro)
                } else {
                    showAMSToast(false)
                }
                // A null id never overwrites the stored id.
                if (cameraId != null) {
                    mPhysicalCameraId = cameraId
                }
            }
            // Flash is reconfigured only when the UW flash-disable feature is supported or UW auto
            // night vision for SAT is disabled.
            if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_FLASH_FOR_UW) ||
                    SettingsHelper.isUWAutoNVForSATDisabled())
             {
                if (SettingsHelper.isZoomBlendingSupported() &&
                        SettingsManager.isCurrentZoomBlendingCamera() && cameraId != null) {
                    // setupFlash is told whether the new id is the current wide physical camera.
                    SettingsManager.setupFlash(SettingsManager.isCurrentWidePhysicalId(cameraId))
                    // Items are refreshed only when the id differs from the one stored before this
                    // call.
                    if (cameraId != previousId) {
                        mPhysicalCameraId = cameraId
                        updateItems()
                    }
                }
            }
                }
            }
            else -> {
            if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_FLASH_FOR_UW) ||
                    SettingsHelper.isUWAutoNVForSATDisabled())
             {
                if (SettingsHelper.isZoomBlendingSupported() &&
                        SettingsManager.isCurrentZoomBlendingCamera() && cameraId != null) {
                    SettingsManager.setupFlash(SettingsManager.isCurrentWidePhysicalId(cameraId))
                    (target as ControlPanelComponent).run {
                        // The comparison uses the stored id before it is replaced, so the recycler
                        // view is refreshed only on a real change.
                        if (cameraId != mPhysicalCameraId) {
                            updateRecyclerViewAsync()
                            mPhysicalCameraId = cameraId
                        }
                    }
                }
            }
            }
        }
    }
}
