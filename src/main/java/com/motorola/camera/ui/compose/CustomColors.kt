/*
 * Default colors and a disabled-button alpha for Compose UI, kept in an immutable data class so
 * that callers change single entries with copy.
 */
package com.motorola.camera.ui.compose

import androidx.compose.ui.graphics.Color

/**
 * Later defaults read earlier parameters: a toolbarButtonColor passed in also becomes the bottom
 * bar color and, at disableButtonAlpha, its disabled color.
 */
data class CustomColors(
    val disableButtonAlpha: Float = 0.38f,
    val coreBrandVellum100: Color = Color(0xFFFFFFFF),
    val coreBrandVellum80: Color = Color(0xFFCAC6C2),
    val coreBrandVellum20: Color = Color(0xFF2C3038),
    val toolbarButtonColor: Color = Color(0xFFF3F4F6),
    val bottomBarButtonColor: Color = toolbarButtonColor,
    val bottomBarButtonColorDisabled: Color = toolbarButtonColor.copy(alpha = disableButtonAlpha),
    val dialogBackgroundColor: Color = Color.Unspecified,
    val dialogTitleColor: Color = Color.Unspecified,
    val dialogTextColor: Color = Color.Unspecified,
    val dialogButtonColor: Color = Color.Unspecified,
    val storageFullBackgroundColor: Color = Color.Unspecified,
    val storageFullTextColor: Color = Color.Unspecified,
)
