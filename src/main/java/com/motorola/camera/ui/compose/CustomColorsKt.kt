/*
 * Declares the light and dark colour sets for dialogs and the storage-full notice, plus the
 * composition local that passes one set down the tree.
 */
@file:JvmName("CustomColorsKt")

package com.motorola.camera.ui.compose

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// The colors are ARGB, 0xAARRGGBB; for example, 0xFF1A1C1E is an opaque near-black.
val LightCustomColors = CustomColors(
    dialogBackgroundColor = Color.White,
    dialogTitleColor = Color(0xFF43474E),
    dialogTextColor = Color(0xFF1A1C1E),
    dialogButtonColor = Color(0xFF1A1C1E),
    storageFullBackgroundColor = Color.White,
    storageFullTextColor = Color(0xFF1A1C1E),
)

/**
 * This is the set CameraTheme provides: dark dialog and storage-full backgrounds with white or
 * near-white title, text and buttons.
 */
val DarkCustomColors = CustomColors(
    dialogBackgroundColor = Color(0xFF363940),
    dialogTitleColor = Color(0xFFF1F0F4),
    dialogTextColor = Color.White,
    dialogButtonColor = Color.White,
    storageFullBackgroundColor = Color(0xFF1B2029),
    storageFullTextColor = Color.White,
)

// A static local: when its value changes, the whole subtree recomposes, not just the
// readers. Without a provider, readers get the default CustomColors.
val LocalCustomColors = staticCompositionLocalOf { CustomColors() }
