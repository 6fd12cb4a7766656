/*
 * Collects the ARGB colors the GL textures draw with into one immutable object, resolved from the
 * given context at construction so that theme-dependent colors come out right. Most fields read
 * fixed color resources, and two follow Material theme attributes with fallbacks. A few fields
 * share a resource or copy another field, so changing one resource can change several fields.
 */
package com.motorola.camera.ui.widgets;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.material.color.MaterialColors;
import com.motorola.camera3.R;

/**
 * The colors the GL textures draw with, read once from the UI context so that they follow its
 * theme. Each field is an ARGB color.
 */
public final class ColorToolbox {
    public final int primaryMain;
    public final int primaryLight;
    public final int primaryShadow;
    public final int onPrimary;
    public final int surfaceMain;
    public final int surfaceLight;
    public final int surfaceMedium;
    public final int surfaceDark;
    public final int windowBackground;
    public final int navBarBackground;
    public final int tooltipBackground;
    public final int toastBg;
    public final int sliderShadow;
    public final int buttonBackground;
    public final int buttonBackgroundLight;
    public final int buttonActiveColor;
    public final int toggleLightBg;
    public final int toggleUnselectedColor;

    public ColorToolbox(Context context) {
        primaryMain = ContextCompat.getColor(context, R.color.primary_main);
        // Falls back to primaryMain when the theme defines no colorPrimaryContainer, which is why
        // primaryMain must be assigned first.
        primaryLight = MaterialColors.getColor(context,
                com.google.android.material.R.attr.colorPrimaryContainer, primaryMain);
        // Falls back to the black color resource when the theme has no colorOnPrimary.
        onPrimary = MaterialColors.getColor(context,
                com.google.android.material.R.attr.colorOnPrimary,
                ContextCompat.getColor(context, R.color.black));
        primaryShadow = ContextCompat.getColor(context, R.color.black_54);
        surfaceMain = ContextCompat.getColor(context, R.color.surface_main);
        surfaceLight = ContextCompat.getColor(context, R.color.surface_light);
        surfaceMedium = ContextCompat.getColor(context, R.color.overlay_surface_medium);
        surfaceDark = ContextCompat.getColor(context, R.color.black_80);
        windowBackground = ContextCompat.getColor(context, R.color.window_background);
        // navBarBackground and toastBg read the same resource, so they always hold the same color.
        navBarBackground = ContextCompat.getColor(context, R.color.scrim_black_medium);
        tooltipBackground = ContextCompat.getColor(context, R.color.tooltip_background_color);
        toastBg = ContextCompat.getColor(context, R.color.scrim_black_medium);
        sliderShadow = ContextCompat.getColor(context, R.color.black_50);
        // sliderShadow and buttonBackground read the same resource.
        buttonBackground = ContextCompat.getColor(context, R.color.black_50);
        buttonBackgroundLight = ContextCompat.getColor(context, R.color.white_20);
        // Copies primaryMain's value, so it does not follow the theme container color held in
        // primaryLight.
        buttonActiveColor = primaryMain;
        toggleLightBg = ContextCompat.getColor(context, R.color.white_80);
        toggleUnselectedColor = ContextCompat.getColor(context, R.color.white);
    }
}
