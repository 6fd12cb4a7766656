package com.motorola.camera.ui.controls_2020.tutorial;

import com.motorola.camera3.R;

/**
 * Each location uses the triangle drawable for the opposite side, pointing back toward the anchor.
 * For example, TOP_* uses the bottom triangle.
 */
public enum TooltipLocation {
    TOP_LEFT(R.drawable.tooltip_triangle_bottom),
    TOP_CENTER(R.drawable.tooltip_triangle_bottom),
    TOP_RIGHT(R.drawable.tooltip_triangle_bottom),
    BOTTOM_LEFT(R.drawable.tooltip_triangle_top),
    BOTTOM_CENTER(R.drawable.tooltip_triangle_top),
    BOTTOM_RIGHT(R.drawable.tooltip_triangle_top),
    LEFT_CENTER(R.drawable.tooltip_triangle_right),
    LEFT_CENTER_RTL(R.drawable.tooltip_triangle_left),
    // Layout-relative placements used by the tooltips' show(): TOP* put the pointer below the
    // content, START* above it, END on its end side.
    TOP(R.drawable.tooltip_triangle_bottom),
    TOP_END(R.drawable.tooltip_triangle_bottom),
    START(R.drawable.tooltip_triangle_top),
    START_CENTER(R.drawable.tooltip_triangle_top),
    START_END(R.drawable.tooltip_triangle_top),
    END(R.drawable.tooltip_triangle_right);
    
    /**
     * The constructor always overwrites this default.
     */
    public int mRes = R.drawable.tooltip_triangle_top;

    private TooltipLocation(int res) {
        this.mRes = res;
    }
}
