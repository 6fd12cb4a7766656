package com.motorola.camera.ui.controls_2020;

import android.animation.AnimatorListenerAdapter;

/**
 * Listener attached to drawable rotation animations; it reacts to no animation events.
 */
public final class DrawableRotationListener extends AnimatorListenerAdapter {
}
