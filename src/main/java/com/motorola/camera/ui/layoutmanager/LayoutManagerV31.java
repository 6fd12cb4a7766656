/*
 * Places the mode carousel, toggle bar and capture bar relative to one carousel distance from the
 * top, using two margins read from integer resources. computeLayout must run again after each
 * surface or inset change; the final updateSurface and updateInsets overrides ensure this, and the
 * copy constructor takes over another LayoutManager's state before doing the same. On the 22:9
 * preset, the top margin comes from the top inset instead of the resource.
 */
package com.motorola.camera.ui.layoutmanager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.WindowInsets;

import com.motorola.camera.PreviewSize;
import com.motorola.camera3.R;

public class LayoutManagerV31 extends LayoutManager {
    /**
     * Margins in dp from integer resources; both are 0 until computeLayout runs.
     */
    public int mTopMargin;
    public int mComponentsMargin;

    public LayoutManagerV31(Context context, ILayoutManager copyFrom) {
        // A source that is not a LayoutManager is ignored, leaving default fields and zero margins
        // until the next surface or inset update.
        if (copyFrom instanceof LayoutManager) {
            LayoutManager other = (LayoutManager) copyFrom;
            mDisplayDensity = other.mDisplayDensity;
            mLayout = other.mLayout;
            mHeightDp = other.mHeightDp;
            mWidthDp = other.mWidthDp;
            mSurfaceDensity = other.mSurfaceDensity;
            mInsets = other.mInsets;
            mDisplayCutout = other.mDisplayCutout;
            computeLayout(context);
        }
    }

    @Override
    public final boolean updateInsets(Activity activity, WindowInsets insets) {
        boolean result = super.updateInsets(activity, insets);
        // Margins are reread only when the insets or the cutout actually changed.
        if (result) {
            computeLayout(activity);
        }
        return result;
    }

    @Override
    public final void updateSurface(Context context, PreviewSize size, float density) {
        super.updateSurface(context, size, density);
        computeLayout(context);
    }

    public void computeLayout(Context context) {
        final Resources resources = context.getResources();
        mTopMargin = resources.getInteger(R.integer.layout_top_margin);
        mComponentsMargin = resources.getInteger(R.integer.layout_components_margin);
    }

    public int getBottomMargin() {
        return 0;
    }

    /**
     * Carousel distance from the top in dp. Except on 22:9, it is the 4:3 preview height plus the
     * indicator bar and margin, carousel height, components margin and bottom margin; on 22:9 it
     * is the 16:9 preview height plus the bar and margin, less 32dp. For example, 360dp wide with
     * margins of 24 and 16: 480 + 104 + 28 + 16 = 628, plus the non-standard offset.
     */
    public final float getModeCarouselFromTop() {
        float positionFromBottomEdge;
        float modeCarouselInHeight43 = 28.f;
        
        if (isLayout22_9()) {
            float previewHeight = mWidthDp * 1.7777778f;
            positionFromBottomEdge = mHeightDp - previewHeight - getIndicatorBarAndTopMargin() + modeCarouselInHeight43 + 4.f;
        } else {
            float previewHeight = mWidthDp * 1.3333334f;
            positionFromBottomEdge = mHeightDp - previewHeight - getIndicatorBarAndTopMargin()
                    - modeCarouselInHeight43 - getComponentsMargin() - getBottomMargin();
        }

        //positionFromTopEdge
        float position = mHeightDp - positionFromBottomEdge;

        return position + getNonStandardPreviewOffset();
    }

    @Override
    final public float getModeCarouselY() {
        return mHeightDp - getModeCarouselFromTop();
    }

    @Override
    final public float getToggleBarGuideLine() {
        // 628 from the example gives 628 - 16 - 34 = 578; the non-standard offset added by
        // getModeCarouselFromTop is taken back out here.
        return getModeCarouselFromTop() - getComponentsMargin() - 34.f - getNonStandardPreviewOffset();
    }

    @Override
    final public float getCaptureBarGuideLine() {
        // 628 from the example gives 628 + 28 + 36 + 16 = 708.
        return getModeCarouselFromTop() + 28.f
                + 36.f + getComponentsMargin();
    }

    @Override
    final public float getModeSliderY() {
        return getModeCarouselY();
    }

    @Override
    final public float getIndicatorBarMarginHeight() {
        // On 22:9, the top inset is converted from px to dp; other presets use the resource
        // margin.
        return isLayout22_9()? mInsets.top/mDisplayDensity: mTopMargin;
    }

    public int getComponentsMargin() {
        return mComponentsMargin;
    }

    @Override
    public String toString() {
        return "LayoutManagerV31{" +
                ", mComponentsMargin=" + mComponentsMargin +
                "}, " +super.toString();
    }
}
