/*
 * Lists four placement values, in the ordinal order left, right, top and bottom.
 */
package com.motorola.camera.ui.controls_2020.sliderbar.facebeauty;

public enum TEXT_LOCATION {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
