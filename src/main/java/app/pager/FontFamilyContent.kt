/*
 * Captures theme colors, a dark-mode flag, a font family and content, so the theme provider call
 * can be made later as a composable invocation.
 */
package app.pager

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily

/**
 * Calls [CropThemes.CropThemeProvider] with the captured arguments.
 */
class FontFamilyContent(
    private val primaryColor: ColorPalette,
    private val secondaryColor: ColorPalette,
    private val isDarkTheme: Boolean,
    private val typography: FontFamily,
    private val content: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke() {
        CropThemes.CropThemeProvider(
            primaryColor,
            secondaryColor,
            isDarkTheme,
            typography,
            content,
        )
    }
}
