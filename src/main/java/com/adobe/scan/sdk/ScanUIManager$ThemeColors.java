/*
 * Holds six colors for a scanning UI as raw packed Compose Color longs and gives them value
 * semantics: equality, hashing and text each run Color's static helpers on every field. Instances
 * are immutable once built.
 */
package com.adobe.scan.sdk;

import androidx.compose.ui.graphics.Color;

import app.pdf.CaptureTimings;

public final class ScanUIManager$ThemeColors {
    /**
     * Each field stores the long that a Compose Color wraps, so the Color helpers below read it as
     * a color.
     */
    public final long boundaryDetectorDotInner;
    public final long boundaryDetectorDotOuter;
    public final long cropBoundary;
    public final long previewBackground;
    public final long progressBar;
    public final long progressBarTrack;

    /**
     * Arguments start with previewBackground, unlike the field order; all six are plain longs, so
     * swapped arguments still compile.
     */
    public ScanUIManager$ThemeColors(long previewBackground, long boundaryDetectorDotInner, long boundaryDetectorDotOuter, long cropBoundary, long progressBar, long progressBarTrack) {
        this.previewBackground = previewBackground;
        this.boundaryDetectorDotInner = boundaryDetectorDotInner;
        this.boundaryDetectorDotOuter = boundaryDetectorDotOuter;
        this.cropBoundary = cropBoundary;
        this.progressBar = progressBar;
        this.progressBarTrack = progressBarTrack;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScanUIManager$ThemeColors)) {
            return false;
        }
        ScanUIManager$ThemeColors scanUIManager$ThemeColors = (ScanUIManager$ThemeColors) other;
        // Compares each field with Color's equality on the raw long, in constructor order; the
        // first mismatch ends the check.
        return Color.equals_impl0(this.previewBackground, scanUIManager$ThemeColors.previewBackground) && Color.equals_impl0(this.boundaryDetectorDotInner, scanUIManager$ThemeColors.boundaryDetectorDotInner) && Color.equals_impl0(this.boundaryDetectorDotOuter, scanUIManager$ThemeColors.boundaryDetectorDotOuter) && Color.equals_impl0(this.cropBoundary, scanUIManager$ThemeColors.cropBoundary) && Color.equals_impl0(this.progressBar, scanUIManager$ThemeColors.progressBar) && Color.equals_impl0(this.progressBarTrack, scanUIManager$ThemeColors.progressBarTrack);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Seeds with previewBackground's hash times 31, folds later fields in through combineHash
        // in constructor order, then adds progressBarTrack's hash; it uses the same six fields as
        // equals.
        return Color.hashCode_impl(this.progressBarTrack) + CaptureTimings.combineHash(this.progressBar, CaptureTimings.combineHash(this.cropBoundary, CaptureTimings.combineHash(this.boundaryDetectorDotOuter, CaptureTimings.combineHash(this.boundaryDetectorDotInner, Color.hashCode_impl(this.previewBackground) * 31))));
    }

    @Override // java.lang.Object
    public final String toString() {
        // Prints the fields in constructor order, using Color's own text form for each long.
        return "ThemeColors(previewBackground=" + Color.toString_impl(this.previewBackground) + ", boundaryDetectorDotInner="
                + Color.toString_impl(this.boundaryDetectorDotInner) + ", boundaryDetectorDotOuter="
                + Color.toString_impl(this.boundaryDetectorDotOuter) + ", cropBoundary=" + Color.toString_impl(this.cropBoundary)
                + ", progressBar=" + Color.toString_impl(this.progressBar) + ", progressBarTrack="
                + Color.toString_impl(this.progressBarTrack) + ")";
    }
}
