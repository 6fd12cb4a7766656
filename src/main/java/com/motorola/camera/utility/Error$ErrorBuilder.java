package com.motorola.camera.utility;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView$ViewHolder;

/**
 * Holds the fields used to construct an <code>Error</code>.
 */
public final class Error$ErrorBuilder {

    /**
     * The error specific to the camera sensor.
     */
    public int sensor = 0;
    /**
     * The error specific to the storage used.
     */
    public int storage = 0;
    /**
     * The error specific to the dimensions of the display.
     */
    public int display = 0;
    /**
     * The error specific to the camera hardware.
     */
    public int errorDescription = 1;

    public Error$ErrorBuilder(int sensor, int storage, int display, int errorDescription) {
        this.sensor = sensor;
        this.storage = storage;
        this.display = display;
        this.errorDescription = errorDescription;
    }

    /**
     * Keeps the field defaults: sensor, storage and display 0, errorDescription 1.
     */
    public Error$ErrorBuilder(Object object) {
    }

    /**
     * Sets the values from the bounds of a <code>ViewHolder</code>'s item view.
     *
     * @param viewHolder The View to get the position from.
     */
    public final void setFrom(RecyclerView$ViewHolder viewHolder) {
        View itemView = viewHolder.itemView;
        // Copies the item view's left, top, right and bottom into sensor, storage, display and
        // errorDescription, in that order.
        this.sensor = itemView.getLeft();
        this.storage = itemView.getTop();
        this.display = itemView.getRight();
        this.errorDescription = itemView.getBottom();
    }
}
