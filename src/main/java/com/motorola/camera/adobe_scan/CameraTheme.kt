package com.motorola.camera.adobe_scan

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import com.motorola.camera.ui.compose.DarkCustomColors
import com.motorola.camera.ui.compose.LocalCustomColors

/**
 * The dark theme of the scanner's screens: the system's dynamic dark colours where the system has
 * them (API 31), the default dark scheme before; the dialogs take the dark custom colours.
 */
@Composable
fun CameraTheme(content: @Composable () -> Unit) {
    val colorScheme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        dynamicDarkColorScheme(LocalContext.current)
    } else {
        darkColorScheme()
    }
    CompositionLocalProvider(LocalCustomColors provides DarkCustomColors) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
