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

/**
 * Dialog body that stacks top, content and button containers and shrinks the content so the whole
 * dialog fits.
 */
public class MotoCtaAlertDialogLayout extends LinearLayoutCompat {
    public MotoCtaAlertDialogLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    @Override // android.widget.LinearLayout, android.view.ViewGroup
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        int i5;
        int max;
        int absoluteGravity;
        int paddingLeft = getPaddingLeft();
        int i6 = i3 - i;
        int paddingRight = i6 - getPaddingRight();
        int paddingRight2 = (i6 - paddingLeft) - getPaddingRight();
        int measuredHeight2 = getMeasuredHeight();
        int childCount = getChildCount();
        int gravity = getGravity();
        // 112 is Gravity.VERTICAL_GRAVITY_MASK; 16 is CENTER_VERTICAL and 80 is BOTTOM.
        int i7 = gravity & 112;
        // 8388615 is Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK, so start and end are kept until
        // resolved against layout direction.
        int i8 = 8388615 & gravity;
        if (i7 == 16) {
            // Example: 1000 px of bounds, 800 measured and top padding 20 put the first child at
            // 120.
            i5 = (((i4 - i2) - measuredHeight2) / 2) + getPaddingTop();
        } else if (i7 != 80) {
            i5 = getPaddingTop();
        } else {
            i5 = ((i4 - i2) - measuredHeight2) + getPaddingTop();
        }
        Drawable dividerDrawable = getDividerDrawable();
        if (dividerDrawable != null) {
            dividerDrawable.getIntrinsicHeight();
        }
        for (int i9 = 0; i9 < childCount; i9++) {
            View childAt = getChildAt(i9);
            if (childAt != null && childAt.getVisibility() != 8) {
                int measuredWidth = childAt.getMeasuredWidth();
                int measuredHeight3 = childAt.getMeasuredHeight();
                LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) childAt.getLayoutParams();
                int i10 = layoutParams.gravity;
                // A negative child gravity means unset, so the layout's own horizontal gravity is
                // used.
                if (i10 < 0) {
                    max = i8;
                } else {
                    max = i10;
                }
                // After masking with 7, 1 is CENTER_HORIZONTAL and 5 is RIGHT; anything else is
                // laid out from the left.
                int absoluteGravity2 = Gravity.getAbsoluteGravity(max, ViewCompat.getLayoutDirection(this)) & 7;
                if (absoluteGravity2 != 1) {
                    if (absoluteGravity2 != 5) {
                        absoluteGravity = layoutParams.leftMargin + paddingLeft;
                    } else {
                        absoluteGravity = (paddingRight - measuredWidth) - layoutParams.rightMargin;
                    }
                } else {
                    absoluteGravity = (((paddingRight2 - measuredWidth) / 2) + paddingLeft + layoutParams.leftMargin) - layoutParams.rightMargin;
                }
                int i11 = layoutParams.topMargin + i5;
                childAt.layout(absoluteGravity, i11, measuredWidth + absoluteGravity, measuredHeight3 + i11);
                // Children stack top to bottom, each starting below the previous child's bottom
                // margin.
                i5 = layoutParams.bottomMargin + measuredHeight3 + i11;
            }
        }
    }

    @Override // androidx.appcompat.widget.LinearLayoutCompat, android.view.View
    public final void onMeasure(int i, int i2) {
        int measuredWidth;
        int i3;
        int i4;
        int contentHeight = 0;
        String str;
        int i5 = getResources().getConfiguration().orientation;
        boolean z = true;
        // Orientation 1 is portrait; only portrait applies the 70% height cap below.
        if (i5 != 1) {
            z = false;
        }
        int childCount = getChildCount();
        View view = null;
        View view2 = null;
        View view3 = null;
        // Any unexpected visible child (or a second content container) falls back to the default measuring.
        boolean hasUnknownChild = false;
        for (int i6 = 0; i6 < childCount; i6++) {
            View childAt = getChildAt(i6);
            if (childAt.getVisibility() != 8) {
                int id = childAt.getId();
                if (id != R.id.topContainer) {
                    if (id != R.id.buttonContainer) {
                        // Only one content container is handled; a second, or any other visible
                        // child, falls back to the default linear measuring.
                        if (id == R.id.contentContainer && view == null) {
                            view = childAt;
                        } else {
                            hasUnknownChild = true;
                            break;
                        }
                    } else {
                        view3 = childAt;
                    }
                } else {
                    view2 = childAt;
                }
            }
        }
        if (!hasUnknownChild) {
            int mode = View.MeasureSpec.getMode(i2);
            int size = View.MeasureSpec.getSize(i2);
            int mode2 = View.MeasureSpec.getMode(i);
            int paddingBottom = getPaddingBottom() + getPaddingTop();
            getPaddingTop();
            getPaddingBottom();
            int i7 = paddingBottom;
            int i8 = 0;
            if (view2 != null) {
                // Top and button containers get an unspecified height so they take their natural
                // size before the content is fitted into what is left.
                view2.measure(i, 0);
                view2.getMeasuredHeight();
                i3 = view2.getMeasuredHeight();
                i7 += i3;
                int combineMeasuredStates = View.combineMeasuredStates(0, view2.getMeasuredState());
                Object[] objArr = {Integer.valueOf(combineMeasuredStates)};
                String.format("0x%x", objArr);
                i8 = combineMeasuredStates;
            } else {
                i3 = 0;
            }
            if (view3 != null) {
                view3.measure(i, 0);
                view3.getMeasuredHeight();
                i4 = view3.getMeasuredHeight();
                i7 += i4;
                int combineMeasuredStates2 = View.combineMeasuredStates(i8, view3.getMeasuredState());
                Object[] objArr2 = {Integer.valueOf(combineMeasuredStates2)};
                String.format("0x%x", objArr2);
                i8 = combineMeasuredStates2;
            } else {
                i4 = 0;
            }
            if (view != null) {
                // With an unspecified parent height the content is also measured unspecified.
                if (mode == 0) {
                    str = "0x%x";
                    measuredWidth = 0;
                } else {
                    // Content gets the remaining height, floored at zero. Example: 1200 px
                    // available minus 300 used gives 900 px with the parent's mode.
                    measuredWidth = View.MeasureSpec.makeMeasureSpec(Math.max(0, size - i7), mode);
                    str = "0x%x";
                }
                view.measure(i, measuredWidth);
                view.getMeasuredHeight();
                contentHeight = view.getMeasuredHeight();
                int i9 = i7 + contentHeight;
                i8 = View.combineMeasuredStates(i8, view.getMeasuredState());
                Object[] objArr3 = {Integer.valueOf(i8)};
                String.format(str, objArr3);
                i7 = i9;
            }
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            if (z && view != null) {
                // Example: a 2000 px tall screen caps the portrait dialog at 1400 px, and the
                // content is measured again within 1400 minus the top and button heights.
                int i10 = (int) (displayMetrics.heightPixels * 0.7f);
                if (i7 > i10) {
                    view.measure(i, mode == 0 ? 0 : View.MeasureSpec.makeMeasureSpec((i10 - i3) - i4, mode));
                    view.getMeasuredHeight();
                    // The first content height is replaced by the new one, keeping the top and
                    // button heights in the total.
                    i7 = (i7 - contentHeight) + view.getMeasuredHeight();
                    int combineMeasuredStates3 = View.combineMeasuredStates(i8, view.getMeasuredState());
                    Object[] objArr4 = {Integer.valueOf(combineMeasuredStates3)};
                    String.format("0x%x", objArr4);
                    i8 = combineMeasuredStates3;
                }
            }
            int i11 = 0;
            for (int i12 = 0; i12 < childCount; i12++) {
                View childAt2 = getChildAt(i12);
                if (childAt2.getVisibility() != 8) {
                    i11 = Math.max(i11, childAt2.getMeasuredWidth());
                }
            }
            Object[] objArr5 = new Object[1];
            int paddingLeft = getPaddingLeft();
            // Width is the widest visible child plus horizontal padding; the combined child states
            // carry any too-small flag up.
            int resolveSizeAndState = View.resolveSizeAndState(getPaddingRight() + paddingLeft + i11, i, i8);
            int resolveSizeAndState2 = View.resolveSizeAndState(i7, i2, 0);
            Integer valueOf = Integer.valueOf(resolveSizeAndState);
            objArr5[0] = valueOf;
            String.format("0x%x", objArr5);
            Object[] objArr6 = {Integer.valueOf(resolveSizeAndState2)};
            String.format("0x%x", objArr6);
            setMeasuredDimension(valueOf.intValue(), resolveSizeAndState2);
            // 1073741824 is MeasureSpec.EXACTLY; when the width was not exact, match-parent
            // children are measured again at the final width.
            if (mode2 != 1073741824) {
                int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), 1073741824);
                for (int i13 = 0; i13 < childCount; i13++) {
                    View childAt3 = getChildAt(i13);
                    if (childAt3.getVisibility() != 8) {
                        LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) childAt3.getLayoutParams();
                        if (layoutParams.width == -1) {
                            int i14 = layoutParams.height;
                            // The measured height is held while remeasuring so only the width
                            // changes, then the declared height is put back.
                            layoutParams.height = childAt3.getMeasuredHeight();
                            measureChildWithMargins(childAt3, makeMeasureSpec, 0, i2, 0);
                            layoutParams.height = i14;
                        }
                    }
                }
                return;
            }
            return;
        }
        super.onMeasure(i, i2);
    }
}
