/*
 * Configures the segment that starts at 2x on the main or blending camera; it is enabled only when
 * the 2x main option is shown and zoom is supported for that camera.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.utility.ZoomSegment;
import android.util.Range;

import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;

public final class ZoomMain2XEntity extends ZoomEntity {
    protected ZoomMain2XEntity() {
        super(null, null, false);
    }

    public ZoomMain2XEntity(CameraType cameraType, ZoomSegment zoomSegment, boolean isCliDisplay) {
        super(cameraType, zoomSegment, isCliDisplay);
    }

    @Override
    public final void setVideoRecording(boolean recording) {
        mRecording = recording;
        // During recording the flag can only stay on or turn off: it stays on if this entity
        // drives the open camera or knife switch allows its segment; when recording stops it is
        // recomputed from settings.
        mEnabled = recording
                ? mEnabled & ((mCameraType == mCurrentCameraType) || keepEnableWhileRecording())
                : ZoomHelper.showMain2x() && SettingsHelper.isZoomSupported(mCameraType, mIsCliDisplay);
    }

    @Override
    public final void setupZoomConfig() {
        mCameraType = isZoomBendingCamera() ? CameraType.ZOOM_BLENDING : CameraType.BACK_MAIN;
        mEnabled = ZoomHelper.showMain2x() && SettingsHelper.isZoomSupported(mCameraType, mIsCliDisplay);

        // Example: with a tele camera and a tele segment starting at 3.0, the top is 2.99; without
        // a tele camera, the camera's own max is used.
        float maxZoomX = SettingsManager.hasBackTeleCamera() && (mJsonConfigSegments[2] != 0.0f) ?
                // With a tele camera and its transition segment defined,
                // end just below the tele segment.
                mJsonConfigSegments[2] - 0.01f
                : ZoomHelper.getMaxSupportedZoomByCamera(mCameraType);

        // Keep the upper bound at or above the lower bound
        maxZoomX = Math.max(maxZoomX, 2.0f);
        mZoomRatioRange = new Range(2.0f, maxZoomX);
    }
}
