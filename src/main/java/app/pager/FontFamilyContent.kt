package app.pager

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.text.font.FontFamily

/**
 * Re-invokes [CropThemes.CropThemeProvider] with the captured arguments when its scope restarts.
 */
class FontFamilyContent(
    private val primaryColor: ColorPalette,
    private val secondaryColor: ColorPalette,
    private val isDarkTheme: Boolean,
    private val typography: FontFamily,
    private val content: (Composer, Int) -> Unit,
    private val changed: Int,
    private val defaults: Int
) : (Composer, Int) -> Unit {
    /**
     * Bit 1 is set on the changed flags so the restarted call recomposes instead of skipping.
     */
    override fun invoke(composer: Composer, force: Int) {
        CropThemes.CropThemeProvider(
            primaryColor,
            secondaryColor,
            isDarkTheme,
            typography,
            content,
            composer,
            updateChangedFlags(changed or 1),
            defaults
        )
    }
}
