// Stand-in for the Adobe Scan SDK (com.adobe.scan.sdk, vendor code not served here): the look of the scan
// screens the app sets up. The theme to follow (ThemeType), the colours of the scan views (ThemeColors; the
// tree keeps its compiled form as ScanUIManager$ThemeColors.java, which stays out of the build: same class
// name) and the description of a tool button.
package com.adobe.scan.sdk

import androidx.compose.ui.graphics.Color

class ScanUIManager private constructor() {
    /** Auto follows the system's dark setting; Light and Dark ignore it. */
    enum class ThemeType {
        Auto, Light, Dark
    }

    data class ThemeColors(
        val previewBackground: Color,
        val boundaryDetectorDotInner: Color,
        val boundaryDetectorDotOuter: Color,
        val cropBoundary: Color,
        val progressBar: Color,
        val progressBarTrack: Color
    )

    /**
     * Marker type with no members; implementations describe a tool.
     */
    interface ToolDescription
}
