/*
 * Sets up the tele extra segment, from ZOOM_TELE_EXTRA_RATIO up to the camera's max, entirely in
 * its constructor. setupZoomConfig, called earlier by the base constructor, does nothing, and
 * setVideoRecording recomputes mEnabled.
 */
package com.motorola.camera.ui.widgets.gl;

import android.util.Range;

import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;

public final class ZoomTeleExtraEntity extends ZoomEntity {
    public ZoomTeleExtraEntity(ZoomSegment zoomSegment,
                               CameraType cameraType,
                               boolean isCliDisplay,
                               boolean isMaster) {
        // The segment comes first in this constructor's parameters but second in the base
        // constructor's.
        super(cameraType, zoomSegment, isCliDisplay);

        // Blending takes precedence; otherwise the master uses BACK_MAIN and the other uses
        // BACK_TELE.
        mCameraType = isZoomBendingCamera() ?
                CameraType.ZOOM_BLENDING :
                isMaster ? CameraType.BACK_MAIN :
                        CameraType.BACK_TELE;

        mEnabled = ZoomHelper.showTeleExtra() && SettingsHelper.isZoomSupported(mCameraType, mIsCliDisplay);

        // BACK_MAIN uses its per-camera max, while blending and tele use the blending-camera max.
        float maxZoomX = mCameraType == CameraType.BACK_MAIN
                ? ZoomHelper.getMaxSupportedZoomByCamera(CameraType.BACK_MAIN)
                : ZoomHelper.getMaxSupportedZoomXByBlendingCamera(mCameraType);

        // Keep the upper bound at or above the lower bound
        maxZoomX = Math.max(maxZoomX, ZOOM_TELE_EXTRA_RATIO);
        // Example: a ratio of 10.0 and a camera max of 8.0 give a range of 10.0 to 10.0.
        mZoomRatioRange = new Range(ZOOM_TELE_EXTRA_RATIO, maxZoomX);
    }

    @Override
    public final void setupZoomConfig() {
        // It is already setup in the constructor
    }

    @Override
    public final void setVideoRecording(boolean recording) {
        mRecording = recording;
        mEnabled = recording
                ? mEnabled & (mCameraType == mCurrentCameraType)
                : ZoomHelper.showTeleExtra() && SettingsHelper.isZoomSupported(mCameraType, mIsCliDisplay);
    }
}
