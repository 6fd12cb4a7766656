/*
 * Distinguishes stroke color from fill color, and also exposes the shared PdfExporter instance.
 */
package app.annot;

import app.pdf.PdfExporter;

public enum PaintStyle {
    STROKE,
    FILL;

    public static final PdfExporter formatter = PdfExporter.INSTANCE;
}
