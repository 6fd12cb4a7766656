/*
 * Short read-only accessors for the theme values the dialogs use. Each getter reads a composition
 * local, so it only works during composition and yields the nearest provided value or the default.
 */
package com.motorola.camera.ui.compose.composable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import com.motorola.camera.ui.compose.CustomColors
import com.motorola.camera.ui.compose.Dimensions
import com.motorola.camera.ui.compose.LocalCustomColors
import com.motorola.camera.ui.compose.LocalDim

/** The dimensions the camera theme provides, as the dialogs read them. */
val RbsDimensions: Dimensions
    @Composable
    @ReadOnlyComposable
    get() = LocalDim.current

/** The custom colours the camera theme provides (the dark ones under [com.motorola.camera.ui.compose.CameraTheme]). */
val RbsColors: CustomColors
    @Composable
    @ReadOnlyComposable
    get() = LocalCustomColors.current
