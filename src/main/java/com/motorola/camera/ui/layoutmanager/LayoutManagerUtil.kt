/*
 * Extension functions that answer layout questions about an ILayoutManager. The nullable receivers
 * make every check return false on null. The guideline helper turns a dp line into pixels with the
 * context's density.
 */
@file:JvmName("LayoutManagerUtil")

package com.motorola.camera.ui.layoutmanager

import android.content.Context
import com.motorola.camera3.R
import kotlin.math.roundToInt

// Layout questions the UI asks of the current layout manager. Java callers use the static forms,
// e.g. LayoutManagerUtil.isSplitMode(layoutManager).

/**
 * Split mode is the split-screen layout, whose preview keeps to the upper half of the screen. A
 * null layout manager is not split.
 */
fun ILayoutManager?.isSplitMode(): Boolean {
    return this is SplitScreenLayoutManager
}

/**
 * True on the CLI display when the platform reported a camera cutout and the cutout could be
 * built (API 33 and up). Callers read mDisplayCutout right after this check.
 */
fun ILayoutManager?.hasCliCutout(): Boolean {
    // The is check smart-casts this, so mDisplayCutout is read from the CliLayoutManager.
    return this is CliLayoutManager && mDisplayCutout != null
}

/**
 * True when the CLI cutout sits on the bottom edge, i.e. the built cutout has a non-empty bottom
 * bounding rect. At a display rotation of 180 the cutout is built on the top edge instead.
 */
fun ILayoutManager?.isCliCutoutOnBottom(): Boolean {
    if (!hasCliCutout()) {
        return false
    }
    // hasCliCutout has just proved this is a CliLayoutManager with a cutout, and the cast and the
    // non-null read rely on that.
    val bottomRect = (this as LayoutManager).mDisplayCutout.boundingRectBottom
    return !bottomRect.isEmpty
}

/**
 * Pixel offset from the top for the control panel's bottom guideline: the toggle bar line in dp,
 * scaled by the display density, less the panel's bottom padding. For example a toggle bar at
 * 560 dp, density 2.5 and a 16 dp padding gives 1400 - 40 = 1360 px.
 */
fun Context.controlPanelGuidelineBottom(layoutManager: ILayoutManager): Int {
    val density = resources.displayMetrics.density
    // The dp line is rounded to whole pixels before the padding, which is already in pixels, is
    // taken off.
    return (layoutManager.toggleBarGuideLine * density).roundToInt() -
            resources.getDimensionPixelSize(R.dimen.control_panel_bottom_padding)
}
