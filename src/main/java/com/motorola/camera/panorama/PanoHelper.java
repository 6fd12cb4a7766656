/*
 * Static helpers that turn camera characteristics, device RAM, display size and stored settings
 * into the sizes, angles and ratios used by panorama capture. Preview and selfie sizes go through
 * layered fallbacks: first the panorama setting, then the general preview setting, then a fixed
 * size, which is then snapped to a supported size with the same aspect ratio. Most methods read
 * SettingsManager at call time, so their results follow the current camera and settings.
 */
package com.motorola.camera.panorama;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.view.WindowManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.DeviceProperties;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.motorola.camera.utility.SizeUtility;

public abstract class PanoHelper
{
    public static Size sSurfaceSize;
    public static int sPreviewAreaWidth;
    public static int sPreviewAreaHeight;
    public static float sPaddingBottom;
    public static int sSelfiePreviewHeight;
    public static final Long PANO_SENSOR_FRAME_DURATION;
    public static final SimpleDateFormat DATE_FORMAT;

    static {
        // Integer nanoseconds per frame at 24 fps: 1,000,000,000 / 24 truncates to 41,666,666.
        PANO_SENSOR_FRAME_DURATION = Long.valueOf(1000000000L / 24L);
        // The T and Z are quoted literals, so the text holds only local date and time fields with
        // those fixed letters.
        DATE_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
    }

    /**
     * Returns {horizontal, vertical} angle of view in degrees. The characteristics are read even
     * when the fallback angles are used, which happens for any focal length that is zero or below.
     */
    public static float[] getAov(float focalLength) {
        // Fallback angles of view when no focal length is known
        float h = 64.6712F;
        float v = 40.9362F;
        float y, x2, x, a;

        SizeF physicalSize = (SizeF)SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        Rect sensorArraySize = (Rect)SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Size pixelArraySize = (Size)SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
        if(focalLength > 0f) {
            // Active sensor width in physical units: physical width scaled by the fraction of the
            // pixel array that is active.
            x = (physicalSize.getWidth() * (float)sensorArraySize.width()) / (float) pixelArraySize.getWidth();

            x2 = getAspect((float)sensorArraySize.width(), (float)sensorArraySize.height());
            // Both aspects come from getAspect, so a zero preview height makes a equal 0 and y
            // comes out infinite.
            a = getAspect((float)getPreviewSize(null).getWidth(), (float)getPreviewSize(null).getHeight());
            // Vertical sensor extent, corrected for the preview aspect ratio
            y = (physicalSize.getHeight() * (float)sensorArraySize.height()) / (float) pixelArraySize.getHeight() / a * x2;

            // Computes 2·atan(x/2f) in degrees; for example x = 6.4 and f = 4 give atan(0.8) ≈
            // 38.66°, so h ≈ 77.3°.
            h = (float) ((Math.atan2(x/(2*focalLength), 1) * 2 *180) / 3.141592653589793d);
            v = (float) ((Math.atan2(y/(2*focalLength), 1) * 2 * 180) / 3.141592653589793d);
        }
        return new float[]{h,v};
    }

    /**
     * A zero denominator returns 0 rather than Infinity or NaN, so callers get 0 for degenerate
     * sizes.
     */
    public static float getAspect(float numerator, float denominator) {
        if (denominator == 0f) {
            return 0f;
        }
        return numerator/denominator;
    }

    /**
     * Fits a size of aspect height:width (width and height swapped) into the real display, filling
     * either its full width or its full height. For example, a display of 1080x2340 and input
     * 1920x1080 give 1 < 0.82 as false, so the result is 1080 x (1080·1920/1080) = 1080x1920.
     */
    public static Size getDisplaySize(int width, int height) {
        Point point = new Point();
        ((WindowManager)CameraApp.sInstance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        int width1 = point.x;
        int height1 = point.y;
        if (getAspect((float)height, (float)width1) < getAspect((float)width, (float)height1)) {
            return new Size ((int)getAspect((float)height * (float)height1, (float)width), height1);
        }
        return new Size (width1, (int)getAspect((float)width1 * (float)width, (float)height));
    }

    /**
     * Tries the panorama preview setting, then the general preview setting, then a fixed fallback
     * chosen by RAM and supported sizes.
     */
    public static Size getPreviewSize(Size[] outputSizes) {
        Size transformedSize;
        Size sizes = getTargetBasedOnPreviewSize((Size)SettingsManager.get(SettingsManager.PANO_PREVIEW_SIZE).mValue, outputSizes);
        if (sizes.getWidth() != 0 && sizes.getHeight() != 0) {
            return sizes;
        }
        Log.w("PanoHelper", "target sizes not supported");
        Size suggested = getTargetBasedOnPreviewSize((Size)SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue, outputSizes);
        // Only an exact 0x0 result counts as unsupported here, whereas the first check rejects a
        // zero in either dimension.
        if (suggested.getWidth() == 0 && suggested.getHeight() == 0) {
            Log.w("PanoHelper", "Preview size not supported");
            transformedSize = new Size(1920, 1080);
            Size size2 = new Size(3264, 1836);
            // 1920x1080 is kept only on a 2 GiB-or-less (or non-64-bit) device that lists it;
            // otherwise 3264x1836 on a 4 GiB-or-less device that lists it, otherwise 3840x2160.
            if (!isLowRamDevice(2) || !isTargetInSizes(transformedSize, outputSizes)) {
                if (isLowRamDevice(4) && isTargetInSizes(size2, outputSizes)) {
                    transformedSize = size2;
                } else {
                    transformedSize = new Size(3840, 2160);
                }
            }
            return getPreviewSizeBasedOnAspectRatio(transformedSize);
        }
        return suggested;
    }

    /**
     * A null array counts as not containing the size; matching uses Size.equals, so width and
     * height must both be equal.
     */
    public static boolean isTargetInSizes(Size size, Size[] sizeArray) {
        boolean result = false;
        if (sizeArray != null) {
            for (Size size2 : sizeArray) {
                if (size2.equals(size)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first supported preview size, in list order, whose aspect ratio matches the
     * target, or the target itself if none does. For example, 3840x2160 becomes the first 16:9
     * entry, which may be smaller.
     */
    public static Size getPreviewSizeBasedOnAspectRatio(Size size) {
        List supportedSizes = PreviewSize.transformFrom(Arrays.asList(SettingsManager.getPreviewSizes(SettingsManager.getCurrentCameraType())));
        float targetAspectRatio = SizeUtility.getTrueAspectRatio(size);
        Iterator iter = supportedSizes.iterator();

        Size outSize = size;
        while (iter.hasNext()) {
            PreviewSize supportedSize = (PreviewSize) iter.next();
            if (SizeUtility.isSameAspectRatio(SizeUtility.getTrueAspectRatio(supportedSize.toSize()), targetAspectRatio)) {
                outSize = new Size(supportedSize.width, supportedSize.height);
                break;
            }
        }
        return outSize;
    }

    /**
     * Also reports low RAM whenever the 64-bit ABI list is missing or lacks "64", whatever the
     * memory size.
     */
    public static boolean isLowRamDevice(int setRamMb) {
        boolean is64 = false;
        String abi = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.PRODUCT_KEY_CPU_ABILIST64);
        if(abi != null) {
            if(abi.contains("64")) {
                is64 = true;
            }
        }

        long ram = (long)com.motorola.camera.shared.Util.getTotalRAMMiB(CameraApp.sInstance);
        // Rounds MiB up to whole GiB, so 3700 MiB becomes (3700+1023)/1024 = 4; that makes
        // isLowRamDevice(4) true and isLowRamDevice(2) false on a 64-bit device.
        long ramGb = (ram + 1023) / 1024;
        if (ramGb <= setRamMb || ! is64) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The default placeholder becomes 2592x1944 (4:3). A null outputSizes is replaced by the
     * current camera's sizes for format 35, ImageFormat.YUV_420_888.
     */
    public static Size getSelfiePictureSize(Size[] outputSizes) {
        Size suggested = (Size)SettingsManager.get(SettingsManager.PANO_SELFIE_PICTURE_SIZE).mValue;
        if(SettingsManager.DEFAULT_SIZE.equals(suggested)) {
            suggested = new Size(2592, 1944);
        }
        if (outputSizes == null) {
            outputSizes = SettingsManager.getStreamConfigurationMap(SettingsManager.getCurrentCameraType()).getOutputSizes(35);
        }
        if (outputSizes != null) {
            for (Size size : outputSizes) {
                // The first listed size with the same aspect (within 1e-7) and a width no greater
                // than the target wins, so the order of outputSizes decides the result.
                if (Math.abs(((float) size.getWidth()) / ((float) size.getHeight()) - (((float) suggested.getWidth()) / ((float) suggested.getHeight()))) < 1.0E-7f && size.getWidth() <= suggested.getWidth()) {
                    return new Size(size.getWidth(), size.getHeight());
                }
            }
        }
        return (Size)SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;
    }

    /**
     * The front camera gets a fixed 1440x1080; the rear camera uses the stored picture size
     * setting.
     */
    public static Size getWideSelfiePictureSize(boolean isRearCam) {
        Size suggested = new Size(1440, 1080);
        if(isRearCam) {
            suggested = (Size)SettingsManager.get(SettingsManager.PICTURE_SIZE_CLI).mValue;
        }
        return suggested;
    }

    public static Size getSelfiePreviewSize(boolean isRearCam, Size[] outputSizes) {
        Size previewSize;
        Size transformedSize;
        Size sizes = (Size)SettingsManager.get(SettingsManager.PANO_SELFIE_PREVIEW_SIZE).mValue;
        previewSize = getSelfieTargetBasedOnPreviewSize(sizes, isRearCam, outputSizes);
        if (previewSize.getWidth() != 0 && previewSize.getHeight() != 0) {
            return previewSize;
        }
        Log.w("PanoHelper", "target sizes not supported");
        Size suggested = (Size)SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;
        transformedSize = getSelfieTargetBasedOnPreviewSize(suggested, isRearCam, outputSizes);
        // The target helper returns 0x0 only when its chosen size is 0x0, so for the rear camera,
        // which always yields 600x600 or 600x800, this fallback is never taken.
        if (transformedSize.getWidth() == 0 && transformedSize.getHeight() == 0) {
            Log.w("PanoHelper", "Preview size not supported");
            transformedSize = getPreviewSizeBasedOnAspectRatio(new Size(1440, 1080));
        }
        return transformedSize;
    }

    /**
     * The rear camera ignores size and uses 600x600 when the wide selfie picture is square, else
     * 600x800. Both a match and a miss return the same dimensions, so the loop affects only the
     * warning log, and null entries are skipped.
     */
    public static Size getSelfieTargetBasedOnPreviewSize(Size size, boolean isRearCam, Size[] outputSizes) {
        Size suggested = size;
        if(isRearCam) {
            if (PreviewSize.isTrueAspectRatio(getWideSelfiePictureSize(true), PreviewSize.AspectRatio.SQUARE)) {
                suggested = new Size(600, 600);
            } else {
                suggested = new Size(600, 800);
            }
        } else {
            if (SettingsManager.DEFAULT_SIZE.equals(suggested)) {
                suggested = new Size(1440, 1080);
            }
        }
        if (outputSizes == null) {
            outputSizes = SettingsManager.getStreamConfigurationMap(SettingsManager.getCurrentCameraType()).getOutputSizes(35);
        }
        if (outputSizes != null) {
            int i = 0;
            while (true) {
                int length = outputSizes.length;
                if (i >= length) {
                    break;
                }
                Size size2 = outputSizes[i];
                if (size2 != null && size2.getWidth() == suggested.getWidth() && size2.getHeight() == suggested.getHeight()) {
                    return new Size(suggested.getWidth(), suggested.getHeight());
                }
                i += 1;
            }
        }
        Log.w("PanoHelper", "target sizes not supported: " + suggested);
        return suggested;
    }

    /**
     * Square pictures use 0.35. At orientations 90 and 270 the rear camera uses 0.2 and the front
     * 0.175; at any other orientation the rear uses 0.175 and the front 0.35.
     */
    public static float getWideSelfieStitchingRatio(int orientation, boolean isRearCam) {
        float stitching;
        if (PreviewSize.isTrueAspectRatio(getWideSelfiePictureSize(isRearCam), PreviewSize.AspectRatio.SQUARE)) {
            stitching = 0.35F;
        } else {
            if (orientation != 270 && orientation != 90) {
                if (isRearCam) {
                    stitching = 0.175F;
                } else {
                    stitching = 0.35F;
                }
            }
            else {
                if (isRearCam) {
                    stitching = 0.2F;
                } else {
                    stitching = 0.175F;
                }
            }
        }
        return stitching;
    }

    /**
     * A non-default size is returned unchanged without checking support. The default starts as
     * 3840x2160 and is kept only on a device that is not low-RAM at 4 GiB and lists it.
     */
    public static Size getTargetBasedOnPreviewSize(Size size, Size[] outputSizes) {
        Size suggested = size;
        if(SettingsManager.DEFAULT_SIZE.equals(size)) {
            suggested = new Size(3840, 2160);
            if (outputSizes == null) {
                outputSizes = SettingsManager.getStreamConfigurationMap(SettingsManager.getCurrentCameraType()).getOutputSizes(35);
            }
            if (isLowRamDevice(4) || ! isTargetInSizes(suggested, outputSizes)) {
                Size size1 = new Size(1920, 1080);
                Size size2 = new Size(3264, 1836);
                // A device with 3 GiB rounded and a 64-bit ABI is low-RAM at 4 but not at 2, so it
                // gets 3264x1836 if listed; when neither size applies, 3840x2160 stays even if
                // unlisted.
                if (isLowRamDevice(2) && isTargetInSizes(size1, outputSizes)) {
                    suggested = size1;
                } else if (isLowRamDevice(4) && isTargetInSizes(size2, outputSizes)) {
                    suggested = size2;
                }
            }
        }
        return suggested;
    }

    public static boolean isPanoAutoExMode() {
        return ((Boolean)SettingsManager.get(SettingsManager.PANO_AUTO_EX_MODE).mValue).booleanValue();
    }

    public static boolean isRearCamera(boolean isWideSelfie) {
        boolean result = false;
        // True only when the CAMERA_FACING value is nonzero and wide-selfie mode is off.
        if (((Integer)SettingsManager.get(SettingsManager.CAMERA_FACING).mValue) != 0 && !isWideSelfie) {
            result = true;
        }
        return result;
    }

    public static boolean isFocusModeAuto() {

        // The comparison is exact and case-sensitive, and a null setting value yields false.
        return "Auto".equals((String)SettingsManager.get(SettingsManager.PANO_FOCUS_MODE).mValue);
    }
}
