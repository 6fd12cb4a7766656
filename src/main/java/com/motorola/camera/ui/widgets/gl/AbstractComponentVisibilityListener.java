package com.motorola.camera.ui.widgets.gl;

/**
 * Listener notified when the visibility of a component has changed.
 */
public abstract class AbstractComponentVisibilityListener {
    /**
     * Called when the visibility has actually changed to a new value.
     */
    public abstract void onVisibilityChanged();
}
