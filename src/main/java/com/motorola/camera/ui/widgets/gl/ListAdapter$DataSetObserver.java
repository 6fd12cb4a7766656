package com.motorola.camera.ui.widgets.gl;

/**
 * Notified when the list content changes
 */
public interface ListAdapter$DataSetObserver {
    /**
     * Called after every change to the list; the kind of change is not passed on.
     */
    void onChanged();
}
