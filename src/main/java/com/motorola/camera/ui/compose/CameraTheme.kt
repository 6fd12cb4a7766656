/*
 * Themes camera compose content. It always provides the dark custom colours, then picks the
 * Material colour scheme by platform level.
 */
package com.motorola.camera.ui.compose

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/**
 * The camera's dark theme, for the camera's compose components and the scanner's screens: the
 * system's dynamic dark colours where the system has them (API 31, see [CameraThemeContent]), the
 * default dark scheme before; the dialogs take the dark custom colours.
 */
@Composable
fun CameraTheme(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalCustomColors provides DarkCustomColors) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // CameraThemeContent(content) gives a callable that runs at once, inside the provider,
            // so its content still sees the dark custom colours.
            CameraThemeContent(content).invoke()
        } else {
            MaterialTheme(colorScheme = darkColorScheme(), content = content)
        }
    }
}
