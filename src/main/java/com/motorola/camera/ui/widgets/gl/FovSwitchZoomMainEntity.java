/*
 * Fixes the front main camera's zoom range to a single ratio read from the selfie FOV switch
 * setting.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.utility.ZoomSegment;
import android.util.Range;

import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;

public final class FovSwitchZoomMainEntity extends ZoomEntity {
    @Override
    public final void setupZoomConfig() {
        // Casting value × 100 to int truncates toward zero to two decimals: 1.237 becomes 123,
        // then 1.23. Both range bounds are that same value.
        float zoomRatioValue = (int) (SettingsHelper.getSelfieFovSwitchValue() * 100.0f);
        float zoomRatioValue2 = zoomRatioValue / 100.0f;
        this.mZoomRatioRange = new Range<>(Float.valueOf(zoomRatioValue2), Float.valueOf(zoomRatioValue2));
        this.mCameraType = CameraType.FRONT_MAIN;
    }

    protected FovSwitchZoomMainEntity() {
        super(null, null, false);
    }

    public FovSwitchZoomMainEntity(CameraType cameraType, ZoomSegment zoomSegment, boolean isCliDisplay) {
        super(cameraType, zoomSegment, isCliDisplay);
    }
}
