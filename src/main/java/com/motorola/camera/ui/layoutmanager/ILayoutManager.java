package com.motorola.camera.ui.layoutmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.WindowInsets;

import androidx.annotation.NonNull;

import com.motorola.camera.PreviewSize;

public interface ILayoutManager {
    // Returns Y position for the mode carousel view
    float getModeCarouselY();

    // Returns Y position for the mode slider view
    float getModeSliderY();

    // Returns Y Bottom coordinate for the control bar
    float getControlBarGuideline();

    // Get the y position for the guideline bottom from the bottom of the screen to position the
    // Capture bar on the screen.
    float getCaptureBarGuideLine();

    // Vertical guideline for the dual capture picture-in-picture view
    float getDualCapturePIPVerticalGuideline();

    // Gets the y position for the guideline for the toggle bar
    float getToggleBarGuideLine();

    // Y position in dp of the control panel's bottom guideline
    float getControlPanelBottomGuideLine();

    // True when the surface is wider than it is tall
    boolean isLandscape();

    // True for the short layouts where the capture controls sit closer together
    boolean isCompactLayout();

    /**
     * Returns the amount the camera preview should be translated up from its default Y position
     * to make space for the TSB, or 0 if there is none.
     *
     * @return Amount translated up by the tsb.
     */
    float getTsbMarginHeight();

    // Height of the indicator bar margin
    float getIndicatorBarMarginHeight();

    // Height of the indicator bar
    float getIndicatorBarHeight();

    // Y offset of the camera preview when it is not wide screen
    float getYOffsetIfNotWideScreen(PreviewSize cameraSize);

    /**
     * Unlike getPreviewFitTransform, which subclasses may override, this gives the untouched base
     * transform.
     */
    PreviewFitTransform getOriginalPreviewFitTransform(PreviewSize surfaceSize, PreviewSize processedSize);

    /**
     * Holds the preview rotation and scaled half-extents for fitting the processed frame into the
     * surface.
     */
    PreviewFitTransform getPreviewFitTransform(PreviewSize surfaceSize, PreviewSize processedSize);

    /**
     * Returns true when the preview should move to clear the given cutout.
     */
    boolean shouldTranslateForCutout(final Rect cutout);

    float getFilterToggleBarOffset();

    /**
     * May return null when no area is restricted.
     */
    PreviewSize getRestrictedViewSize();

    float getVideoRecordingTopMargin();

    @SuppressWarnings("UnusedReturnValue")
    boolean updateInsets(@NonNull Activity root, @NonNull WindowInsets windowInsets);

    /**
     * Call again whenever the rotation changes, since the cutout depends on it.
     */
    void updateDisplayCutout(@NonNull Context appContext, int resolvedCamDisplayRotation);

    void updateSurface(@NonNull Context appContext, @NonNull PreviewSize surfaceSize, float bottomCutoutHeight);
}
