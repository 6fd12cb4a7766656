/*
 * Drives an ultra-wide zoom entity whose behaviour depends on whether the current camera is a back
 * or a front type. setupZoomConfig picks mCameraType, builds the zoom ratio range from the camera
 * maximum or the JSON segments, and sets mEnabled and mLimited from the enabled and limited
 * checks. refreshZoomLimit recomputes only mLimited, and setVideoRecording narrows mEnabled while
 * recording and recomputes it afterwards. isBackUWLimited reads mCameraType, which setupZoomConfig
 * assigns before calling it.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.utility.ZoomSegment;
import android.util.Range;
import android.util.Size;

import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;

import java.util.ArrayList;
import java.util.HashMap;

public final class ZoomUWEntity extends ZoomEntity {
    protected ZoomUWEntity() {
        super(null, null, false);
    }

    public ZoomUWEntity(CameraType cameraType, ZoomSegment zoomSegment, boolean isCliDisplay) {
        super(cameraType, zoomSegment, isCliDisplay);
    }

    /**
     * Returns false outright for main-camera-only video modes, arc long exposure and motion
     * capture; otherwise any one listed case enables it, and dual capture can then narrow that
     * result.
     */
    public final boolean isBackUWEnabled() {
        if (ZoomHelper.isMainCameraOnlyVideoModes() ||
                SettingsHelper.isArcLongExposureMode() || SettingsHelper.isMotionCaptureOn()) {
            return false;
        }
        // These defaults are never read; both are reassigned before use inside the dual-capture
        // branch.
        boolean isRF = true;
        boolean isRR = true;
        boolean enabled = (SettingsHelper.isBackKnifeSwitchCase() && !mIsCliDisplay)
                || ZoomHelper.isZoomBlendingSupportedMode()
                || SettingsHelper.isBackVideoKnifeSwitchCase(mCurrentCameraType)
                || SettingsHelper.isProPhotoMode()
                || Util.isSampleApk();
        if (enabled && SettingsHelper.isDualCaptureMode()) {
            isRF = SettingsManager.isDualCaptureCameraGroupRF();
            isRR = SettingsManager.isDualCaptureCameraGroupRR();
            if (isRF) {
                HashMap<Integer, String> dualCaptureSensorCombination =
                        SettingsHelper.getDualCaptureSensorCombination();
                if (dualCaptureSensorCombination != null) {
                    // Enabled only if the entry at key 1 names BACK_WIDE; a null map or entry
                    // keeps the earlier result.
                    String enumItemUltraWideLens = dualCaptureSensorCombination.get(1);
                    if (enumItemUltraWideLens != null) {
                        enabled = enumItemUltraWideLens.contains(CameraType.BACK_WIDE.name());
                    }
                }
            } else if (isRR) {
                // The ultra wide is usable only if the other rear camera of the pair is not the wide one
                CameraType pairedCameraType = SettingsManager.isDualCaptureRearMasterCameraType(
                        mCurrentCameraType) ? SettingsManager.getDualCaptureRearSlaveCameraType()
                        : SettingsManager.getDualCaptureRearMasterCameraType();
                enabled = CameraType.BACK_WIDE != pairedCameraType;
            }
        }

        return enabled;
    }

    /**
     * Chooses a video-size check or a picture-size check, both based on the stored BACK_MAIN
     * value.
     */
    public final boolean isBackUWLimited() {
        boolean isUWForceLimited = false;
        Setting videoSize = SettingsManager.get(SettingsManager.VIDEO_SIZE);
        VideoFormat videoFormat =
                (VideoFormat) videoSize.mPersistBehavior.load(CameraType.BACK_MAIN, videoSize, null);
        // The video path needs a stored video format plus zoom-blending video or the video
        // knife-switch case; anything else falls back to the picture size.
        if (null != videoFormat
                && ((SettingsHelper.isZoomBlendingVideoSupported()
                && SettingsHelper.isZoomBlendingVideoMode())
                || SettingsHelper.isBackVideoKnifeSwitchCase(mCurrentCameraType))) {
            isUWForceLimited = (SettingsHelper.shouldLimitZoomByVideoSize()
                    && SettingsHelper.isZoomRangeLimited(videoFormat));
            if (!isUWForceLimited && !SettingsHelper.isSpotColorVideoMode()) {
                boolean canFindMatchedValue = false;
                for (Object item : videoSize.getSupportedValues(mCameraType)) {
                    VideoFormat support = (VideoFormat) item;
                    if (support.mVideoSize.equals(videoFormat.mVideoSize) &&
                            (SettingsHelper.isTimelapseMode() || support.mVideoCaptureRate.getUpper().equals(
                                    videoFormat.mVideoCaptureRate.getUpper()))) {
                        canFindMatchedValue = true;
                        break;
                    }
                }
                // Limited when no supported format of mCameraType matches the stored size and
                // upper capture rate; timelapse skips the rate test. For example, stored 3840x2160
                // with upper 60 against a list offering that size only at 30 gives no match, so it
                // is limited.
                isUWForceLimited = !canFindMatchedValue;
            }
        } else {
            Setting pictureSize = SettingsManager.get(SettingsManager.PICTURE_SIZE);
            isUWForceLimited = SettingsHelper.isZoomRangeLimited((Size) pictureSize.mPersistBehavior.load(
                    CameraType.BACK_MAIN, pictureSize, (Size) pictureSize.mValue)) &&
                    ZoomHelper.isZoomBlendingSupportedPhotoMode();
        }
        return isUWForceLimited;
    }

    public final boolean isFrontUWEnabled() {
        ArrayList<?> allowedList = SettingsManager.get(SettingsManager.MODE).
                getAllowedSupportedValues(mCameraType);
        return SettingsHelper.isFrontKnifeSwitchAllowed(mCurrentCameraType)
                && allowedList.contains(SettingsHelper.getCurrentMode())
                && (!SettingsHelper.isSlowMotionMode()
                || SettingsHelper.isSlowMotionSupportedByUltraWide());
    }

    @Override
    public final void refreshZoomLimit() {
        mLimited = isBackUWLimited();
    }

    @Override
    public final void setupZoomConfig() {
        if (SettingsHelper.isBackCameraType(mCurrentCameraType)) {
            mCameraType = isZoomBendingCamera() ? CameraType.ZOOM_BLENDING : CameraType.BACK_WIDE;
            float zoomMax, zoomMin = 1.0f;
            // Without JSON segments, or in traditional pro zoom or the sample build, the range
            // runs from 1.0 to the camera's maximum.
            if (ZoomHelper.isTraditionProModeZoom(mCurrentCameraType) || Util.isSampleApk()
                    || mJsonConfigSegments == null) {
                zoomMax = ZoomHelper.getMaxSupportedZoomByCamera(mCameraType);
            } else {
                // Uses the manual segment only when manual segments exist and the current camera
                // is back wide or dual capture is on.
                float switchUp = (mJsonConfigManualSegments == null ||
                        (!SettingsManager.isBackWideCameraType(mCurrentCameraType) &&
                                !SettingsHelper.isDualCaptureMode()))
                        ? mJsonConfigSegments[0] : mJsonConfigManualSegments[0];
                // Truncates to two decimals: 0.6789 becomes 67.89, then 67, then 0.67.
                zoomMin = (int)(switchUp * 100) / 100.0f;
                float zoomSwitch = mCameraType == CameraType.ZOOM_BLENDING ?
                        0.01f : ZoomHelper.getZoomSwitchDownInterval();
                // Ends just below the next switch point, e.g. a segment of 1.0 gives 0.99 for zoom
                // blending.
                zoomMax = mJsonConfigSegments[1] - zoomSwitch;
            }
            // Keeps the upper bound at or above the lower, since Range rejects an inverted range.
            zoomMax = Math.max(zoomMax, zoomMin);
            mZoomRatioRange = new Range<>(zoomMin, zoomMax);
            mEnabled = isBackUWEnabled();
            mLimited = isBackUWLimited();
        } else {
            // The front range starts at 1.0, its maximum is raised to at least 1.0, and it is
            // never limited.
            mCameraType = Util.isDesktopModeWithLidClosed() ? CameraType.CLI_WIDE : CameraType.FRONT_WIDE;
            float zoomMax = Math.max(ZoomHelper.getMaxSupportedZoomX(mCameraType), 1.0f);
            mZoomRatioRange = new Range<>(1.0f, zoomMax);
            mEnabled = isFrontUWEnabled();
            mLimited = false;
        }
    }

    @Override
    public final void setVideoRecording(boolean recording) {
        mRecording = recording;
        if (mRecording) {
            // Recording never turns it on; it stays on only if this entity's camera is in use, or
            // it may stay on while recording and is not limited.
            mEnabled &= mCameraType == mCurrentCameraType ||
                    (keepEnableWhileRecording() && !mLimited);
        } else {
            // Recomputed from scratch, so a disable applied during recording is undone.
            if (SettingsHelper.isBackCameraType(mCurrentCameraType)) {
                mEnabled = isBackUWEnabled();
            } else {
                mEnabled = isFrontUWEnabled();
            }
        }
    }
}
