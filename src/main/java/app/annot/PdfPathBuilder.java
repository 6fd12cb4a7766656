/*
 * Records each moveTo, lineTo and cubicTo twice: once into the inherited Path, and once as a PDF
 * content-stream operator (m, l or c) with CRLF line ends appended to buffer. applyPaint then
 * appends a fill colour (rg) and a painting operator. Because a PDF painting operator ends the
 * current path, callers emit all segments first and call applyPaint last. approximatePoints
 * flattens the recorded Path into a list of coordinates.
 */
package app.annot;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.pdf.PdfExporter;
import app.pdf.PdfWriter;

import java.util.ArrayList;

public final class PdfPathBuilder extends PageCollection {
    /**
     * Accumulates the content-stream text across calls; nothing here clears it.
     */
    public final StringBuffer buffer = new StringBuffer();

    public PdfPathBuilder() {
        // Passing a Path puts the parent into path mode, so the casts to Path below succeed.
        super(new Path());
    }

    @Override
    public final void applyPaint(Paint paint) {
        StringBuffer buffer = this.buffer;
        if (paint != null) {
            int color = paint.getColor();
            // Each channel is scaled into 0..1, and alpha is dropped; for example, colour 0xFF8000
            // gives 1, about 0.502, and 0.
            float r = Color.red(color) / 255.0F;
            float g = Color.green(color) / 255.0F;
            float b = Color.blue(color) / 255.0F;
            PdfExporter exporter = PdfWriter.exporter;
            String colorCmd = PdfExporter.format(r) + " " + PdfExporter.format(g) + " " + PdfExporter.format(b);
            buffer.append(colorCmd + " rg\r\n");
        }
        String fillCmd;
        // A null paint gets no colour command and falls through to the stroke operator S.
        if (Paint.Style.FILL == (paint != null ? paint.getStyle() : null)) {
            Path path = (Path) this.path;
            // WINDING and INVERSE_WINDING map to the nonzero fill f; the even-odd fill types map
            // to f*.
            fillCmd = Path.FillType.WINDING != path.getFillType() && Path.FillType.INVERSE_WINDING != path.getFillType()
                    ? "f*\r\n" : "f\r\n";
        } else {
            fillCmd = "S\r\n";
        }
        buffer.append(fillCmd);
    }

    @Override
    public final void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        super.cubicTo(x1, y1, x2, y2, x3, y3);
        PdfExporter exporter = PdfWriter.exporter;
        String cmd = PdfExporter.format(x1) + " " + PdfExporter.format(y1) + " " + PdfExporter.format(x2) + " "
                + PdfExporter.format(y2) + " " + PdfExporter.format(x3) + " " + PdfExporter.format(y3) + " c\r\n";
        buffer.append(cmd);
    }

    public final String approximatePoints() {
        PdfExporter exporter = PdfWriter.exporter;
        // The tolerance of 0.5 bounds how far the flattened line segments may stray from the
        // curves.
        float[] approximated = ((Path) path).approximate(0.5F);
        // approximate() yields (fraction, x, y) triples; only the coordinates are kept
        ArrayList list = new ArrayList<>();
        int index = 0;
        for (float value : approximated) {
            // Each triple starts with a fraction, so index positions 0, 3, 6 and so on are
            // dropped; for example, [0, 10, 20, 1, 30, 40] becomes [10, 20, 30, 40].
            if (index % 3 != 0) {
                list.add(Float.valueOf(value));
            }
            index++;
        }
        return PdfExporter.joinWithBrackets(list, null);
    }

    @Override
    public final void lineTo(float x, float y) {
        super.lineTo(x, y);
        PdfExporter exporter = PdfWriter.exporter;
        String cmd = PdfExporter.format(x) + " " + PdfExporter.format(y) + " l\r\n";
        buffer.append(cmd);
    }

    @Override
    public final void moveTo(float x, float y) {
        super.moveTo(x, y);
        PdfExporter exporter = PdfWriter.exporter;
        String cmd = PdfExporter.format(x) + " " + PdfExporter.format(y) + " m\r\n";
        buffer.append(cmd);
    }
}
