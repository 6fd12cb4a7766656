package com.motorola.camera.ui.controls_2020.settings.preferences.generic;

/**
 * Implementers take a drawable resource id to use as the preference's rounded background.
 */
public interface RoundedPreferenceDelegate {
    void setBackgroundDrawable(int drawableResId);
}
