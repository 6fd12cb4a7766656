package com.motorola.camera.ui.compose

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Wraps content in a MaterialTheme that always uses the system dynamic dark scheme, even when the
 * device is in light mode.
 */
internal class CameraThemeContent(private val content: @Composable () -> Unit) {

    /**
     * Dynamic color schemes need API 31, so callers must check the SDK level before invoking.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    @Composable
    fun invoke() {
        val context = LocalContext.current
        // On API 34+ this reads the system dark color roles directly; below that it
        // builds tonal palettes from the system accent and neutral colors.
        val dynamicColorScheme = dynamicDarkColorScheme(context)
        MaterialTheme(colorScheme = dynamicColorScheme, content = content)
    }
}
