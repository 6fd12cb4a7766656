/*
 * Drawable that paints a list of path records onto a canvas and can recolor strokes and fills.
 * draw saves the canvas, stacks the base, operation and display-density matrices, draws each path
 * with a copy of its paint, then restores the canvas so these transforms don't reach later
 * drawing.
 */
package app.annot;

import app.pdf.AppContextHolder;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

public final class DrawPathsOp extends AnnotDrawable {
    public final ArrayList pathDataList;
    public final Integer strokeColor;
    public final Integer fillColor;
    public final Matrix baseMatrix;
    public final Matrix operationMatrix;

    public DrawPathsOp(ArrayList pathDataList, Integer strokeColor, Integer fillColor, Matrix baseMatrix, Matrix operationMatrix) {
        super(new Paint(), baseMatrix);

        this.pathDataList = pathDataList;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.baseMatrix = baseMatrix;
        this.operationMatrix = operationMatrix;
    }

    @Override
    public final void draw(Canvas canvas) {
        int saveCount = canvas.save();

        ActivityManager activityManager = DrawUtils.activityManager;
        Context context = AppContextHolder.getContext();
        // Density relative to 160 dpi; a 480 dpi screen gives 3.0, so path coordinates are scaled
        // three times.
        float displayDensityScale = context.getResources().getDisplayMetrics().densityDpi / 160.0F;
        Matrix matrix = new Matrix();
        matrix.postScale(displayDensityScale * 1.0F, displayDensityScale * 1.0F);

        // Canvas concatenations act on points in reverse order: the density scale first, then the
        // operation matrix, then the base matrix.
        canvas.concat(this.baseMatrix);
        canvas.concat(this.operationMatrix);
        canvas.concat(matrix);

        for (AnnotPathData parsedPath : (ArrayList<AnnotPathData>) this.pathDataList) {
            Paint basePaint = parsedPath.paint;

            // Copying means the color override never changes the paint stored in the path record.
            Paint currentPaint = new Paint(basePaint);

            Integer overrideColor;
            // Hidden paths get color 0, which is fully transparent; a null stroke or fill color
            // leaves the paint's own color.
            if (!parsedPath.shouldShow) {
                overrideColor = 0;
            } else if (!parsedPath.isFill) {
                overrideColor = this.strokeColor;
            } else {
                overrideColor = this.fillColor;
            }

            if (overrideColor != null) {
                currentPaint.setColor(overrideColor);
            }

            Path path = parsedPath.path;

            canvas.drawPath(path, currentPaint);
        }

        canvas.restoreToCount(saveCount);
    }
}
