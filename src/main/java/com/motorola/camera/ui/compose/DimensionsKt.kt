@file:JvmName("DimensionsKt")

package com.motorola.camera.ui.compose

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.structuralEqualityPolicy

/**
 * Dynamic with structural equality: only readers recompose, and only when the new value is not
 * equal to the old one. Without a provider, readers get the default Dimensions.
 */
val LocalDim = compositionLocalOf(structuralEqualityPolicy()) { Dimensions() }
