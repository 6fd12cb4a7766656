/*
 * Lays out a vertical alert dialog from a top container, a content container and a button
 * container. The top and button parts are measured at their natural height, and the content gets
 * whatever height remains. In portrait the content is measured again when the whole stack would
 * exceed 70% of the screen height. onMeasure falls back to LinearLayoutCompat's own measuring when
 * any other visible child, or a second content container, is present. onLayout stacks the visible
 * children from top to bottom in child order and places each one horizontally by its gravity.
 */
package com.motorola.tools.myui.ctadialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.ViewCompat;

import com.motorola.camera3.R;

import java.util.WeakHashMap;

public class MotoCtaAlertDialogLayout extends LinearLayoutCompat {
    public MotoCtaAlertDialogLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    @Override // android.widget.LinearLayout, android.view.ViewGroup
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childTop;
        int childGravity;
        int childLeft;
        int paddingLeft = getPaddingLeft();
        int width = right - left;
        // childRight is the inner right edge and childSpace the inner width, both measured from
        // this view's left: a width of 1000 with 40 px padding on each side gives childRight 960
        // and childSpace 920.
        int childRight = width - getPaddingRight();
        int childSpace = (width - paddingLeft) - getPaddingRight();
        int layoutHeight = getMeasuredHeight();
        int childCount = getChildCount();
        int gravity = getGravity();
        int majorGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // Start and end are kept until resolved against layout direction.
        int minorGravity = Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & gravity;
        // The offset uses the free space between the assigned bounds and this view's own measured
        // height: with bounds 1000 tall and a measured height of 800, CENTER_VERTICAL starts at
        // 100 plus the top padding and BOTTOM at 200 plus the top padding, while any other
        // vertical gravity starts at the top padding.
        if (majorGravity == Gravity.CENTER_VERTICAL) {
            childTop = (((bottom - top) - layoutHeight) / 2) + getPaddingTop();
        } else if (majorGravity != Gravity.BOTTOM) {
            childTop = getPaddingTop();
        } else {
            childTop = ((bottom - top) - layoutHeight) + getPaddingTop();
        }
        Drawable dividerDrawable = getDividerDrawable();
        if (dividerDrawable != null) {
            dividerDrawable.getIntrinsicHeight();
        }
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            if (childAt != null && childAt.getVisibility() != View.GONE) {
                int childWidth = childAt.getMeasuredWidth();
                int childHeight = childAt.getMeasuredHeight();
                LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) childAt.getLayoutParams();
                int layoutGravity = layoutParams.gravity;
                // A negative child gravity, -1 being the default in LinearLayoutCompat params,
                // defers to the layout's own horizontal gravity.
                if (layoutGravity < 0) {
                    childGravity = minorGravity;
                } else {
                    childGravity = layoutGravity;
                }
                // After masking with 7, anything but CENTER_HORIZONTAL and RIGHT is laid out from
                // the left.
                int horizontalGravity = Gravity.getAbsoluteGravity(childGravity, ViewCompat.getLayoutDirection(this)) & 7;
                if (horizontalGravity != Gravity.CENTER_HORIZONTAL) {
                    if (horizontalGravity != Gravity.RIGHT) {
                        childLeft = layoutParams.leftMargin + paddingLeft;
                    } else {
                        childLeft = (childRight - childWidth) - layoutParams.rightMargin;
                    }
                } else {
                    // Centering splits the inner width: with childSpace 920, a child 600 wide and
                    // no margins, left is 160 plus 40 padding, or 200; a left margin moves the
                    // child right and a right margin moves it left.
                    childLeft = (((childSpace - childWidth) / 2) + paddingLeft + layoutParams.leftMargin) - layoutParams.rightMargin;
                }
                int childTopWithMargin = layoutParams.topMargin + childTop;
                childAt.layout(childLeft, childTopWithMargin, childWidth + childLeft, childHeight + childTopWithMargin);
                // Each child starts below the previous child's bottom margin, so children stack
                // with only their vertical margins between them.
                childTop = layoutParams.bottomMargin + childHeight + childTopWithMargin;
            }
        }
    }

    @Override // androidx.appcompat.widget.LinearLayoutCompat, android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentHeightSpec;
        int topHeight;
        int buttonHeight;
        int contentHeight = 0;
        String str;
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT; the 70% cap below applies only
        // then.
        int orientation = getResources().getConfiguration().orientation;
        boolean portrait = true;
        if (orientation != 1) {
            portrait = false;
        }
        int childCount = getChildCount();
        View contentView = null;
        View topView = null;
        View buttonView = null;
        // Any unexpected visible child (or a second content container) falls back to the default measuring.
        boolean hasUnknownChild = false;
        // Children are sorted by id: a repeated top or button container replaces the earlier one,
        // while a second content container or any other id stops the scan.
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            if (childAt.getVisibility() != View.GONE) {
                int id = childAt.getId();
                if (id != R.id.topContainer) {
                    if (id != R.id.buttonContainer) {
                        if (id == R.id.contentContainer && contentView == null) {
                            contentView = childAt;
                        } else {
                            hasUnknownChild = true;
                            break;
                        }
                    } else {
                        buttonView = childAt;
                    }
                } else {
                    topView = childAt;
                }
            }
        }
        if (!hasUnknownChild) {
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            // Although it is named for the bottom only, this holds the top and bottom padding
            // together, and it seeds totalHeight so that the height left for the content already
            // excludes it.
            int paddingBottom = getPaddingBottom() + getPaddingTop();
            getPaddingTop();
            getPaddingBottom();
            int totalHeight = paddingBottom;
            int childState = 0;
            if (topView != null) {
                // A height spec of 0 is UNSPECIFIED with size 0, so the top and button containers
                // get their natural heights before the content is sized.
                topView.measure(widthMeasureSpec, 0);
                topView.getMeasuredHeight();
                topHeight = topView.getMeasuredHeight();
                totalHeight += topHeight;
                // The measured states are merged so that a child reporting
                // MEASURED_STATE_TOO_SMALL is passed up through the width result.
                int combineMeasuredStates = View.combineMeasuredStates(0, topView.getMeasuredState());
                Object[] objArr = {Integer.valueOf(combineMeasuredStates)};
                String.format("0x%x", objArr);
                childState = combineMeasuredStates;
            } else {
                topHeight = 0;
            }
            if (buttonView != null) {
                buttonView.measure(widthMeasureSpec, 0);
                buttonView.getMeasuredHeight();
                buttonHeight = buttonView.getMeasuredHeight();
                totalHeight += buttonHeight;
                int combineMeasuredStates2 = View.combineMeasuredStates(childState, buttonView.getMeasuredState());
                Object[] objArr2 = {Integer.valueOf(combineMeasuredStates2)};
                String.format("0x%x", objArr2);
                childState = combineMeasuredStates2;
            } else {
                buttonHeight = 0;
            }
            if (contentView != null) {
                // Under an UNSPECIFIED parent the content is unconstrained too; otherwise it gets
                // the leftover height in the parent's mode, floored at 0: AT_MOST 1000 with
                // padding 40, top 120 and buttons 160 gives AT_MOST 680.
                if (heightMode == View.MeasureSpec.UNSPECIFIED) {
                    str = "0x%x";
                    contentHeightSpec = 0;
                } else {
                    contentHeightSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - totalHeight), heightMode);
                    str = "0x%x";
                }
                contentView.measure(widthMeasureSpec, contentHeightSpec);
                contentView.getMeasuredHeight();
                contentHeight = contentView.getMeasuredHeight();
                int heightWithContent = totalHeight + contentHeight;
                childState = View.combineMeasuredStates(childState, contentView.getMeasuredState());
                Object[] objArr3 = {Integer.valueOf(childState)};
                String.format(str, objArr3);
                totalHeight = heightWithContent;
            }
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            if (portrait && contentView != null) {
                // On a screen 2400 px tall the cap is 1680; above it the content is measured again
                // with 1680 minus the top and button heights, 1400 for 120 and 160, and
                // totalHeight swaps the old content height for the new one.
                int maxHeight = (int) (displayMetrics.heightPixels * 0.7f);
                if (totalHeight > maxHeight) {
                    contentView.measure(widthMeasureSpec, heightMode == View.MeasureSpec.UNSPECIFIED ? 0 : View.MeasureSpec.makeMeasureSpec((maxHeight - topHeight) - buttonHeight, heightMode));
                    contentView.getMeasuredHeight();
                    totalHeight = (totalHeight - contentHeight) + contentView.getMeasuredHeight();
                    int combineMeasuredStates3 = View.combineMeasuredStates(childState, contentView.getMeasuredState());
                    Object[] objArr4 = {Integer.valueOf(combineMeasuredStates3)};
                    String.format("0x%x", objArr4);
                    childState = combineMeasuredStates3;
                }
            }
            // The width is the widest visible child plus the horizontal padding, resolved against
            // the parent spec with the merged child states; the height is resolved without those
            // states.
            int maxChildWidth = 0;
            for (int index = 0; index < childCount; index++) {
                View childAt2 = getChildAt(index);
                if (childAt2.getVisibility() != View.GONE) {
                    maxChildWidth = Math.max(maxChildWidth, childAt2.getMeasuredWidth());
                }
            }
            Object[] objArr5 = new Object[1];
            int paddingLeft = getPaddingLeft();
            int resolveSizeAndState = View.resolveSizeAndState(getPaddingRight() + paddingLeft + maxChildWidth, widthMeasureSpec, childState);
            int resolveSizeAndState2 = View.resolveSizeAndState(totalHeight, heightMeasureSpec, 0);
            Integer valueOf = Integer.valueOf(resolveSizeAndState);
            objArr5[0] = valueOf;
            String.format("0x%x", objArr5);
            Object[] objArr6 = {Integer.valueOf(resolveSizeAndState2)};
            String.format("0x%x", objArr6);
            setMeasuredDimension(valueOf.intValue(), resolveSizeAndState2);
            // When the width was not exact, match-parent children are measured again at the final
            // width.
            if (widthMode != View.MeasureSpec.EXACTLY) {
                int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
                for (int index = 0; index < childCount; index++) {
                    View childAt3 = getChildAt(index);
                    if (childAt3.getVisibility() != View.GONE) {
                        LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) childAt3.getLayoutParams();
                        if (layoutParams.width == LinearLayoutCompat.LayoutParams.MATCH_PARENT) {
                            // The measured height goes into the params for a moment so that
                            // measureChildWithMargins gives the child an exact height equal to its
                            // current one and changes only its width; the declared height is
                            // restored right after.
                            int declaredHeight = layoutParams.height;
                            layoutParams.height = childAt3.getMeasuredHeight();
                            // measureChildWithMargins takes padding and margins off the exact
                            // width, so a match-parent child fills the inner width.
                            measureChildWithMargins(childAt3, makeMeasureSpec, 0, heightMeasureSpec, 0);
                            layoutParams.height = declaredHeight;
                        }
                    }
                }
                return;
            }
            return;
        }
        // The fallback measures every child the usual LinearLayoutCompat way, with no content
        // sizing and no portrait cap.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
