package app.annot;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

/** Drawable annotation with an Android path and paint.
 *
 * Represents an ink mark ready for rendering to the screen or offscreen
 * buffer. Holds the path geometry, stroke/fill paint, and transformation
 * matrices for coordinate mapping.
 *
 * @param path Android path built from the mark's points
 * @param strokePaint Paint object with color, stroke style, fill mode
 * @param matrix Transform from local coordinate space to canvas coordinates
 * @param shaderMatrix Optional matrix for shader patterns (bitmap shader mapping)  */
public final
class
PathRenderable
extends
AnnotDrawable {
    public final Path path;
    public final Paint strokePaint;
    public final Matrix shaderMatrix;

    /** Create a path renderable annotation.
     * @param path Android path geometry
     * @param strokePaint Paint for stroke or fill rendering
     * @param matrix Optional transform matrix
     * @param shaderMatrix Optional shader pattern matrix */
    public
    PathRenderable(
            Path path,
            Paint strokePaint, Matrix matrix,
            Matrix shaderMatrix
    ) {
        super(strokePaint, matrix);
        this.path = path;
        this.strokePaint = strokePaint;
        this.shaderMatrix = shaderMatrix;
    }

    /** Draw the path annotation to the canvas.
     *
     * - Applies the transform matrix, if any
     * - Sets the shader matrix on the paint's shader while drawing
     * - Uses the configured stroke or fill Paint
     *
     * @param colorCanvas Android Canvas for rendering */
    @Override
    public
    void
    draw(Canvas colorCanvas) {
        // Paint is shared with the cached drawable, so changes to it persist across draws.
        Path shapePath = path;
        Paint paint = strokePaint;
        Matrix matrix = this.matrix;
        if (matrix == null) {
            // Simple case: no transformation, direct drawing
            colorCanvas.drawPath(shapePath, paint);
        } else {
            // Save and restore keep the concat from leaking into later drawables on the same
            // buffer.
            int saveCount = colorCanvas.save();
            colorCanvas.concat(matrix);

            Shader originalShader = paint.getShader();
            if (originalShader != null) {
                // Set only while drawing, since the shader may be shared by several marks with
                // different matrices.
                originalShader.setLocalMatrix(shaderMatrix);
            }
            colorCanvas.drawPath(shapePath, paint);
            if (originalShader != null) {
                // Reset so a later mark drawn with this shader without a matrix is not offset.
                originalShader.setLocalMatrix(null);
            }
            colorCanvas.restoreToCount(saveCount);
        }
    }
}
