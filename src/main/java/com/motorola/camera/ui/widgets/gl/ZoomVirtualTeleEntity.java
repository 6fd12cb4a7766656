/*
 * Defines a virtual tele zoom entity fixed to the back main camera. Its range starts at the third
 * JSON segment value, or 1.0 without segments, and ends just below ZOOM_TELE_EXTRA_RATIO when tele
 * extra is shown, otherwise at 6.0. It is enabled outside recording, and during recording stays
 * enabled only if the current camera is back main.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.utility.ZoomSegment;
import android.util.Range;

import com.motorola.camera.settings.CameraType;
import com.motorola.camera.utility.ZoomHelper;

public final class ZoomVirtualTeleEntity extends ZoomEntity {
    protected ZoomVirtualTeleEntity() {
        super(null, null, false);
    }

    public ZoomVirtualTeleEntity(CameraType cameraType, ZoomSegment zoomSegment, boolean isCliDisplay) {
        super(cameraType, zoomSegment, isCliDisplay);
    }

    @Override
    public final void setupZoomConfig() {
        mCameraType = CameraType.BACK_MAIN;
        float zoomMin = mJsonConfigSegments != null ? mJsonConfigSegments[2] : 1.0f;
        float zoomMax = ZoomHelper.showTeleExtra() ? ZoomEntity.ZOOM_TELE_EXTRA_RATIO - 0.01f : 6.0f;
        mZoomRatioRange = new Range<>(zoomMin, zoomMax);
        mEnabled = true;
    }

    @Override
    public final void setVideoRecording(boolean recording) {
        mRecording = recording;
        if (mRecording) {
            mEnabled &= mCameraType == mCurrentCameraType;
        } else {
            mEnabled = true;
        }
    }
}
