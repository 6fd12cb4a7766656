/*
 * A CardView where each corner can have its own radius. The four radii are read from styled
 * attributes, and the canvas is clipped to a matching rounded path before the card draws.
 */
package com.motorola.camera.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.motorola.camera3.R;

public class RadiusCardView extends CardView {
    public final float mTlRadius;
    public final float mTrRadius;
    public final float mBlRadius;
    public final float mBrRadius;

    public RadiusCardView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.materialCardViewStyle);
        // The card's uniform radius is zeroed so that only the per-corner clip shapes the corners.
        setRadius(0);

        TypedArray a = context.obtainStyledAttributes(attrs, com.motorola.camera.R.styleable.RadiusCardView);
        mTlRadius = a.getDimension(2, 0);
        mTrRadius = a.getDimension(3, 0);
        mBrRadius = a.getDimension(1, 0);
        mBlRadius = a.getDimension(0, 0);
        a.recycle();

        setBackground(new ColorDrawable());
    }

    private RectF getRectF() {
        Rect rect = new Rect();
        getDrawingRect(rect);
        return new RectF(rect);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Path path = new Path();
        RectF rectF = getRectF();
        // addRoundRect takes x/y radius pairs clockwise from the top-left: top-left, top-right,
        // bottom-right, bottom-left.
        path.addRoundRect(rectF, new float[] {mTlRadius, mTlRadius, mTrRadius,
                mTrRadius, mBrRadius, mBrRadius, mBlRadius, mBlRadius}, Path.Direction.CW);
        // Clipping before super.onDraw keeps all card drawing inside the rounded outline.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
