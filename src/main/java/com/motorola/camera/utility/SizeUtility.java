/*
 * Static checks that compare camera2 Size values by area and by aspect ratio. The ratio checks
 * build a PreviewSize for each Size. They all end in isSameAspectRatio(float, float), which asks
 * the HIGH_ASPECT_TOLERANCE feature for its tolerance on every call. hasAspectRatio and
 * isCliAspectRatio compare width over height, so orientation matters. The Size and VideoFormat
 * overloads compare long side over short side, so it does not.
 */
package com.motorola.camera.utility;

import android.util.Size;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;

import java.util.Collection;
import java.util.Comparator;

/**
 * Size and aspect-ratio checks on camera2 sizes, shared by the settings, the modes and the UI.
 * Ratios follow PreviewSize: getAspectRatio is long side over short side, getTrueAspectRatio is
 * width over height.
 */
public final class SizeUtility {
    // Two ratios closer than this count as the same ratio.
    private static final float ASPECT_TOLERANCE = 0.01f;
    // Devices with HIGH_ASPECT_TOLERANCE accept sizes a little off the nominal ratio.
    private static final float HIGH_ASPECT_TOLERANCE = 0.03f;

    private SizeUtility() {
    }

    /**
     * Orders sizes by area, smallest first; equal areas by width.
     */
    public static final class SizeComparator implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            int diff = Integer.compare(getArea(lhs), getArea(rhs));
            // Ties on area are broken by width. 1600x900 and 1200x1200 both have 1,440,000 pixels,
            // so 1200x1200 sorts first.
            return diff != 0 ? diff : Integer.compare(lhs.getWidth(), rhs.getWidth());
        }
    }

    public static int getArea(Size size) {
        // The product is an int; a camera size such as 4000x3000 gives 12,000,000, well inside its
        // range.
        return size.getWidth() * size.getHeight();
    }

    // A null size or a zero side is not a usable size.
    public static boolean isSizeValid(Size size) {
        return size != null && size.getWidth() > 0 && size.getHeight() > 0;
    }

    public static float getAspectRatio(Size size) {
        return new PreviewSize(size).getAspectRatio();
    }

    public static float getTrueAspectRatio(Size size) {
        return new PreviewSize(size).getTrueAspectRatio();
    }

    public static boolean isSameAspectRatio(float first, float second) {
        float tolerance = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.HIGH_ASPECT_TOLERANCE)
                ? HIGH_ASPECT_TOLERANCE : ASPECT_TOLERANCE;
        // The test is strict. 16:9 (1.778) and 1.77 differ by 0.008, so they match even at 0.01.
        // 4:3 (1.333) and 1.36 differ by 0.027, so they match only with the 0.03 tolerance.
        return Math.abs(first - second) < tolerance;
    }

    // Orientation-independent, like PreviewSize.isSameAspectRatio.
    public static boolean isSameAspectRatio(Size first, Size second) {
        return isSameAspectRatio(getAspectRatio(first), getAspectRatio(second));
    }

    public static boolean isSameAspectRatio(VideoFormat first, VideoFormat second) {
        return isSameAspectRatio(first.mVideoSize, second.mVideoSize);
    }

    /**
     * True when one of the listed ratios matches the size, orientation included, so a 3x4 size
     * does not match STANDARD.
     */
    public static boolean hasAspectRatio(Collection<PreviewSize.AspectRatio> ratios, Size size) {
        float trueAspectRatio = getTrueAspectRatio(size);
        for (PreviewSize.AspectRatio ratio : ratios) {
            // Returns at the first match, so an empty collection gives false.
            if (isSameAspectRatio(ratio.getTrueAspectRatio(), trueAspectRatio)) {
                return true;
            }
        }
        return false;
    }

    // The 18:9 and wider ratios that fill the screen.
    public static boolean isFullSizeAspectRatio(float aspectRatio) {
        // Compares the ratio against the sizes listed for the FULL ratio type.
        return PreviewSize.hasAspectRatio(PreviewSize.getPreviewSizesForAspect(PreviewSize.AspectRatioType.FULL), aspectRatio);
    }

    /**
     * True for the portrait CLI ratios; on a CLI camera that offers the standard or the
     * widescreen ratio, sizes of that ratio count too.
     */
    public static boolean isCliAspectRatio(Size size, CameraType cameraType) {
        if (PreviewSize.isTrueAspectRatio(size, PreviewSize.AspectRatio.CLI_PHOTO)
                || PreviewSize.isTrueAspectRatio(size, PreviewSize.AspectRatio.CLI_PHOTO_ALT)
                || PreviewSize.isTrueAspectRatio(size, PreviewSize.AspectRatio.CLI_VIDEO)) {
            return true;
        }
        return (SettingsHelper.isCliStandardAspectRatioSupported(cameraType)
                        && PreviewSize.isTrueAspectRatio(size, PreviewSize.AspectRatio.STANDARD))
                || (SettingsHelper.isCliHdWidescreenAspectRatioSupported(cameraType)
                        && PreviewSize.isTrueAspectRatio(size, PreviewSize.AspectRatio.HD_WIDESCREEN));
    }

    // The listed ratio of a video format, or null for an invalid size.
    public static PreviewSize.AspectRatio findAspectRatio(VideoFormat format) {
        // A null size or one with a zero side gives null before any ratio lookup is made.
        if (!isSizeValid(format.mVideoSize)) {
            return null;
        }
        return PreviewSize.getSupportedAspectRatio(format.mVideoSize);
    }

    // Swaps width and height for a sideways (90 or 270 degree) orientation.
    public static Size convertSize(Size size, int orientation) {
        // Negative angles work too: -90 % 180 is -90, so it swaps as well, while 0, 180 and 360
        // don't. With no swap the same Size object is returned.
        if (orientation % 180 != 0) {
            return new Size(size.getHeight(), size.getWidth());
        }
        return size;
    }
}
