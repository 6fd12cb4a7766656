/*
 * Places a UiMaskComponent's thumbnail at the stored x and a density-scaled y. It then puts the
 * edit button so its bottom-right corner meets the thumbnail's. Finally it makes the thumbnail and
 * background visible, while the edit button's visibility is left as it was.
 */
package com.motorola.camera.ui.widgets.gl;

import android.view.View;

import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;

/**
 * Positions the thumbnail and anchors the edit button to its bottom-right corner, then shows both.
 */
public final class ThumbnailPlacementRunnable implements Runnable
{
    public final ScanPostCaptureListener listener;
    public final float x;
    public final float yFraction;
    /**
     * Stored as the interface, but the constructor takes only a LayoutManager, so the cast in run
     * cannot fail.
     */
    public final ILayoutManager layoutManager;
    
    public ThumbnailPlacementRunnable(final ScanPostCaptureListener listener, final float x, final float yFraction, final LayoutManager layoutManager) {
        this.listener = listener;
        this.x = x;
        this.yFraction = yFraction;
        this.layoutManager = layoutManager;
    }
    
    @Override
    public final void run() {
        final UiMaskComponent component = listener.component;
        component.mPostCapture.setX(x);
        // The Y value is a fraction scaled by the surface density rather than an absolute pixel
        // value.
        component.mPostCapture.setY(yFraction * ((LayoutManager)layoutManager).mSurfaceDensity);
        // Reading the width and height here assumes the thumbnail has already been laid out.
        // Otherwise they are 0 and the button lands at x minus its own width.
        component.mEditButton.setX(x + component.mPostCapture.getWidth() - component.mEditButton.getWidth());
        component.mEditButton.setY(component.mPostCapture.getY() + component.mPostCapture.getHeight() - component.mEditButton.getHeight());
        component.mPostCapture.setVisibility(View.VISIBLE);
        component.mBg.setVisibility(View.VISIBLE);
    }
}
