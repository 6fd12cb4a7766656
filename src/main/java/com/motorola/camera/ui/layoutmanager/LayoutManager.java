/*
 * Computes the camera UI's layout in dp: where the mode carousel, toggle bar, capture bar and
 * indicator bar sit, and how far the preview is shifted vertically. updateSurface must run before
 * most getters, because it stores the surface size in dp, the surface density and the LayoutValue
 * preset nearest the surface's aspect ratio. updateInsets supplies the system-bar and cutout
 * insets in px. The getters combine these fields with getIndicatorBarMarginHeight, which
 * LayoutManager does not define itself, and with settings and feature flags read through
 * CameraApp, SettingsManager and SettingsHelper. Subclasses override positions on top of this
 * shared math.
 */
package com.motorola.camera.ui.layoutmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;
import android.view.DisplayCutout;
import android.view.WindowInsets;


import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.Rotation;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera3.R;

import java.util.Objects;

import com.motorola.camera.utility.SizeUtility;

public abstract class LayoutManager implements ILayoutManager {
    /**
     * System-bar and cutout insets in px. Stays NONE until updateInsets first sees a change.
     */
    public Insets mInsets = Insets.NONE;
    /**
     * Preset chosen by updateSurface as the nearest aspect ratio; Layout21_9 until then.
     */
    public LayoutValue mLayout;
    /**
     * Divisor that turns the px insets into dp; updateSurface does not set it.
     */
    public float mDisplayDensity;
    /**
     * Pixels per dp of the preview surface, set by updateSurface and used to turn the dp margins
     * into px.
     */
    public float mSurfaceDensity;
    /**
     * Surface size in dp (px divided by mSurfaceDensity); both are 0 before updateSurface.
     */
    public float mHeightDp;
    public float mWidthDp;
    public DisplayCutout mDisplayCutout;

    public LayoutManager() {
        mLayout = LayoutValue.Layout21_9;
    }

    public int getTrait() {
        return 1;
    }

    @Override
    public PreviewSize getRestrictedViewSize() {
        return null;
    }

    @Override
    public float getVideoRecordingTopMargin() {
        return 0.f;
    }

    /**
     * Buckets by height in dp: 1050 or more is "small", 900 up to 1050 is "default", 800 or less
     * is "larger", and only heights above 800 and below 900 fall through to "large". For example,
     * 915dp gives "default" and 850dp gives "large".
     */
    public final String getDisplaySize() {
        if (mHeightDp >= 1050) {
            return "small";
        }
        if (mHeightDp >= 900 && mHeightDp < 1050) {
            return "default";
        }
        if (isLargerDisplay()) {
            return "larger";
        }
        return "large";
    }

    public boolean isLargerDisplay() {
        return mHeightDp <= 800.f;
    }

    @Override
    public float getTsbMarginHeight() {
        // Bottom inset converted from px to dp; for example, 126px at density 3 gives 42dp.
        return mInsets.bottom / mDisplayDensity;
    }

    @Override
    public float getControlBarGuideline() {
        return getIndicatorBarMarginHeight();
    }

    /**
     * Distance from the bottom in dp, always 28dp above a base. When the preset height is more
     * than 24dp short of the usable height (surface minus the indicator margin), the base is the
     * larger of the preset's carouselBottom and the bottom inset; otherwise it is the inset alone.
     * For example, Layout21_9 (height 840) on a 915dp surface with a 24dp margin gives 840 < 867,
     * so a 16dp inset yields max(68, 16) + 28 = 96.
     */
    @Override
    public float getModeCarouselY() {
        float tsbMargin = getTsbMarginHeight();
        float temp = Math.max(mLayout.carouselBottom, tsbMargin);
        if (mLayout.height < mHeightDp - getIndicatorBarMarginHeight() - 24.f) {
            return temp + 28.f;
        }
        return tsbMargin + 28.f;
    }

    @Override
    public float getModeSliderY() {
        return 0.f;
    }

    @Override
    public float getToggleBarGuideLine() {
        // Height of a full-width preview at the default aspect, capped at 4:3; a 360dp width gives
        // 480dp.
        float previewHeight = mWidthDp * Math.min(getDefaultPreviewAspect(), 1.3333334f);
        if (mLayout == LayoutValue.Layout20_9 || mLayout == LayoutValue.Layout205_9) {
            // short 20:9 and 20.5:9 surfaces leave 56dp less room
            if (mHeightDp < 750) {
                return getIndicatorBarAndTopMargin() + previewHeight - 56.f;
            }
        }
        // The line sits just below that preview, under the indicator bar and its margin.
        return getIndicatorBarAndTopMargin() + previewHeight;
    }

    /**
     * The control panel reaches down to the toggle bar line; controlPanelGuidelineBottom gives the
     * same line in px less the panel's bottom padding.
     */
    @Override
    public float getControlPanelBottomGuideLine() {
        return getToggleBarGuideLine();
    }

    @Override
    public boolean isLandscape() {
        return mWidthDp > mHeightDp;
    }

    /**
     * Compact is the "larger" display size bucket (800dp or less), where the capture bar has the
     * least room.
     */
    @Override
    public boolean isCompactLayout() {
        return isLargerDisplay();
    }

    /**
     * Uses the dual-capture FBO size in dual capture mode, otherwise the current PREVIEW_SIZE
     * setting.
     */
    public final float getYOffsetIfNotWideScreen() {
        return getYOffsetIfNotWideScreen(SettingsHelper.isDualCaptureMode()
                ? SettingsManager.getDualCapturePreviewFboSize()
                : new PreviewSize((Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue));
    }

    @Override
    public float getYOffsetIfNotWideScreen(PreviewSize previewSize) {
        // Surface size rebuilt in px from the dp fields, truncated to whole pixels.
        PreviewSize surfaceSize = new PreviewSize((int) (mWidthDp * mSurfaceDensity),
                (int) (mHeightDp * mSurfaceDensity));
        float surfaceAR = surfaceSize.getAspectRatio();
        float previewAR = previewSize.getAspectRatio();
        float scale;
        // A preview whose ratio is lower than the surface's by more than 0.03 is scaled down by
        // the ratio quotient; closer ratios count as filling the surface.
        if (previewAR < surfaceAR - 0.03f) {
            scale = previewAR / surfaceAR;
        } else {
            scale = 1.f;
        }
        float previewHeight = surfaceSize.height * scale;
        PreviewSize croppedSize = new PreviewSize();
        croppedSize.width = previewSize.width;
        croppedSize.height = previewSize.height;
        // A 16:9 preview on a preset with a crop size has its height increased by half the crop
        // size in px. The result is swapped for 90 or 270 degree sensors, and its height/width
        // ratio, compared with the surface's, recomputes the preview height.
        if (PreviewSize.isAspectRatio(previewSize, PreviewSize.AspectRatio.HD_WIDESCREEN)) {
            float previewCropSize = mLayout.previewCropSize;
            if (previewCropSize > 0.f) {
                croppedSize.height = (int) (previewCropSize / 2.f * mSurfaceDensity + croppedSize.height);
                int orientation = SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION);
                boolean rotate = orientation == 90 || orientation == 270;
                PreviewSize rotatedSize = new PreviewSize(
                        rotate ? croppedSize.height : croppedSize.width,
                        rotate ? croppedSize.width : croppedSize.height);
                float surfaceHeight = surfaceSize.height;
                float surfaceRatio = surfaceHeight / surfaceSize.width;
                float croppedRatio = (float) rotatedSize.height / rotatedSize.width;
                previewHeight = surfaceHeight
                        * (croppedRatio < surfaceRatio - 0.03f ? croppedRatio / surfaceRatio : 1.f);
            }
        }
        // Base offset is half the unused surface height minus the indicator bar and margin in px;
        // for example, (2400 - 1800) / 2 - 104 * 3 = 300 - 312 = -12.
        float offset = (surfaceSize.height - previewHeight) / 2.f
                - getIndicatorBarAndTopMargin() * mSurfaceDensity;
        // Desktop mode discards every adjustment and uses an offset of 0.
        if (CameraApp.sInstance.mDesktopMode) {
            offset = 0.f;
        } else if (!PreviewSize.isAspectRatio(previewSize, PreviewSize.AspectRatio.STANDARD)) {
            if (PreviewSize.isAspectRatio(previewSize, PreviewSize.AspectRatio.HD_WIDESCREEN)) {
                // preview169Align 2 shifts the preview down by the indicator bar height and 1
                // centres it; other values keep the base offset.
                int align = mLayout.preview169Align;
                if (align == 2) {
                    offset = getIndicatorBarHeight() * mSurfaceDensity + offset;
                } else if (align == 1) {
                    offset = (surfaceSize.height - previewHeight) / 2.f;
                }
                // keep the preview clear of the bottom inset
                float gap = (surfaceSize.height - previewHeight) / 2.f - Math.abs(offset);
                float bottomInset = mInsets.bottom;
                // For example, half the unused height of 300px with an offset of 250 leaves a gap
                // of 50; a 126px inset then adds 76, giving 326.
                if (gap < bottomInset) {
                    offset = bottomInset - gap + offset;
                }
            } else if (PreviewSize.isAspectRatio(previewSize, PreviewSize.AspectRatio.RECTANGLE)
                    && PreviewSize.isAspectRatio(surfaceSize, PreviewSize.AspectRatio.RECTANGLE19P5V9)) {
                // On a RECTANGLE19P5V9 surface, a RECTANGLE preview moves up by the whole unused
                // height. It moves 60px less when debug preview sizing is on and the preview was
                // scaled below 0.95.
                offset = -(SettingsHelper.isEnableDebugPreviewSize() && scale < 0.95f
                        ? surfaceSize.height - previewHeight - 60.f
                        : surfaceSize.height - previewHeight);
            } else if (!PreviewSize.isAspectRatio(previewSize, PreviewSize.AspectRatio.RECTANGLE21V9)
                    || !SettingsHelper.hasCliDisplay()) {
                // Reached unless the preview is RECTANGLE21V9 on a device where hasCliDisplay is
                // true. Full-size ratios are centred. Square previews move up by a quarter of the
                // extra height a default-aspect preview would take, 48dp more on 22:9, with 32dp
                // given back in pro photo mode.
                if (SizeUtility.isFullSizeAspectRatio(previewAR)) {
                    offset = (surfaceSize.height - previewHeight) / 2.f;
                } else if (PreviewSize.isAspectRatio(previewSize, PreviewSize.AspectRatio.SQUARE)) {
                    float surfaceWidth = surfaceSize.width;
                    offset -= (getDefaultPreviewAspect() * surfaceWidth - surfaceSize.width) / 4.f
                            + (isLayout22_9() ? mSurfaceDensity * 48.f : 0.f);
                    if (SettingsHelper.isProPhotoMode()) {
                        offset += mSurfaceDensity * 32.f;
                    }
                }
            } else {
                // Only RECTANGLE21V9 previews with hasCliDisplay get here. Without gesture
                // navigation, only half the bottom inset, rounded down by integer division, is
                // counted.
                int bottomInset;
                if (CameraApp.sInstance.isGestureNavigateEnabled()) {
                    bottomInset = mInsets.bottom;
                } else {
                    bottomInset = mInsets.bottom / 2;
                }
                float barHeight = getIndicatorBarAndTopMargin() * mSurfaceDensity;
                offset = (mInsets.top - bottomInset) / 2.f + barHeight - bottomInset / 2.f + offset;
            }
        } else {
            // For 4:3 previews, preview43Align 1 centres the preview, and 4 places it at 68dp plus
            // the surface below the toggle bar guideline, less half the unused height. Other
            // values keep the base offset.
            int align = mLayout.preview43Align;
            if (align == 1) {
                offset = (surfaceSize.height - previewHeight) / 2.f;
            } else if (align == 4) {
                float surfaceHeight = surfaceSize.height;
                offset = mSurfaceDensity * 68.f + (surfaceHeight - getToggleBarGuideLine() * mSurfaceDensity)
                        + -(surfaceHeight - previewHeight) / 2.f;
            }
        }
        // Rounded down to whole pixels, so the result is never fractional.
        return (float) Math.floor(offset);
    }

    /**
     * Reduces to half the height minus the indicator bar and its margin in px; for example, 1200 -
     * (80 + 24) * 3 = 888 for a 2400px height.
     */
    public final float getIndicatorBarBottomPosition(PreviewSize size) {
        float halfHeight = size.height / 2.f;
        return halfHeight - (getIndicatorBarHeight() / 2.f + getIndicatorBarMarginHeight()) * mSurfaceDensity
                - getIndicatorBarHeight() / 2.f * mSurfaceDensity;
    }

    /**
     * Insets are read ignoring visibility, so hidden system bars still count. When both the cutout
     * and the insets equal the stored ones, it returns false and changes nothing; otherwise it
     * stores both and returns true, which tells callers to lay out again.
     */
    @Override
    public boolean updateInsets(Activity activity, WindowInsets windowInsets) {
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        Insets insets = windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        if (Objects.equals(displayCutout, mDisplayCutout) && Objects.equals(insets, mInsets)) {
            return false;
        }
        mInsets = insets;
        mDisplayCutout = displayCutout;
        if (mDisplayCutout != null) {
            final Rect topRect = mDisplayCutout.getBoundingRectTop();
            int cutoutCenter = (topRect.left + topRect.right) / 2;
        }
        return true;
    }

    @Override
    public void updateDisplayCutout(Context activity, int rotation) {
    }

    @Override
    public boolean shouldTranslateForCutout(Rect previewRect) {
        return previewRect.right > 0 && previewRect.right
                < CameraApp.sInstance.mDisplaySize.x / 2;
    }

    @Override
    public float getIndicatorBarHeight() {
        return 80.f;
    }

    /**
     * Desktop mode forces 4:3; otherwise it returns the NON_STANDARD_PREVIEW_ASPECT feature value,
     * which defaults to 4:3.
     */
    public static float getDefaultPreviewAspect() {
        if (CameraApp.sInstance.mDesktopMode) {
            return 1.3333334f;
        }
        return (Float) AppFeatures.LazyLoader.INSTANCE
                .getValue(AppFeatures.Feature.NON_STANDARD_PREVIEW_ASPECT, 1.3333334f);
    }

    public final float getNonStandardPreviewOffset() {
        //Offset to center the layout if preview is taller than standard aspect.
        return (getDefaultPreviewAspect() - 1.3333334f) * mWidthDp * 0.2f;
    }

    @Override
    public float getFilterToggleBarOffset() {
        // Resource factor scaled by 68.
        return CameraApp.sInstance.getResources().getFloat(R.dimen.nav_background_filter_offset) * 68.f;
    }

    @Override
    public void updateSurface(Context context, PreviewSize size, float density) {
        // Picks the preset with the smallest absolute difference between the surface's true aspect
        // ratio and the preset's width/height. Ties keep the earlier enum constant, and Layout16_9
        // is only a starting value.
        LayoutValue closest = LayoutValue.Layout16_9;
        float difference = Float.MAX_VALUE;
        for (LayoutValue layout : LayoutValue.values()) {
            float testDiff = Math.abs(size.getTrueAspectRatio() - layout.width / layout.height);
            if (testDiff < difference) {
                closest = layout;
                difference = testDiff;
            }
        }
        mLayout = closest;
        // The size arrives in px; dividing by density stores dp.
        mHeightDp = size.height / density;
        mWidthDp = size.width / density;
        mSurfaceDensity = density;
    }

    /**
     * Builds half-extents for drawing the preview. The FBO is swapped for 90 or 270 degree
     * sensors, both ratios are taken as height/width, and whichever side is relatively short by
     * more than 0.03 is scaled down. For example, a 1080x1440 preview and a 1080x1920 FBO after
     * the swap give 1.333 and 1.778, so offsetX = 0.75 and format = (405, 720, 1).
     */
    @Override
    public PreviewFitTransform getPreviewFitTransform(PreviewSize previewSize, PreviewSize previewFbo) {
        int orientation =
                SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION);
        boolean rotate = orientation == 90 || orientation == 270;
        PreviewSize fboSize = new PreviewSize(
                rotate ? previewFbo.height : previewFbo.width,
                rotate ? previewFbo.width : previewFbo.height);
        float previewAR = (float) previewSize.height / previewSize.width;
        float fboAR = (float) fboSize.height / fboSize.width;
        float offsetY = fboAR < previewAR - 0.03f ? fboAR / previewAR : 1.f;
        float offsetX = previewAR < fboAR - 0.03f ? previewAR / fboAR : 1.f;

        PreviewFitTransform holder = new PreviewFitTransform();
        // The first Rotation argument is the angle, here zero; the small CLI variant passes
        // degrees in that position.
        holder.drmSession = new Rotation(0.f, 0.f, 0.f, 1.f);
        holder.format = new Vector3F(
                previewSize.width / 2f * offsetX, previewSize.height / 2f * offsetY, 1.f);
        return holder;
    }

    @Override
    public PreviewFitTransform getOriginalPreviewFitTransform(PreviewSize previewSize, PreviewSize previewFbo) {
        return getPreviewFitTransform(previewSize, previewFbo);
    }

    @Override
    public float getDualCapturePIPVerticalGuideline() {
        // Result in px: the indicator bar and margin, then 33% of the preview height plus 3% of
        // its width, minus the swap button offset resource.
        Rect previewRect = CameraApp.sInstance.mPreviewRect;
        // Place the PIP preview at 33% from top of preview
        return getIndicatorBarAndTopMargin() * mSurfaceDensity + previewRect.height() * 0.33f
                + previewRect.width() * 0.03f
                - CameraApp.sInstance.getResources().getDimensionPixelSize(R.dimen.dual_capture_preview_swap_button_offset);
    }

    public final float getDualCaptureSplitVerticalGuideline() {
        int buttonSize = CameraApp.sInstance.getResources().getDimensionPixelSize(R.dimen.dual_capture_preview_swap_button_size);
        int buttonMargin = CameraApp.sInstance.getResources().getDimensionPixelSize(R.dimen.indicator_bar_margin_medium);
        // An x position in px, half a swap button plus the medium margin in from the preview's
        // right edge.
        return CameraApp.sInstance.mPreviewRect.right - buttonSize / 2f - buttonMargin;
    }

    @Override
    public String toString() {
        // Debug summary of the preset, the dp sizes, the insets and the derived margins.
        StringBuilder result = new StringBuilder("w:" + mLayout.width + " h:" + mLayout.height);
        result.append(" heightDp:");
        result.append(mHeightDp);
        result.append(" widthDp:");
        result.append(mWidthDp);
        result.append(" display:");
        result.append(getDisplaySize());
        result.append(" indicatorBar:");
        result.append(getIndicatorBarMarginHeight());
        result.append(" insets:");
        result.append(mInsets);
        result.append(" previewTop43:");
        result.append(getPreviewTopMarginSize(mLayout.preview43Align));
        result.append(" previewTop169:");
        result.append(getPreviewTopMarginSize(mLayout.preview169Align));
        result.append(" captureBar:");
        result.append(getCaptureBarHeight());
        result.append(" tsbMargin:");
        result.append(getTsbMarginHeight());
        result.append(" surfaceDensity:");
        result.append(mSurfaceDensity);
        result.append(" displayDensity:");
        result.append(mDisplayDensity);
        return result.toString();
    }

    public final boolean hasTrait(int trait) {
        return getTrait() == trait;
    }

    public final boolean isLayout22_9() {
        return mLayout == LayoutValue.Layout22_9;
    }

    public final boolean isLayout21_9() {
        return mLayout == LayoutValue.Layout21_9;
    }

    /**
     * Align code 3 reserves the indicator bar and its margin, 2 reserves only the margin, and any
     * other value reserves nothing.
     */
    public final float getPreviewTopMarginSize(int align) {
        switch (align) {
            case 3:
                return getIndicatorBarAndTopMargin();
            case 2:
                return getIndicatorBarMarginHeight();
            default:
                return 0;
        }
    }

    public final float getIndicatorBarAndTopMargin() {
        float barSize = getIndicatorBarMarginHeight();
        barSize += getIndicatorBarHeight();
        return barSize;
    }

    /**
     * Switches on uiBottomAlign minus 1: value 2 uses the 4:3 preview and 3 the 16:9 preview, both
     * less 56dp; 4 uses the 16:9 preview without the 56dp; 1 or any other value gives 0. For
     * example, Layout21_9 (code 4, preview169Align 3) at 360x800dp, with a 24dp margin and a 16dp
     * inset: 800 - 104 - 640 - 16 = 40.
     */
    public float getCaptureBarHeight() {
        float height169 = 16.f * mWidthDp / 9.f;
        float height43 = mWidthDp * getDefaultPreviewAspect();
        switch (mLayout.uiBottomAlign - 1) {
            case 1:
                return mHeightDp - getPreviewTopMarginSize(mLayout.preview43Align) - height43 - getTsbMarginHeight()
                        - 56.f;
            case 2:
                float difference = mHeightDp - getPreviewTopMarginSize(mLayout.preview169Align) - height169;
                return difference - getTsbMarginHeight() - 56.f;
            case 3:
                return mHeightDp - getPreviewTopMarginSize(mLayout.preview169Align) - height169 - getTsbMarginHeight();
            default:
                return 0;
        }
    }
}
