package com.motorola.tools.myui;

/**
 * Attribute ids for the auto-size text view, in the order its styled-attribute indices expect.
 */
public abstract class R$styleable {
    public static final int[] MyUIAutoSizeTextView = {2130969516, 2130969517, 2130969518, 2130969519};
}
