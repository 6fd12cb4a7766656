/*
 * Adapts the shared layout rules to the CLI display, whose camera cutout is read from CLIManager
 * and kept in pixels in mCameraCutoutRect. The constructor calls updateDisplayCutout for the
 * current display rotation. That rect then drives the capture bar guideline, the restricted view
 * size and the DisplayCutout built into mDisplayCutout. Several bar sizes and offsets are fixed dp
 * constants, and no cutout translation or non-widescreen Y offset is applied. The preview
 * transform scales the surface to fit the sensor's active array aspect ratio, with a separate rule
 * for square output.
 */
package com.motorola.camera.ui.layoutmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import androidx.annotation.NonNull;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.ui.widgets.gl.Rotation;
import com.motorola.camera.ui.widgets.gl.Vector3F;

import java.util.Objects;


import motorola.core_services.cli.CLIManager;

/**
 * Layout manager for the CLI display.
 */
public class CliLayoutManager extends LayoutManager {
    /**
     * Density in dpi from the platform's CLI display config, read once when the class loads, or 0
     * when that resource does not exist.
     */
    public static final int sDefaultDensityValue;
    /**
     * Cutout bounds in pixels, divided by mDisplayDensity wherever dp are needed; null when no
     * cutout has been read.
     */
    public Rect mCameraCutoutRect = null;

    public CliLayoutManager(@NonNull Context context) {
        // Reads the cutout once, for the display rotation at construction; a later rotation only
        // takes effect through another updateDisplayCutout call.
        updateDisplayCutout(context, OrientationEvent.getSurfaceRotationDegrees(CameraApp.sInstance.mDisplayRotation));
    }

    static {
        final Resources res = CameraApp.sInstance.getResources();
        // getIdentifier returns 0 when no such resource exists, and the next line turns that into
        // a 0 default instead of a failed lookup.
        final int id = res.getIdentifier("config_default_cli_display_density", "integer", "android");
        sDefaultDensityValue = id > 0 ? res.getInteger(id) : 0;
    }

    @Override
    public final float getYOffsetIfNotWideScreen(@NonNull final PreviewSize cameraSize) {
        return 0;
    }

    @Override
    public float getVideoRecordingTopMargin() {
        return CameraApp.sInstance.mPreviewRect.top;
    }

    @Override
    public final boolean updateInsets(@NonNull final Activity root,
                                      @NonNull final WindowInsets insets) {
        // Ignoring visibility keeps the values stable while the bars are hidden, so hiding them
        // does not count as a change.
        final Insets newInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
        // Objects.equals also handles a null mInsets, so the first non-null value always counts as
        // an update.
        final boolean updated = !Objects.equals(newInsets, mInsets);
        if (updated) {
            mInsets = newInsets;
        }
        return updated;
    }

    @Override
    public final float getIndicatorBarMarginHeight() {
        return 24.0f;
    }

    @Override
    public final float getIndicatorBarHeight() {
        return 48.0f;
    }

    @Override
    public final boolean shouldTranslateForCutout(final Rect cutout) {
        return false;
    }

    @Override
    public final float getCaptureBarGuideLine() {
        float result;
        // Example for a cutout on the top side with its bottom at 100 px and density 2: the result
        // is 24 + 50 = 74 dp.
        if (mCameraCutoutRect != null) {
            // Place the capture bar just past the camera cutout, on whichever side it sits.
            result = 24.0f + (mCameraCutoutRect == null ? 0 : LayoutManagerUtil.isCliCutoutOnBottom(this) ?
                    mHeightDp - (mCameraCutoutRect.top / mDisplayDensity)
                    : mCameraCutoutRect.bottom / mDisplayDensity);
        } else if (!CameraApp.sInstance.hasSoftTSB()) {
            // Example: a TSB margin of 20 and a capture bar of 80 give 48 + 50 = 98.
            result = 48.0f + (getTsbMarginHeight() + getCaptureBarHeight()) / 2.0f;
        } else {
            // With a soft TSB the full margin is added instead of half, so the same sizes give 48
            // + 20 + 40 = 108.
            result = 48.0f + getTsbMarginHeight() + (getCaptureBarHeight() / 2.0f);
        }

        return result;
    }

    @Override
    public final boolean isLargerDisplay() {
        // Converts the density scale back to dpi, truncated; for example 2.75 gives 440, which
        // counts as larger when the default is 400. A 0 default always yields false.
        final int distance = (int) (mDisplayDensity * 160);
        return (sDefaultDensityValue != 0 && distance > sDefaultDensityValue);
    }

    @Override
    public final float getFilterToggleBarOffset() {
        return 12.0f;
    }

    @SuppressLint("NewApi")
    @Override
    public final void updateDisplayCutout(@NonNull Context appContext, int resolvedCamDisplayRotation) {
        // Cleared first, so an early return, an exception or an older platform leaves no stale
        // cutout. mCameraCutoutRect is reassigned only inside the version check.
        mDisplayCutout = null;
        // DisplayCutout.Builder was added in API level 33.
        if (Util.isAtLeastBuildVersion(33)) {
            try {
                mCameraCutoutRect =
                        CLIManager.getInstance(appContext).getCliDisplayCutout();
                // With no CLI cutout, both mDisplayCutout and the rect end up null.
                if (mCameraCutoutRect == null) {
                    return;
                }

                DisplayCutout.Builder cutoutBuilder = new DisplayCutout.Builder();
                Insets insets;
                // At 180 degrees the cutout edge is at the top, so the inset is the rect's bottom;
                // in every other rotation it is the bottom inset, the display height minus the
                // rect's top.
                if (resolvedCamDisplayRotation == 180) {
                    insets = Insets.of(0, mCameraCutoutRect.bottom, 0, 0);
                    cutoutBuilder.setBoundingRectTop(mCameraCutoutRect);
                } else {
                    // Example: a raw height of 2000 px and a rect top of 1900 give a 100 px bottom
                    // inset.
                    insets = Insets.of(0, 0, 0,
                            CameraApp.sInstance.mRawSize.y - mCameraCutoutRect.top);
                    cutoutBuilder.setBoundingRectBottom(mCameraCutoutRect);
                }
                cutoutBuilder.setSafeInsets(insets);

                mDisplayCutout = cutoutBuilder.build();
            } catch (RuntimeException | NoSuchMethodError e) {
                Log.w("LayoutManager", "Error trying to get CLI display cutout: " + e);
            }
        }
    }

    @Override
    public PreviewFitTransform getPreviewFitTransform(@NonNull PreviewSize surfaceSize,
                                               @NonNull PreviewSize processedSize) {
        // A sensor orientation of 90 or 270 means the processed size is rotated relative to the
        // display, so its width and height are swapped before the ratios are compared.
        final int orientationToActiveArrayOrientation =
                (Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION);
        final boolean canSwapDimensions =
                orientationToActiveArrayOrientation == 90
                        || orientationToActiveArrayOrientation == 270;

        final PreviewSize activeArraySize = new PreviewSize(
                canSwapDimensions ? processedSize.height : processedSize.width,
                canSwapDimensions ? processedSize.width : processedSize.height);
        // Both ratios are height over width, for example 2400/1080 ≈ 2.22 for the surface and
        // 4000/3000 ≈ 1.33 for a 4000x3000 output after the swap.
        final float surfaceRatio = (float) surfaceSize.height / surfaceSize.width;
        final float optimalRatio = (float) activeArraySize.height / activeArraySize.width;
        final float fakeMultiplier = 0.03f;

        // Only the axis that is too long is shrunk, and only when the ratios differ by more than
        // 0.03. In the example, scaleY = 1.33 / 2.22 ≈ 0.6 and scaleX stays 1.
        float scaleY = optimalRatio < (surfaceRatio - fakeMultiplier)
                ? optimalRatio / surfaceRatio
                : 1f;
        float scaleX = surfaceRatio < (optimalRatio - fakeMultiplier)
                ? surfaceRatio / optimalRatio
                : 1f;
        final boolean isCliSquareRatio = PreviewSize.isTrueAspectRatio(processedSize,
                PreviewSize.AspectRatio.SQUARE);
        // Square output always keeps full height and scales the width by the ratio instead, so a
        // surface ratio of 0.9 gives scaleX 0.9.
        if (isCliSquareRatio) {
            scaleY = 1f;
            scaleX = surfaceRatio / optimalRatio;
        }
        final float translateX = 0f;
        final float translateY = 0f;
        final float translateZ = 1f;
        // Rotation follows the current display rotation, with no translation and unit depth.
        final int actualJpegRotation = OrientationEvent.getSurfaceRotationDegrees(CameraApp.sInstance.mDisplayRotation);
        final PreviewFitTransform holder = new PreviewFitTransform();
        holder.drmSession = new Rotation(actualJpegRotation, translateX, translateY, translateZ);
        // Half the surface width and height, each multiplied by its scale.
        holder.format = new Vector3F(surfaceSize.width / 2f * scaleX,
                surfaceSize.height / 2f * scaleY,
                1f);
        return holder;
    }

    @Override
    public final PreviewSize getRestrictedViewSize() {
        // Full width in pixels, and the height in pixels less the cutout height.
        if (mCameraCutoutRect != null) {
            return new PreviewSize((int) (mWidthDp * mDisplayDensity),
                    (int) (mHeightDp * mDisplayDensity - mCameraCutoutRect.height()));
        }
        return null;
    }
}
