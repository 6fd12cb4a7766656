/*
 * Exposes compose's Color(Long) as a static Java method that returns the packed colour value; the
 * class can't be instantiated.
 */
package app.pager;

import androidx.compose.ui.graphics.ColorKt;

/**
 * Colour values of the palettes beside it (ThemeColors, BrandColors, AccentColors), which the
 * release build wrote as calls on the library's Brush: the packed compose Color of an ARGB value.
 */
final class Brush {
    private Brush() {
    }

    /** The packed compose Color of [argb] (alpha in the top byte), as compose's Color(Long) makes it. */
    static long Color(long argb) {
        return ColorKt.Color(argb);
    }
}
