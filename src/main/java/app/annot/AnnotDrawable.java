package app.annot;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/** Abstract base class for drawable annotations.
 *
 * Holds the paint and optional transform used to draw an annotation
 * during operation replay. */
public abstract
class
AnnotDrawable {
    public final Paint paint;
    /**
     * Null means draw directly without a canvas transform.
     */
    final public Matrix matrix;

    public AnnotDrawable
    (Paint paint, Matrix matrix)
    {
        this.paint = paint;
        // Paint and matrix are stored as given, not copied; changing them alters every later draw.
        this.matrix = matrix;
    }

    /** Draws the annotation onto the given canvas. */
    public abstract
    void
    draw(Canvas canvas);
}
