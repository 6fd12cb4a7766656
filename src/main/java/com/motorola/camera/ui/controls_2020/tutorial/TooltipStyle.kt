/*
 * Holds only the two style constants, with no data or behaviour.
 */
package com.motorola.camera.ui.controls_2020.tutorial

/**
 * The colour scheme of a [SingleTooltip]: the primary tooltip background, or the secondary one.
 */
enum class TooltipStyle {
    PRIMARY,
    SECONDARY
}
