/*
 * One portrait lens toggle tied to a focal segment. It has no label text and takes its start zoom
 * from the owning ZoomToggleTexture through getPortraitZoomValue. Like the lens toggles, it passes
 * a touch down on only when it is selected and the current zoom equals its start zoom exactly,
 * keeps that result for the matching touch up, and on a tap asks the shared callback to switch to
 * its segment.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import com.motorola.camera.ui.widgets.gl.BooleanAttribute;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.utility.PortraitLensUtil;

public final class PortraitToggleTexture extends ToggleTexture {
    public final ZoomToggleTexture mOwner;
    public final PortraitLensUtil.FocalSegment focalSegment;
    /**
     * Written by each touch down and read by the next touch up.
     */
    public boolean mTouchDownHandled = false;

    public PortraitToggleTexture(ZoomToggleTexture zoomToggleTexture, iRenderer iRenderer, iGlComponent iGlComponent, PortraitLensUtil.FocalSegment focalSegment) {
        super(iRenderer, iGlComponent, "");
        this.mOwner = zoomToggleTexture;
        this.focalSegment = focalSegment;
    }

    @Override
    public final void handleTouchDown() {
        ZoomToggleTexture owner = this.mOwner;
        boolean handled = false;
        if (owner.mCallback != null && isSelected()) {
            float currentValueX = owner.mCurrentValueX;
            if (currentValueX == owner.getPortraitZoomValue(this.focalSegment)) {
                this.focalSegment.getZoomSegment();
                handled = owner.mCallback.onTouchDown(owner.mCameraType);
            }
        }
        this.mTouchDownHandled = handled;
    }

    @Override
    public final void handleTouchUp() {
        BooleanAttribute callback = this.mOwner.mCallback;
        if (callback != null && this.mTouchDownHandled) {
            callback.onTouchUp();
        }
    }

    @Override
    public final void handleSingleTap() {
        ZoomToggleTexture owner = this.mOwner;
        BooleanAttribute callback = owner.mCallback;
        if (callback != null) {
            callback.toggleSingleTap(this.focalSegment.getZoomSegment(), owner.getPortraitZoomValue(this.focalSegment), owner.mCameraType);
        }
    }
}
