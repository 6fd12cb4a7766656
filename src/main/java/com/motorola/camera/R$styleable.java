package com.motorola.camera;

/**
 * Each array lists the attribute resource ids for one custom view, in the order its attribute
 * indices refer to them.
 */
public abstract class R$styleable {
    public static final int[] BeautySeekBar = {2130968727, 2130968728, 2130968729};
    public static final int[] FaceBeautyRecyclerView = {2130968726};
    public static final int[] ImagePreference = {2130969195};
    public static final int[] PagerIndicator = {2130968936, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001};
    public static final int[] ProModeSliderBar = {2130969206, 2130969207};
    public static final int[] RadiusCardView = {2130969643, 2130969644, 2130969645, 2130969646};
}
