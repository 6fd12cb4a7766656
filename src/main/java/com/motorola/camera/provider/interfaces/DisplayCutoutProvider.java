package com.motorola.camera.provider.interfaces;

import android.graphics.Rect;

import java.util.ArrayList;

/*
 * This is an Interface to get information about Display Cutout.
 */
public interface DisplayCutoutProvider {

    /*
     * Return the rightmost cutout rect
     */
    Rect getRightmostCutoutRect();

    /*
     * Return all the cutout coordinates in the device
     */
    ArrayList getCutoutsCoordinates();

    /*
     * Return true if the device has a display cutout
     */
    boolean getHasCutout();
}
