package com.motorola.camera.ui;

import android.view.MotionEvent;
import android.view.View;

import com.motorola.camera.ui.uicomponents.GlCameraPreviewComponent;
import com.motorola.camera.ui.widgets.gl.TextureManager;
import com.motorola.camera.ui.widgets.gl.ComponentMotionEventFunction;

/**
 * A {@link View.OnGenericMotionListener} implementation for the {@link UIManager} which handles
 * generic motion events (mouse scrolling, touching pad, etc).
 * <p>
 * All we need to do here is pass the motion events to the preview {@link TextureManager} to
 * handle.
 */

public final class UIManagerGenericMotionListener implements View.OnGenericMotionListener {

    public final UIManager manager;

    public UIManagerGenericMotionListener(final UIManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean onGenericMotion(View view, MotionEvent event) {
        // The preview component is held by reference and may be absent; without it the event is
        // reported as unhandled.
        final GlCameraPreviewComponent previewComponent =
                (GlCameraPreviewComponent) manager.mCameraPreviewComponent.get();
        if (previewComponent != null) {
            return previewComponent.mPreviewSurfaceView.mTextureManager
                .onMotionEvent(event, new ComponentMotionEventFunction(0));
        }
        // Returning false lets the view system pass the event on to other handlers.
        return false;
    }
}
