/*
 * Zoom entity for the front main camera type that assigns no zoom ratio range itself.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.utility.ZoomSegment;
import com.motorola.camera.settings.CameraType;

public final class FovSwitchZoomUWEntity extends ZoomEntity {
    @Override
    public final void setupZoomConfig() {
        // Unlike the main entity, mZoomRatioRange is not assigned here.
        this.mCameraType = CameraType.FRONT_MAIN;
    }

    protected FovSwitchZoomUWEntity() {
        super(null, null, false);
    }

    public FovSwitchZoomUWEntity(CameraType cameraType, ZoomSegment zoomSegment, boolean isCliDisplay) {
        super(cameraType, zoomSegment, isCliDisplay);
    }
}
