/*
 * Extends the AppCompat text view so that, when four styled attributes enable it, a view measured
 * taller than a maximum height switches once to uniform auto-size text. The constructor reads the
 * minimum and maximum text size, the step granularity and the maximum height in pixels, and
 * decides whether the feature is on. onMeasure measures normally first. If the result exceeds the
 * maximum height, it turns on auto-sizing, pins the layout height to that maximum and measures
 * again under a height limit.
 */
package com.motorola.tools.myui.textview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.motorola.tools.myui.R$styleable;

public class MyUIAutoSizeTextView extends AppCompatTextView {
    /**
     * Set only in the constructor; true just when all four attributes passed its checks.
     */
    public boolean mIsEnableAutoSize;
    public float mMaxHeightInPx;
    public float mMaxTextSizeInPx;
    public float mMinTextSizeInPx;
    /**
     * Latch set the first time the view overflows. Nothing here clears it, so the resize branch
     * runs at most once per view instance.
     */
    public boolean mIsInAutoSizeMode = false;
    public float mStepGranularityInPx;

    public MyUIAutoSizeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        boolean enableAutoSize = false;
        this.mIsEnableAutoSize = false;
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, R$styleable.MyUIAutoSizeTextView);
        // attribute indices within R$styleable.MyUIAutoSizeTextView
        this.mMinTextSizeInPx = obtainStyledAttributes.getDimension(2, -1.0f);
        this.mMaxTextSizeInPx = obtainStyledAttributes.getDimension(1, -1.0f);
        this.mStepGranularityInPx = obtainStyledAttributes.getDimension(3, -1.0f);
        this.mMaxHeightInPx = obtainStyledAttributes.getDimension(0, -1.0f);
        // Every attribute defaults to -1, so a missing attribute leaves auto-size disabled; a
        // minimum size or step granularity that rounds to zero pixels also leaves it disabled.
        if ((int) (this.mMinTextSizeInPx + 0.5f) > 0 && this.mMaxTextSizeInPx >= 0.0f && (int) (this.mStepGranularityInPx + 0.5f) > 0 && this.mMaxHeightInPx >= 0.0f) {
            enableAutoSize = true;
        }
        this.mIsEnableAutoSize = enableAutoSize;
        // Returns the TypedArray to the system pool. This happens after every value has been read,
        // because the array must not be used afterwards.
        obtainStyledAttributes.recycle();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // debug description of the view id; not used further
        StringBuilder sb = new StringBuilder("{#");
        int id = getId();
        if (id != -1) {
            try {
                Resources resources = getContext().getResources();
                sb.append(Integer.toHexString(id));
                sb.append(" ");
                String resourceTypeName = resources.getResourceTypeName(id);
                String resourceEntryName = resources.getResourceEntryName(id);
                sb.append("@");
                sb.append(resourceTypeName);
                sb.append("/");
                sb.append(resourceEntryName);
            } catch (Resources.NotFoundException e) {
                sb.append(" resource not found ");
            }
        }
        sb.append("}");
        // The first pass measures with the parent's specs so that the natural height can be
        // compared with the maximum.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        View.MeasureSpec.getSize(widthMeasureSpec);
        View.MeasureSpec.getSize(heightMeasureSpec);
        getMeasuredWidth();
        getMeasuredHeight();
        String.format("0x%x", Integer.valueOf(getMeasuredState()));
        // Rounded to the nearest pixel: for example, a maximum of 120.6 px becomes 121, and text
        // measured at 130 px then triggers the resize.
        int maxHeight = (int) (this.mMaxHeightInPx + 0.5f);
        if (this.mIsEnableAutoSize && getMeasuredHeight() > maxHeight && !this.mIsInAutoSizeMode) {
            this.mIsInAutoSizeMode = true;
            // Sizes are passed in pixels (unit 0 is TypedValue.COMPLEX_UNIT_PX), each rounded to
            // the nearest whole pixel the same way as maxHeight.
            setAutoSizeTextTypeUniformWithConfiguration((int) (this.mMinTextSizeInPx + 0.5f), (int) (this.mMaxTextSizeInPx + 0.5f), (int) (this.mStepGranularityInPx + 0.5f), 0);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Pinning the layout height keeps the view at maxHeight in later layout passes too,
            // not only in this measure.
            layoutParams.height = maxHeight;
            setLayoutParams(layoutParams);
            // Remeasures against maxHeight. 1073741824 is MeasureSpec.EXACTLY and is kept when the
            // parent demanded an exact height. Otherwise Integer.MIN_VALUE, which is
            // MeasureSpec.AT_MOST, caps the height at maxHeight.
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, heightMode == 1073741824 ? heightMode : Integer.MIN_VALUE));
            getMeasuredWidth();
            getMeasuredHeight();
            String.format("0x%x", Integer.valueOf(getMeasuredState()));
        }
    }
}
