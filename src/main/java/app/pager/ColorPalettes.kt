/*
 * Defines the scanner's colour palettes and supplies them, together with a font, to composables
 * through two static composition locals. CropThemes.Theme forwards to CropThemeProvider. That
 * provider picks the dark or light palette by the flag and provides it, with the font, to content.
 * Composables outside any provider get the light palette and the default font.
 */
package app.pager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/** The colours of the scanner's camera and crop views (see ScanUIManager.ThemeColors). */
@Immutable
data class ColorPalette(
    val previewBackground: Color,
    val boundaryDetectorDotInner: Color,
    val boundaryDetectorDotOuter: Color,
    val cropBoundary: Color,
    val progressBar: Color,
    val progressBarTrack: Color,
)

/** The scanner's base palettes; the app may override their scan colours (see app.live.ScanTheme). */
object ColorPalettes {
    /**
     * One accent is shared by the dot outline, the crop outline and the progress bar, so changing
     * it recolours all of them.
     */
    private val accent = Color(0xFF008CAD)

    /**
     * The inner dot is white, and the progress track is the accent at 20% opacity.
     */
    val light = ColorPalette(
        previewBackground = Color(0xFFF5F5F5),
        boundaryDetectorDotInner = Color.White,
        boundaryDetectorDotOuter = accent,
        cropBoundary = accent,
        progressBar = accent,
        progressBarTrack = accent.copy(alpha = 0.2f),
    )

    /**
     * The dark palette copies the light one and changes only the background and the track; the
     * accent colours stay the same in both.
     */
    val dark = light.copy(
        previewBackground = Color.Black,
        progressBarTrack = Color.White.copy(alpha = 0.2f),
    )
}

/** The palette of the scanner's views in the current theme. */
val LocalColorPalette = staticCompositionLocalOf { ColorPalettes.light }

/** The font of the scanner's views. */
val LocalScanFontFamily = staticCompositionLocalOf<FontFamily> { FontFamily.Default }

/** Gives the scanner's views their palette and font. */
object CropThemes {
    /** [darkPalette] while [darkTheme], [lightPalette] otherwise. */
    @Composable
    fun Theme(
        darkPalette: ColorPalette,
        lightPalette: ColorPalette,
        darkTheme: Boolean,
        typography: FontFamily = FontFamily.Default,
        content: @Composable () -> Unit,
    ) {
        // The dark palette is passed first, as primaryColor, which the provider uses when the
        // theme is dark.
        CropThemeProvider(darkPalette, lightPalette, darkTheme, typography, content)
    }

    @Composable
    fun CropThemeProvider(
        primaryColor: ColorPalette,
        secondaryColor: ColorPalette,
        isDarkTheme: Boolean,
        typography: FontFamily,
        content: @Composable () -> Unit,
    ) {
        // A change to a static local's value recomposes all the content under this provider.
        CompositionLocalProvider(
            LocalColorPalette provides if (isDarkTheme) primaryColor else secondaryColor,
            LocalScanFontFamily provides typography,
            content = content,
        )
    }
}

/** The scanner's theme colours, as [ThemeColorsNotProvided] names the palette. */
typealias ScanThemeColors = ColorPalette
