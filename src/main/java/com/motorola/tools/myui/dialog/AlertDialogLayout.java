/*
 * Lays out an alert dialog as a vertical stack of a title panel, a content panel and a button
 * panel, found by view id, so the title and buttons keep their natural height and the content gets
 * what remains. onMeasure measures the title and buttons first, then gives the content the
 * leftover height, and in portrait caps the total at 70% of screen height by measuring the content
 * again. If a visible child has an unknown id, or a second content panel appears, measurement
 * falls back to LinearLayoutCompat's default. onLayout then stacks the visible children top to
 * bottom in child order, using their measured sizes, the container gravity and each child's
 * margins.
 */
package com.motorola.tools.myui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.motorola.camera3.R;

public class AlertDialogLayout extends LinearLayoutCompat {
    public AlertDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * The starting y comes from the vertical part of the container gravity, and each child's x
     * comes from its own horizontal layout gravity, falling back to the container's.
     */
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int position;
        int gravity;
        int paddingLeft = getPaddingLeft();
        int width = r - l;
        int childRight = width - getPaddingRight();
        int childSpace = (width - paddingLeft) - getPaddingRight();
        int totalLength = getMeasuredHeight();
        int count = getChildCount();
        int gravity2 = getGravity();
        // The vertical gravity mask keeps top, center or bottom, while the relative horizontal
        // mask keeps start and end so they can be resolved per child against the layout direction.
        int majorGravity = gravity2 & 112;
        int minorGravity = gravity2 & 8388615;
        switch (majorGravity) {
            case 16:
                // Center vertical: a box 600 high with a measured height of 400 and top padding 20
                // starts at 20 + (600 - 400) / 2 = 120.
                position = getPaddingTop() + (((b - t) - totalLength) / 2);
                break;
            case 80:
                // Bottom gravity starts the stack so that the measured height ends at the bottom
                // of the box, offset by the top padding.
                position = ((getPaddingTop() + b) - t) - totalLength;
                break;
            default:
                position = getPaddingTop();
                break;
        }
        Drawable dividerDrawable = getDividerDrawable();
        if (dividerDrawable != null) {
            dividerDrawable.getIntrinsicHeight();
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children take no space and are skipped.
            if (child != null && child.getVisibility() != 8) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                LinearLayoutCompat.LayoutParams lp = (LinearLayoutCompat.LayoutParams) child.getLayoutParams();
                int layoutGravity = lp.gravity;
                // A negative layout gravity means the child set none, so the container's
                // horizontal gravity applies.
                if (layoutGravity < 0) {
                    layoutGravity = minorGravity;
                }
                int layoutDirection = getLayoutDirection();
                int absoluteGravity = Gravity.getAbsoluteGravity(layoutGravity, layoutDirection);
                // After start and end are resolved to left and right, 1 centers the child, 5
                // aligns it right, and everything else aligns it left.
                switch (absoluteGravity & 7) {
                    case 1:
                        // For example, with childSpace 300, child width 200, left padding 10 and
                        // no margins, x = 50 + 10 = 60.
                        gravity = ((((childSpace - childWidth) / 2) + paddingLeft) + lp.leftMargin) - lp.rightMargin;
                        break;
                    case 5:
                        gravity = (childRight - childWidth) - lp.rightMargin;
                        break;
                    default:
                        gravity = paddingLeft + lp.leftMargin;
                        break;
                }
                int position2 = position + lp.topMargin;
                child.layout(gravity, position2, gravity + childWidth, position2 + childHeight);
                // Advance past the child and its bottom margin so that the next child starts below
                // it.
                position = position2 + childHeight + lp.bottomMargin;
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean isPortrait = getResources().getConfiguration().orientation == 1;
        int count = getChildCount();
        View topPanel = null;
        View buttonPanel = null;
        View contentPanel = null;
        // A repeated title or button panel id replaces the earlier child, while a second content
        // panel or any other id sends measurement down the default path.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != 8) {
                int id = child.getId();
                if (id == R.id.topPanel) {
                    topPanel = child;
                } else if (id == R.id.buttonPanel) {
                    buttonPanel = child;
                } else if (id == R.id.contentPanel && contentPanel == null) {
                    contentPanel = child;
                } else {
                    // Unexpected or duplicate child: use the default linear measurement
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
            }
        }
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int paddingTop = getPaddingTop();
        // The running total starts with the vertical padding, and each measured panel adds its
        // height.
        int totalHeight = getPaddingBottom() + paddingTop;
        int topHeight;
        int childState;
        if (topPanel != null) {
            // The title is measured with an unspecified height spec, so it takes its natural
            // height whatever space is available.
            topPanel.measure(widthMeasureSpec, 0);
            topPanel.getMeasuredHeight();
            topHeight = topPanel.getMeasuredHeight();
            totalHeight += topHeight;
            childState = View.combineMeasuredStates(0, topPanel.getMeasuredState());
            String.format("0x%x", childState);
        } else {
            childState = 0;
            topHeight = 0;
        }
        int buttonHeight;
        if (buttonPanel != null) {
            buttonPanel.measure(widthMeasureSpec, 0);
            buttonPanel.getMeasuredHeight();
            buttonHeight = buttonPanel.getMeasuredHeight();
            totalHeight += buttonHeight;
            childState = View.combineMeasuredStates(childState, buttonPanel.getMeasuredState());
            String.format("0x%x", childState);
        } else {
            buttonHeight = 0;
        }
        int contentHeight;
        if (contentPanel != null) {
            // The content gets the height left after padding, title and buttons, floored at 0, in
            // the parent's mode. For example, an AT_MOST spec of 1000 with no padding, a title of
            // 100 and buttons of 150 gives the content AT_MOST 750.
            contentPanel.measure(widthMeasureSpec,
                    heightMode == 0 ? 0
                    : View.MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - totalHeight), heightMode));
            contentPanel.getMeasuredHeight();
            contentHeight = contentPanel.getMeasuredHeight();
            totalHeight += contentHeight;
            childState = View.combineMeasuredStates(childState, contentPanel.getMeasuredState());
            String.format("0x%x", childState);
        } else {
            contentHeight = 0;
        }
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // With heightPixels 2000, maxHeight is 1400. If the title is 100, the buttons 150 and the
        // content 1300, the total of 1550 is too large, so the content is measured again with 1150
        // and the total becomes 250 plus its new height.
        if (isPortrait && contentPanel != null) {
            // In portrait the dialog may take at most 70% of the screen height; shrink the content to fit
            int maxHeight = (int) (displayMetrics.heightPixels * 0.7F);
            if (totalHeight > maxHeight) {
                int heightWithoutContent = totalHeight - contentHeight;
                contentPanel.measure(widthMeasureSpec,
                        heightMode == 0 ? 0
                        : View.MeasureSpec.makeMeasureSpec(maxHeight - topHeight - buttonHeight, heightMode));
                contentPanel.getMeasuredHeight();
                totalHeight = heightWithoutContent + contentPanel.getMeasuredHeight();
                childState = View.combineMeasuredStates(childState, contentPanel.getMeasuredState());
                String.format("0x%x", childState);
            }
        }
        // The width is the widest visible child plus the horizontal padding.
        int maxWidth = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != 8) {
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            }
        }
        int paddingLeft = getPaddingLeft();
        // Passing the combined child state carries any too-small flag from the panels into the
        // width.
        int widthSizeAndState = View.resolveSizeAndState(getPaddingRight() + paddingLeft + maxWidth,
                widthMeasureSpec, childState);
        int heightSizeAndState = View.resolveSizeAndState(totalHeight, heightMeasureSpec, 0);
        String.format("0x%x", widthSizeAndState);
        String.format("0x%x", Integer.valueOf(heightSizeAndState));
        setMeasuredDimension(widthSizeAndState, heightSizeAndState);
        // When the width was not exact, match_parent children are measured again at the final
        // width. Their height is set to the measured height for this pass so it stays the same,
        // then restored.
        if (widthMode != View.MeasureSpec.EXACTLY) {
            // Give match_parent children the final width, keeping their measured height
            int uniformMeasureSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != 8) {
                    LinearLayoutCompat.LayoutParams lp = (LinearLayoutCompat.LayoutParams) child.getLayoutParams();
                    if (lp.width == -1) {
                        int oldHeight = lp.height;
                        lp.height = child.getMeasuredHeight();
                        measureChildWithMargins(child, uniformMeasureSpec, 0, heightMeasureSpec, 0);
                        lp.height = oldHeight;
                    }
                }
            }
        }
    }
}
