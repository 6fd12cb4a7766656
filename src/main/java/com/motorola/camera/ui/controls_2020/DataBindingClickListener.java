package com.motorola.camera.ui.controls_2020;

import com.motorola.camera.ui.controls_2020.controlbar.BaseControlBarItem;

/**
 * Base interface for data binding to handle click event.
 */
public interface DataBindingClickListener {

    /**
     * Called with the control bar item whose bound view was clicked.
     */
    void onClick(BaseControlBarItem item);

}
