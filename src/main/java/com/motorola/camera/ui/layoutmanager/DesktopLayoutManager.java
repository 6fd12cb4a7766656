/*
 * Lays out camera controls for desktop mode. Fixed sizes replace the inherited bar heights and
 * margins, and the capture and toggle bar guidelines are both measured from getModeCarouselY, so
 * moving the carousel moves both. The toggle guideline is derived from the capture guideline. The
 * preview fit uses the same ratio rule as CliLayoutManager without its square case. Here the
 * surface dimensions are swapped in landscape desktop mode, and the rotation comes from the
 * current device orientation instead of the display rotation.
 */
package com.motorola.camera.ui.layoutmanager;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.ui.widgets.gl.Rotation;
import com.motorola.camera.ui.widgets.gl.Vector3F;

public final class DesktopLayoutManager extends LayoutManager {
    @Override
    public final boolean shouldTranslateForCutout(Rect cutout) {
        return false;
    }

    @Override
    public final float getYOffsetIfNotWideScreen(@NonNull PreviewSize cameraSize) {
        return 0;
    }

    @Override
    public final float getTsbMarginHeight() {
        final CameraApp app = CameraApp.sInstance;
        // Only keep the TSB margin when the raw display is taller than the usable display.
        return app.mRawSize.y > app.mDisplaySize.y ? super.getTsbMarginHeight() : 0;
    }

    @Override
    public final float getIndicatorBarMarginHeight() {
        return 0.0f;
    }

    @Override
    public final float getCaptureBarGuideLine() {
        // Subtracts fixed dp gaps of 82 in total below the carousel; for example, a height of 800
        // and a carousel at 100 give 618.
        return mHeightDp - getModeCarouselY() - 28.0f - 36.0f - 18.0f;
    }

    @Override
    public final int getTrait() {
        return 3;
    }

    @Override
    public final float getToggleBarGuideLine() {
        // The capture bar height is fixed at 72 here, so this always sits 70 dp above the capture
        // guideline: 548 in the example.
        return getCaptureBarGuideLine() - (getCaptureBarHeight() / 2) - 34.0f;
    }

    @Override
    public final float getCaptureBarHeight() {
        return 72.0f;
    }

    @Override
    public final PreviewFitTransform getPreviewFitTransform(PreviewSize surfaceSize,
            PreviewSize processedSize) {
        int orientationToActiveArrayOrientation =
                (Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION);
        final boolean canSwapDimensions = orientationToActiveArrayOrientation == 90
                || orientationToActiveArrayOrientation == 270;

        // The swapped size is used for both the ratio and the scale below.
        if (Util.isDeviceOnLandscapeOnDesktopMode()) {
            surfaceSize = new PreviewSize(surfaceSize.height, surfaceSize.width);
        }

        PreviewSize activeArraySize = new PreviewSize(
                canSwapDimensions ? processedSize.height : processedSize.width,
                canSwapDimensions ? processedSize.width : processedSize.height);

        float surfaceRatio = (float) surfaceSize.height / surfaceSize.width;
        float optimalRatio = (float) activeArraySize.height / activeArraySize.width;


        // Only the axis whose ratio is too long is shrunk, and only beyond the 0.03 tolerance.
        float scaleY = optimalRatio < (surfaceRatio - 0.03f) ?
                optimalRatio / surfaceRatio : 1f;
        float scaleX = surfaceRatio < (optimalRatio - 0.03f) ?
                surfaceRatio / optimalRatio : 1f;

        final float translateX = 0f;
        final float translateY = 0f;
        final float translateZ = 1f;
        // Counter-rotates the current orientation: 90 gives 270, and 0 gives 0 because 360 % 360
        // wraps.
        final int actualJpegRotation = (360 - OrientationEvent.mCurrentOrientation) % 360;
        final PreviewFitTransform holder = new PreviewFitTransform();
        holder.drmSession = new Rotation(actualJpegRotation, translateX, translateY, translateZ);
        holder.format = new Vector3F(surfaceSize.width / 2f * scaleX,
                surfaceSize.height / 2f * scaleY,
                1f);

        return holder;
    }
}
