/*
 * Pins the portrait segment to a single zoom value: the segment is mapped to a focal segment,
 * whose zoom value becomes both range bounds and whose camera type becomes mCameraType, while the
 * flags keep their defaults.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.utility.ZoomSegment;
import com.motorola.camera.settings.CameraType;
import android.util.Range;

import com.motorola.camera.utility.PortraitLensUtil;

public final class ZoomPortraitEntity extends ZoomEntity {

    protected ZoomPortraitEntity() {
        super(null,null, false);
    }

    public ZoomPortraitEntity(CameraType cameraType, ZoomSegment zoomSegment, boolean isCliDisplay) {
        super(cameraType, zoomSegment, isCliDisplay);
    }

    @Override
    public final void setupZoomConfig() {
        PortraitLensUtil.FocalSegment focalSegment
                = PortraitLensUtil.mapZoomSegmentToFocalSegment(mZoomSegment);
        float value = PortraitLensUtil.getZoomValue(focalSegment);
        mZoomRatioRange = new Range(value, value);
        mCameraType = PortraitLensUtil.getCameraType(focalSegment);
    }
}
