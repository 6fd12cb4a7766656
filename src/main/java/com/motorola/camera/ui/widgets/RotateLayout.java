/*
 * Shows its first child turned by 0, 90, 180 or 270 degrees. For quarter turns the child is
 * measured and laid out with width and height swapped, then rotated by the negative orientation
 * and translated back inside the parent. setOrientation stores the angle and requests layout,
 * which reapplies all of this in onMeasure.
 */
package com.motorola.camera.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RotateLayout extends ViewGroup {
    public View mChild;
    public int mOrientation;

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        mChild = getChildAt(0);
        // Before the first layout the child's size is normally zero, so this pivot lands at its
        // top-left corner, which the translations in onMeasure rely on.
        mChild.setPivotX(mChild.getWidth() / 2.0f);
        mChild.setPivotY(mChild.getHeight() / 2.0f);
    }

    @Override
    public final void onLayout(boolean change, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        switch (mOrientation) {
            case 0:
            case 180:
                mChild.layout(0, 0, width, height);
                break;
            case 90:
            case 270:
                // Layout happens in the unrotated frame, so the child gets the parent's height as
                // its width.
                mChild.layout(0, 0, height, width);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;
        switch (mOrientation) {
            case 0:
            case 180:
                measureChild(mChild, widthSpec, heightSpec);
                width = mChild.getMeasuredWidth();
                height = mChild.getMeasuredHeight();
                break;
            case 90:
            case 270:
                measureChild(mChild, heightSpec, widthSpec);
                width = mChild.getMeasuredHeight();
                height = mChild.getMeasuredWidth();
                break;
            default:
                break;
        }
        setMeasuredDimension(width, height);

        switch (mOrientation) {
            case 0:
                mChild.setTranslationX(0);
                mChild.setTranslationY(0);
                break;
            case 90:
                mChild.setTranslationX(0);
                // Rotated -90 about its top-left corner, the child sits above the parent, so
                // shifting it down by the height brings it into view.
                mChild.setTranslationY(height);
                break;
            case 180:
                mChild.setTranslationX(width);
                mChild.setTranslationY(height);
                break;
            case 270:
                mChild.setTranslationX(width);
                mChild.setTranslationY(0);
                break;
            default:
                break;
        }
        mChild.setRotation(-mOrientation);
    }

    public void setOrientation(int orientation) {
        // The modulo turns 450 into 90 but leaves -90 negative. Any value other than 0, 90, 180 or
        // 270 skips measuring and laying out the child.
        orientation = (orientation % 360);
        if (mOrientation == orientation) {
            return;
        }
        mOrientation = orientation;
        requestLayout();
    }
}
