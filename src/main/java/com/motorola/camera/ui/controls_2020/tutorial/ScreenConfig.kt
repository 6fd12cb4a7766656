/*
 * Holds two fixed help pages for the mirror mode, each built from resource ids only.
 */
package com.motorola.camera.ui.controls_2020.tutorial

import com.motorola.camera3.R

/**
 * One page of the help pager: a background (0 for none), the content image (an animation-list
 * drawable when mIsAnimation), a header, a description and the title icon the external display
 * shows.
 */
enum class ScreenConfig(
    @JvmField val mBackgroudRes: Int,
    @JvmField val mContentRes: Int,
    @JvmField val mIsAnimation: Boolean,
    @JvmField val mHeaderRes: Int,
    @JvmField val mDescriptionRes: Int,
    @JvmField val mTitleIconRes: Int
) {
    /**
     * The two mirror pages differ only in their description, click or press; neither has a
     * background or an animation.
     */
    SCREEN_MODE_MIRROR_HELP_CLICK(0, R.drawable.ic_mode_mirror, false, R.string.setting_mode_mirror,
        R.string.tutorial_mirror_help_click, R.drawable.ic_mode_mirror),
    SCREEN_MODE_MIRROR_HELP_PRESS(0, R.drawable.ic_mode_mirror, false, R.string.setting_mode_mirror,
        R.string.tutorial_mirror_help_press, R.drawable.ic_mode_mirror)
}
