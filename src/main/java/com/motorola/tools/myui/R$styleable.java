package com.motorola.tools.myui;

/**
 * Attribute ids for the auto-size text view, in the order its styled-attribute indices expect.
 * The ids are those aapt assigns to the app's MyUIAutoSizeTextView styleable (res/values/attrs.xml):
 * myui_maxHeight, myui_maxTextSize, myui_minTextSize, myui_stepGranularity.
 */
public abstract class R$styleable {
    public static final int[] MyUIAutoSizeTextView = com.motorola.camera3.R.styleable.MyUIAutoSizeTextView;
}
