/*
 * Split-screen variant of the layout manager that fits the camera UI into half of the display
 * height. Three base margins are read from integer resources once. Each computeLayout call copies
 * them into the current fields before the parent pass runs, and the getters return those current
 * fields. The restricted view size, preview fit and control-bar guideline are all derived from
 * half the height and the clearance height.
 */
package com.motorola.camera.ui.layoutmanager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;


import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera3.R;

public final class SplitScreenLayoutManager extends LayoutManagerV31 {

    // These are defaults to the foldable layout.
    public final int mFoldableBaseBottomMargin;
    public final int mFoldableBaseComponentsMargin;
    public final int mFoldableBaseClearanceHeight;

    // Current values, reset from the base values on each layout computation.
    public int mFoldableBottomMargin;
    public int mFoldableComponentsMargin;
    public int mFoldableClearanceHeight;

    public SplitScreenLayoutManager(final Context context,
            final ILayoutManager layoutManager) {
        super(context, layoutManager);
        final Resources res = context.getResources();
        mFoldableBaseBottomMargin = res.getInteger(R.integer.layout_foldable_bottom_margin);
        mFoldableBaseComponentsMargin = res.getInteger(R.integer.layout_foldable_components_margin);
        mFoldableBaseClearanceHeight = res.getInteger(R.integer.layout_foldable_clearance_height);

        // For any other manager the current fields stay 0 until computeLayout is called
        // explicitly.
        if (layoutManager instanceof LayoutManager) {
            computeLayout(context);
        }
    }

    @Override
    public void computeLayout(final Context context) {
        // Each pass starts from the resource defaults, so values changed during an earlier pass do
        // not carry over.
        mFoldableBottomMargin = mFoldableBaseBottomMargin;
        mFoldableComponentsMargin = mFoldableBaseComponentsMargin;
        mFoldableClearanceHeight = mFoldableBaseClearanceHeight;
        super.computeLayout(context);
    }

    @Override
    public int getBottomMargin() {
        return mFoldableBottomMargin;
    }

    @Override
    public int getComponentsMargin() {
        return mFoldableComponentsMargin;
    }

    @Override
    public float getControlBarGuideline() {
        // The guideline sits one clearance height below the midpoint: mHeightDp 800 and clearance
        // 20 give 420.
        return (mHeightDp / 2f) + mFoldableClearanceHeight;
    }

    @Override
    public PreviewSize getRestrictedViewSize() {
        // Full width by half height minus clearance, converted to pixels and truncated: 800 dp
        // high, clearance 20, density 2.5 gives a height of (400 - 20) * 2.5 = 950.
        return new PreviewSize(
            (int) (mWidthDp * mDisplayDensity),
            (int) ((mHeightDp / 2f - mFoldableClearanceHeight) * mDisplayDensity)
        );
    }

    @Override
    public PreviewFitTransform getPreviewFitTransform(final PreviewSize capSize,
            final PreviewSize surfSize) {
        // capSize is ignored, so the preview is always fitted to the restricted half-screen area.
        return super.getPreviewFitTransform(getRestrictedViewSize(), surfSize);
    }

    @Override
    public PreviewFitTransform getOriginalPreviewFitTransform(final PreviewSize capSize,
            final PreviewSize surfSize) {
        // Uses the caller's capture size, without the half-screen restriction.
        return super.getPreviewFitTransform(capSize, surfSize);
    }

    // Trait code of the split screen layout.
    @Override
    public int getTrait() {
        return 4;
    }

    @Override
    public float getDualCapturePIPVerticalGuideline() {
        final Rect previewRect = CameraApp.sInstance.mPreviewRect;
        return previewRect.height() * 0.33f
                + previewRect.width() * 0.03f
                - CameraApp.sInstance.getResources().getDimensionPixelSize(R.dimen
                .dual_capture_preview_swap_button_offset);
    }

    @Override
    public float getYOffsetIfNotWideScreen(final PreviewSize surfSize) {
        // The override ignores capSize, so passing null works here.
        PreviewFitTransform preview =
            getPreviewFitTransform(null, surfSize);
        final Object format = preview.format;
        final Vector3F fitSize = (Vector3F) format;

        // A landscape fit is shifted further up; 800 dp height, surface density 2 and fit 1080x810
        // give 400 - 810 = -410.
        final float shiftUpInDP = fitSize.x > fitSize.y ?
            mHeightDp * mSurfaceDensity / 4f -
            fitSize.y : 0f;

        // Continuing that example: 800 - 810 + 410 - 10 = 380 pixels.
        final float offsetInPixels = mHeightDp * mSurfaceDensity / 2.0f -
            fitSize.y - shiftUpInDP - mSurfaceDensity * 5f;

        return offsetInPixels;
    }

    @Override
    public String toString() {
        return "SplitScreenLayoutManager{" +
            "mBottomMargin=" + mFoldableBottomMargin +
            ", mComponentsMargin=" + mFoldableComponentsMargin +
            ", mFoldableClearanceHeight=" + mFoldableClearanceHeight +
            "}, "
                + super.toString();
    }
}
