package com.motorola.camera.provider.interfaces;

import android.graphics.PointF
import android.graphics.Rect;

import java.util.ArrayList;

/*
 * This is an Interface to get information about Display Cutout.
 */
public interface DisplayCutoutProvider {

    /*
     * Return the rightmost cutout rect
     */
    val rightmostCutoutRect: Rect

    /*
     * Return all the cutout coordinates in the device
     */
    val cutoutsCoordinates: ArrayList<PointF>

    /*
     * Return true if the device has a display cutout
     */
    val hasCutout: Boolean
}
