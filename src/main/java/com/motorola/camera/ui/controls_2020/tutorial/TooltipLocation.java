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
    LEFT_CENTER_RTL(R.drawable.tooltip_triangle_left);
    
    /**
     * The constructor always overwrites this default.
     */
    public int mRes = R.drawable.tooltip_triangle_top;

    private TooltipLocation(int res) {
        this.mRes = res;
    }
}
