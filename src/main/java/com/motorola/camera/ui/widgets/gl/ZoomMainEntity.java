/*
 * Configures the main zoom segment. For a back camera it picks the depth, blending or main type,
 * takes the lower bound from the blending table, and stops below 2x or just below the tele
 * segment. For a front camera it spans 1x to that camera's max. isBackMainEnabled decides
 * availability, including camera-group rules in dual capture mode, and setVideoRecording applies
 * it again when recording ends.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.utility.ZoomSegment;
import android.util.Range;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;

import java.util.HashMap;

public final class ZoomMainEntity extends ZoomEntity {
    protected ZoomMainEntity() {
        super(null, null, false);
    }

    public ZoomMainEntity(CameraType cameraType, ZoomSegment zoomSegment, boolean isCliDisplay) {
        super(cameraType, zoomSegment, isCliDisplay);
    }

    /*
     * Back main camera is enabled when zoom is supported for it, or in below scenarios:
     * → Desktop mode.
     * → Pro Photo mode.
     * → Ultra Res or back depth knife switch case.
     * → Tilt shift mode.
     * → Motion capture or long exposure when the back tele camera supports it.
     * In dual capture mode it further depends on the camera group combination.
     *
     * */

        public final boolean isBackMainEnabled() {
            // Any single condition here enables the segment; dual capture mode can still turn it
            // off below.
            boolean enabled = SettingsHelper.isZoomSupported(mCameraType, mIsCliDisplay)
                    || CameraApp.sInstance.mDesktopMode
                        || SettingsHelper.isProPhotoMode()
                        || SettingsHelper.isUltraResKnifeSwitchCase()
                        || SettingsHelper.isBackDepthKnifeSwitchCase()
                        || SettingsHelper.isTiltShiftMode()
                        || (SettingsHelper.isMotionCaptureOn()
                        && SettingsHelper.isMetaDataTrue(SettingsManager.getBackTeleCamera(),
                                CustomKeyHelper.CONTROL_MOTION_SUPPORT))
                        || (SettingsHelper.isArcLongExposureMode()
                        && SettingsHelper.isMetaDataTrue(SettingsManager.getBackTeleCamera(),
                                CustomKeyHelper.MOT_RAW_PT_SUPPORT));
            if (enabled && SettingsHelper.isDualCaptureMode()) {
                HashMap dualCaptureSensorCombination = SettingsHelper.getDualCaptureSensorCombination();
                boolean isRRCameraGroup = SettingsManager.isDualCaptureCameraGroupRR();
                // For non-RR groups, the segment is enabled only if the combination string for the
                // current group type contains this camera type's name, for example BACK_MAIN.
                if (dualCaptureSensorCombination != null && !isRRCameraGroup) {
                    // Non-RR cameraType combination
                    return ((String) dualCaptureSensorCombination.get(SettingsManager.getDualCaptureCameraGroupType()))
                            .contains(mCameraType.name());
                } else if (isRRCameraGroup) {
                    // RR cameraType combination
                    boolean isRearMaster = SettingsManager.isDualCaptureRearMasterCameraType(mCurrentCameraType);
                    CameraType rearMaster = SettingsManager.getDualCaptureRearMasterCameraType();
                    CameraType rearSlave = SettingsManager.getDualCaptureRearSlaveCameraType();
                    // In an RR group the segment stays enabled only when the other rear camera of
                    // the pair is not BACK_MAIN: the slave is checked if the open camera is the
                    // master, and the master otherwise.
                    return (isRearMaster ? rearSlave != CameraType.BACK_MAIN : rearMaster != CameraType.BACK_MAIN);
                }
            }
            // Also reached in dual capture mode when there is no combination map and the group is
            // not RR.
            return enabled;
        }

        @Override
        public final void setVideoRecording(boolean recording) {
            mRecording = recording;
            // After recording, back cameras re-run isBackMainEnabled, while front cameras follow
            // the front knife switch rule.
            mEnabled = recording
                    ? mEnabled & ((mCameraType == mCurrentCameraType) || keepEnableWhileRecording())
                    : SettingsHelper.isBackCameraType(mCurrentCameraType)
                            ? isBackMainEnabled() : SettingsHelper.isFrontKnifeSwitchAllowed(mCurrentCameraType);
    }

    @Override
    public final void setupZoomConfig() {
        if (SettingsHelper.isBackCameraType(mCurrentCameraType)) {
            // Depth knife switch takes precedence over blending, and blending takes precedence
            // over plain main.
            mCameraType = SettingsHelper.isBackDepthKnifeSwitchCase()
                ? CameraType.LOGICAL_DEPTH
                : isZoomBendingCamera() ? CameraType.ZOOM_BLENDING : CameraType.BACK_MAIN;

            mEnabled = isBackMainEnabled();

            float minZoomX = 1.0f;
            float maxZoomX = ZoomHelper.getMaxSupportedZoomByCamera(mCameraType);

            if (mJsonConfigSegments != null) {
                minZoomX = mJsonConfigSegments[1];
                if (ZoomHelper.showMain2x()) {
                    // In case of main up to 2x circle
                    maxZoomX = 1.99f;
                } else if (mJsonConfigSegments[2] != 0.0f && SettingsManager.hasBackTeleCamera()) {
                    // With a blending camera open or virtual tele on, the top is 0.01 below the
                    // tele start; otherwise, when tele is visible in knife switch, the gap is
                    // ZoomHelper's switch-down interval.
                    boolean blendingOrVirtualTele = SettingsManager.isZoomBlendingCameraType(mCurrentCameraType)
                            || ZoomModel.mVirtualTeleEnabled;
                    boolean teleVisible = SettingsHelper.isTeleVisibleInKnifeSwitchCase();
                    // If neither condition holds, the camera's own max stays as the upper bound.
                    if (blendingOrVirtualTele || teleVisible) {
                        // End just below the tele transition segment
                        maxZoomX = mJsonConfigSegments[2]
                                - (blendingOrVirtualTele ? 0.01f : ZoomHelper.getZoomSwitchDownInterval());
                    }
                }
            }
            // Keep the upper bound at or above the lower bound
            maxZoomX = Math.max(maxZoomX, minZoomX);

            // Example: a table start of 1.0 and a tele start of 3.0 with a blending camera open
            // give a range of 1.0 to 2.99.
            mZoomRatioRange = new Range(minZoomX, maxZoomX);
        } else {
            // Front facing
            mCameraType = Util.isDesktopModeWithLidClosed() ? CameraType.CLI_MAIN : CameraType.FRONT_MAIN;

            // For front cameras, enablement depends only on whether front knife switch is allowed
            // for the open camera.
            mEnabled = SettingsHelper.isFrontKnifeSwitchAllowed(mCurrentCameraType);

            // Keep the upper bound at or above the lower bound
            float utilMaxZoomX = Math.max(ZoomHelper.getMaxSupportedZoomX(mCameraType), 1.0f);

            mZoomRatioRange = new Range(1.0f, utilMaxZoomX);
        }
    }
}
