/*
 * Configures the tele zoom segment for back cameras. It uses the depth 3x, blending or tele type,
 * with a range that starts at the blending table's tele start or at 1x. isBackTeleEnabled gates
 * availability by mode, camera metadata and dual capture grouping. isBackTeleLimited marks the
 * segment limited during zoom blending video when the saved video format is flagged as limiting or
 * is not offered by this camera. refreshZoomLimit and setVideoRecording update these flags after
 * setup.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.utility.ZoomSegment;
import android.util.Range;

import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;

import java.util.List;

public final class ZoomTeleEntity extends ZoomEntity {
    protected ZoomTeleEntity() {
        super(null, null, false);
    }

    public ZoomTeleEntity(CameraType cameraType, ZoomSegment zoomSegment, boolean isCliDisplay) {
        super(cameraType, zoomSegment, isCliDisplay);
    }

        public final boolean isBackTeleEnabled() {
            // Main-camera-only video modes disable tele regardless of the rest; otherwise any one
            // of the grouped conditions enables it.
            boolean enabled = !ZoomHelper.isMainCameraOnlyVideoModes()
                    && ((SettingsHelper.isBackKnifeSwitchCaseWithTele() && !mIsCliDisplay)
                    || ZoomHelper.isZoomBlendingSupportedMode()
                    || SettingsHelper.isProPhotoMode()
                    || SettingsHelper.isBackDepthKnifeSwitchCase()
                    || Util.isSampleApk()
                    || (SettingsHelper.isMotionCaptureOn()
                    && SettingsHelper.isMetaDataTrue(SettingsManager.getBackTeleCamera(),
                    CustomKeyHelper.CONTROL_MOTION_SUPPORT))
                    || (SettingsHelper.isArcLongExposureMode()
                    && SettingsHelper.isMetaDataTrue(SettingsManager.getBackTeleCamera(),
                    CustomKeyHelper.MOT_RAW_PT_SUPPORT)));
            // Only RR groups in dual capture mode are checked further; other groups keep the
            // result above.
            if (enabled && SettingsHelper.isDualCaptureMode()
                    && SettingsManager.isDualCaptureCameraGroupRR()) {
                boolean isRearMaster = SettingsManager.isDualCaptureRearMasterCameraType(mCurrentCameraType);
                CameraType rearMaster = SettingsManager.getDualCaptureRearMasterCameraType();
                CameraType rearSlave = SettingsManager.getDualCaptureRearSlaveCameraType();
                // Stays enabled only when the other rear camera of the pair is not BACK_TELE: the
                // slave is checked if the open camera is the master, and the master otherwise.
                return (isRearMaster ? rearSlave != CameraType.BACK_TELE : rearMaster != CameraType.BACK_TELE);
            }
            return enabled;
        }

        public final boolean isBackTeleLimited() {
            Setting setting = SettingsManager.get(SettingsManager.VIDEO_SIZE);
            // The format is loaded from the value saved for BACK_MAIN, whatever this entity's
            // camera type; a null format means not limited.
            VideoFormat currentVideoFormat = (VideoFormat) setting.mPersistBehavior
                    .load(CameraType.BACK_MAIN, setting, null);
            if (currentVideoFormat != null) {
                // Limits only apply to zoom blending video
                if (!SettingsHelper.isZoomBlendingVideoSupported()
                        || !SettingsHelper.isZoomBlendingVideoMode()) return false;
                // A video size that the helper flags as limiting counts only when size-based
                // limiting is switched on.
                if (SettingsHelper.shouldLimitZoomByVideoSize() &&
                        SettingsHelper.isZoomRangeLimited(currentVideoFormat))
                    return true;
                // Not limited if this camera type offers a format with the same size and the same
                // upper capture rate; for example, a saved size at 60 fps that is offered here
                // only at 30 fps falls through to limited.
                for (VideoFormat videoFormat : (List<VideoFormat>) setting.getSupportedValues(mCameraType)) {
                    if (videoFormat.mVideoSize.equals(currentVideoFormat.mVideoSize)
                            && videoFormat.mVideoCaptureRate.getUpper()
                            .equals(currentVideoFormat.mVideoCaptureRate.getUpper())) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public final void refreshZoomLimit() {
            mLimited = isBackTeleLimited();
        }

        @Override
        public final void setVideoRecording(boolean recording) {
            mRecording = recording;
            // Recording can only keep or clear the flag, keeping it only when this entity drives
            // the open camera; when recording stops, isBackTeleEnabled decides again.
            mEnabled = recording
                    ? mEnabled & (mCameraType == mCurrentCameraType)
                    : isBackTeleEnabled();
        }

    @Override
    public final void setupZoomConfig() {
        // Front cameras skip all setup, so the base defaults remain: UNKNOWN type, a 1x range,
        // enabled and not limited.
        if (SettingsHelper.isBackCameraType(mCurrentCameraType)) {
            mCameraType = SettingsHelper.isBackDepthKnifeSwitchCase()
                    ? CameraType.LOGICAL_DEPTH3X
                    : isZoomBendingCamera() ? CameraType.ZOOM_BLENDING : CameraType.BACK_TELE;

            float minZoomX;
            float maxZoomX;

            // In the depth knife switch case the plain 1x-based range is used even when a blending
            // table exists.
            if (mJsonConfigSegments != null && !SettingsHelper.isBackDepthKnifeSwitchCase()) {
                if (ZoomHelper.showTeleExtra()) {
                    minZoomX = mJsonConfigSegments[2];
                    // The top stops 0.01 below where the tele extra segment begins; for example, a
                    // tele extra ratio of 10.0 gives 9.99.
                    maxZoomX = ZOOM_TELE_EXTRA_RATIO - 0.01f;
                } else {
                    minZoomX = mJsonConfigSegments[2];
                    maxZoomX = ZoomHelper.getMaxSupportedZoomXByBlendingCamera(mCameraType);
                }
                // Keep the upper bound at or above the lower bound
                maxZoomX = Math.max(maxZoomX, minZoomX);
                mZoomRatioRange = new Range(minZoomX, maxZoomX);
            } else {
                minZoomX = 1.0f;
                maxZoomX = ZoomHelper.getMaxSupportedZoomByCamera(mCameraType);
                // Keep the upper bound at or above the lower bound
                maxZoomX = Math.max(maxZoomX, minZoomX);
                mZoomRatioRange = new Range(minZoomX, maxZoomX);
            }

            // Computed after mCameraType is chosen, because isBackTeleLimited lists the supported
            // video formats for that type.
            mEnabled = isBackTeleEnabled();
            mLimited = isBackTeleLimited();
        }
    }
}
