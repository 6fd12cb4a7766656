/*
 * Holds the scan UI's theme settings as Compose state and turns them into the palettes that
 * CropThemes.Theme renders with. themeType, lightColors and darkColors start from Auto and the
 * stock ColorPalettes values. Assigning any of them recomposes the readers of Theme. Theme then
 * picks dark or light and lays the six configurable colors over the matching stock palette. The
 * object also keeps a table of ToolDescription values, and getToolDescription maps an operation's
 * ordinal to one of them.
 */
package app.live

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import app.pager.ColorPalettes
import app.pager.CropThemes
import com.motorola.camera3.R
import com.adobe.scan.sdk.ScanAppConnection
import com.adobe.scan.sdk.ScanUIManager

/**
 * A single shared instance, so every Theme caller reads and writes the same three state holders.
 */
object ScanTheme {
    // Cached theme configuration (can be set programmatically)
    val themeType: MutableState<ScanUIManager.ThemeType> =
        mutableStateOf(ScanUIManager.ThemeType.Auto)
    /**
     * Seeded from the six overridable fields of the stock light palette, so an untouched value
     * carries the stock colors.
     */
    val lightColors: MutableState<ScanUIManager.ThemeColors> =
        mutableStateOf(
            with(ColorPalettes.light) {
                ScanUIManager.ThemeColors(
                    previewBackground,
                    boundaryDetectorDotInner,
                    boundaryDetectorDotOuter,
                    cropBoundary,
                    progressBar,
                    progressBarTrack
                )
            }
        )
    /**
     * The same six fields, taken from the stock dark palette.
     */
    val darkColors: MutableState<ScanUIManager.ThemeColors> =
        mutableStateOf(
            with(ColorPalettes.dark) {
                ScanUIManager.ThemeColors(
                    previewBackground,
                    boundaryDetectorDotInner,
                    boundaryDetectorDotOuter,
                    cropBoundary,
                    progressBar,
                    progressBarTrack
                )
            }
        )

    @Composable
    fun Theme(content: @Composable () -> Unit) {
        // Auto follows the system setting at each composition, while Light and Dark ignore it.
        val darkTheme = when (themeType.value) {
            ScanUIManager.ThemeType.Auto -> isSystemInDarkTheme()
            ScanUIManager.ThemeType.Light -> false
            ScanUIManager.ThemeType.Dark -> true
        }

        // Keyed on lightColors.value, so the copy is redone only when that key changes; palette
        // fields outside the six keep their stock light values.
        val themeColors = remember(lightColors.value) {
            val colors = lightColors.value
            ColorPalettes.light.copy(
                previewBackground = colors.previewBackground,
                boundaryDetectorDotInner = colors.boundaryDetectorDotInner,
                boundaryDetectorDotOuter = colors.boundaryDetectorDotOuter,
                cropBoundary = colors.cropBoundary,
                progressBar = colors.progressBar,
                progressBarTrack = colors.progressBarTrack,
            )
        }
        // Mirrors the light branch, using darkColors against the stock dark palette.
        val themeColorsDark = remember(darkColors.value) {
            val colors = darkColors.value
            ColorPalettes.dark.copy(
                previewBackground = colors.previewBackground,
                boundaryDetectorDotInner = colors.boundaryDetectorDotInner,
                boundaryDetectorDotOuter = colors.boundaryDetectorDotOuter,
                cropBoundary = colors.cropBoundary,
                progressBar = colors.progressBar,
                progressBarTrack = colors.progressBarTrack,
            )
        }

        // Hands over both palettes, dark first, together with the resolved darkTheme flag.
        CropThemes.Theme(themeColorsDark, themeColors, darkTheme, content = content)
    }

    /** Shows [content] in the scan theme, see [Theme]. */
    @Composable
    fun applyTheme(content: @Composable () -> Unit) = Theme(content)

    /**
     * descriptionNone and descriptionBlank pass an explicit fourth argument, unlike most entries.
     */
    val descriptionNone = ToolDescription(R.string.adb_none_description_s, 0, R.string.common_menu_button, 2)

    // Values are created but not kept
    init {
        Color(0xFF008CAD)
        mutableIntStateOf(0)
    }

    val descriptionBlank = ToolDescription(0, 0, R.string.toolbar_more_button, 3)
    /**
     * Entries given three arguments take ToolDescription's default for the fourth.
     */
    val descriptionAutoCrop = ToolDescription(R.string.adb_apply_crop_description_s, R.string.adb_apply_crop_confirm_s, R.string.adb_apply_crop_short_s)
    val descriptionRotate = ToolDescription(R.string.adb_rotate_button_description_s, R.string.adb_rotate_confirm_s, R.string.adb_rotate_short_s)
    val descriptionFilter = ToolDescription(R.string.adb_crop_button_description_s, R.string.adb_crop_confirm_s, R.string.adb_crop_short_s)
    val descriptionSave = ToolDescription(R.string.adb_apply_filters_description_s, R.string.adb_apply_filters_confirm_s, R.string.adb_apply_filters_short_s)
    val descriptionShare = ToolDescription(R.string.adb_share_button_description_s, R.string.adb_share_confirm_s, R.string.adb_share_short_s)
    val descriptionCloud = ToolDescription(R.string.adb_save_button_description_s, R.string.adb_save_confirm_s, R.string.adb_save_short_s)
    val descriptionSign = ToolDescription(R.string.adb_save_as_button_description_s, R.string.adb_save_as_confirm_s, R.string.adb_save_as_short_s)
    val descriptionExport = ToolDescription(R.string.adb_export_page_button_description_s, R.string.adb_export_page_confirm_s, R.string.adb_export_page_short_s)
    val descriptionDelete = ToolDescription(R.string.adb_delete_page_button_description_s, R.string.adb_delete_page_confirm_s, R.string.adb_delete_page_short_s)
    val descriptionAddPage = ToolDescription(R.string.adb_add_page_button_description_s, R.string.adb_add_page_confirm_s, 0, 4)
    val descriptionOcr = ToolDescription(R.string.adb_scan_text_button_description_s, R.string.adb_scan_text_confirm_s, R.string.adb_scan_text_short_s)
    val descriptionFlash = ToolDescription(R.string.adb_flash_button_description_s, R.string.adb_flash_confirm_s, R.string.adb_flash_short_s)
    val descriptionMove = ToolDescription(R.string.adb_move_pages_button_description_s, R.string.adb_move_pages_confirm_s, 0, 4)
    val descriptionCopy = ToolDescription(R.string.adb_copy_pages_button_description_s, R.string.adb_copy_pages_confirm_s, 0, 4)

    /**
     * These names share the instance on the right rather than building their own; for example,
     * descriptionCrop is the object made from the adb_crop strings and stored as
     * descriptionFilter.
     */
    val descriptionCrop = descriptionFilter
    val descriptionTextLayer = descriptionSave
    val descriptionTable = descriptionShare
    val descriptionScan = descriptionDelete
    val descriptionShape = descriptionAddPage

    /**
     * Matches on the enum's ordinal, not its constants, so reordering or inserting Operation
     * entries changes which description each operation gets. For example, ordinal 3 yields
     * descriptionCloud, built from the adb_save strings. Ordinals 0 and 1 yield null, and any
     * ordinal above 7 throws NoWhenBranchMatchedException.
     */
    fun getToolDescription(operation: ScanAppConnection.Operation): ToolDescription? =
        when (operation.ordinal) {
            0, 1 -> null
            2 -> descriptionCrop
            3 -> descriptionCloud
            4 -> descriptionAutoCrop
            5 -> descriptionRotate
            6 -> descriptionSign
            7 -> descriptionExport
            else -> throw NoWhenBranchMatchedException()
        }
}
