package com.motorola.camera.ui.controls_2020.settings.preferences.generic;

import android.content.Context;
import android.view.View;

/**
 * Implementers take a drawable resource id to use as the preference's rounded background.
 */
public interface RoundedPreferenceDelegate {
    void setBackgroundDrawable(int drawableResId);

    /**
     * Styles a bound row (background or padding, title colour). Rows that style themselves keep
     * this default, which does nothing; RoundedPreferenceImpl does the work for its delegators.
     */
    default void setRoundedPreferenceStyle(Context context, View itemView) {
    }
}
