package com.motorola.camera.ui.uicomponents;

import android.view.View;

import com.motorola.camera.EventListener;

/**
 * Header component class.
 */
public abstract class HeaderComponent extends AbstractComponent implements View.OnClickListener {

    /**
     * Creates the header component.
     * @param root the parent view of the component
     * @param manager the event listener of the component
     */
    public HeaderComponent(View root, EventListener manager) {
        // Subclasses must also implement View.OnClickListener.
        super(root, manager);
    }
}
