/*
 * Represents a width and height in pixels, built from a Point, a Camera.Size or an
 * android.util.Size, with null inputs giving 0x0. It matches such sizes against a fixed set of
 * named aspect ratios. Two ratios are used: getAspectRatio divides the long side by the short one
 * and ignores orientation, while getTrueAspectRatio divides width by height. The static helpers
 * pick the nearest AspectRatio from a list, test a size against one ratio through
 * SizeUtility.isSameAspectRatio, and group ratios by AspectRatioType.
 */
package com.motorola.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;

import com.motorola.camera.utility.SizeUtility;

public final class PreviewSize {
    /**
     * Maps each AspectRatioType to an immutable list of AspectRatio values; it stays empty until
     * getPreviewSizesForAspect first runs.
     */
    public static final EnumMap ASPECT_RATIO_TYPES = new EnumMap(AspectRatioType.class);

    public int width;
    public int height;

    public enum AspectRatioType {
        STANDARD,
        WIDE,
        FULL,
        DV
    }

    /**
     * Each constant stores its proportions as a PreviewSize. Several share a ratio, such as SQUARE
     * and DV_SQUARE or RECTANGLE22V9 and DV_RECTANGLE22V9, and only declaration order separates
     * them in lookups.
     */
    public enum AspectRatio {
        STANDARD(4, 3),
        HD_WIDESCREEN(16, 9),
        SQUARE(1, 1),
        EQUIRECTANGULAR(18, 9),
        RECTANGLE(19, 9),
        RECTANGLE19P5V9(195, 90),
        RECTANGLE20V9(20, 9),
        RECTANGLE20P5V9(205, 90),
        RECTANGLE21V9(21, 9),
        RECTANGLE22V9(22, 9),
        RECTANGLE18V7P7(180, 77),
        DV_RECTANGLE22V9(22, 9),
        DV_RECTANGLE9V16(9, 16),
        DV_RECTANGLE9V22(9, 22),
        DV_SQUARE(1, 1),
        /**
         * CLI_PHOTO and CLI_VIDEO are portrait: their true ratios are 0.75 and 0.5625, but their
         * orientation-free ratios are 1.333 and 1.778.
         */
        CLI_PHOTO(3, 4),
        CLI_PHOTO_ALT(574, 800),
        CLI_VIDEO(9, 16);

        public final PreviewSize size;

        AspectRatio(int w, int h) {
            this.size = new PreviewSize(w, h);
        }

        public final float getAspectRatio() {
            return this.size.getAspectRatio();
        }

        public final float getTrueAspectRatio() {
            return this.size.getTrueAspectRatio();
        }

    }

    public PreviewSize() {
        this.width = 0;
        this.height = 0;
    }

    public PreviewSize(Point point) {
        this.width = 0;
        this.height = 0;
        if (point != null) {
            this.width = point.x;
            this.height = point.y;
        }
    }

    public PreviewSize(Camera.Size size) {
        this.width = 0;
        this.height = 0;
        if (size != null) {
            this.width = size.width;
            this.height = size.height;
        }
    }

    public PreviewSize(Size size) {
        this.width = 0;
        this.height = 0;
        if (size != null) {
            this.width = size.getWidth();
            this.height = size.getHeight();
        }
    }

    public final String toString() {
        int width = this.width;
        if (width == 0 || this.height == 0) {
            // If either side is zero the result is an empty string; otherwise it reads like
            // 1920x1080.
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(width);
        sb.append("x");
        sb.append(this.height);
        return sb.toString();
    }

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the entry whose true ratio is nearest and stops at an exact match; on a tie the
     * earlier entry wins. An empty list falls back to STANDARD. Example: 1.8 against STANDARD
     * (1.333) and HD_WIDESCREEN (1.778) gives deltas 0.467 and 0.022, so HD_WIDESCREEN wins.
     */
    public static AspectRatio getSupportedAspectRatio(Float aspectRatio, List<AspectRatio> list) {
        AspectRatio closest = null;
        float minDelta = Float.MAX_VALUE;
        for (AspectRatio ar : list) {
            float delta = Math.abs(aspectRatio - ar.getTrueAspectRatio());
            if (delta < minDelta) {
                if (delta == 0.0f) {
                    return ar;
                }
                closest = ar;
                minDelta = delta;
            }
        }
        if (closest == null) {
            closest = AspectRatio.STANDARD;
        }
        return closest;
    }

    public static Collection<AspectRatio> getPreviewSizesForAspect(AspectRatioType type) {
        // Filled on the first call. All four types get a list, so any later lookup of a type
        // returns non-null.
        if (ASPECT_RATIO_TYPES.isEmpty()) {
            ASPECT_RATIO_TYPES.put(AspectRatioType.STANDARD, List.of(AspectRatio.STANDARD, AspectRatio.CLI_PHOTO, AspectRatio.CLI_PHOTO_ALT));
            ASPECT_RATIO_TYPES.put(AspectRatioType.WIDE, List.of(AspectRatio.CLI_VIDEO, AspectRatio.HD_WIDESCREEN));
            ASPECT_RATIO_TYPES.put(AspectRatioType.FULL, List.of(AspectRatio.RECTANGLE, AspectRatio.EQUIRECTANGULAR, AspectRatio.RECTANGLE18V7P7, AspectRatio.RECTANGLE19P5V9, AspectRatio.RECTANGLE20V9, AspectRatio.RECTANGLE20P5V9, AspectRatio.RECTANGLE21V9, AspectRatio.RECTANGLE22V9));
            ASPECT_RATIO_TYPES.put(AspectRatioType.DV, List.of(AspectRatio.DV_RECTANGLE22V9, AspectRatio.DV_RECTANGLE9V16, AspectRatio.DV_RECTANGLE9V22, AspectRatio.DV_SQUARE));
        }
        return (Collection) ASPECT_RATIO_TYPES.get(type);
    }

    public static AspectRatio getSupportedAspectRatio(PreviewSize size, ArrayList<AspectRatio> list) {
        return getSupportedAspectRatio(size.getTrueAspectRatio(), list);
    }

    public static boolean hasAspectRatio(Collection<AspectRatio> collection, float aspectRatio) {
        for (AspectRatio ratio : collection) {
            if (SizeUtility.isSameAspectRatio(aspectRatio, ratio.getAspectRatio())) {
                return true;
            }
        }
        return false;
    }

    public static AspectRatio getSupportedAspectRatio(Size size) {
        // Searches every constant in declaration order, so 2200x900 returns RECTANGLE22V9 rather
        // than DV_RECTANGLE22V9; a null or zero-height size throws IllegalArgumentException.
        return getSupportedAspectRatio(new PreviewSize(size).getTrueAspectRatio(), Arrays.asList(AspectRatio.values()));
    }

    public static boolean isAspectRatio(int width, int height, AspectRatio aspectRatio) {
        // Divides the longer side by the shorter, so 1080x1920 and 1920x1080 both give 1.778 and
        // are compared with HD_WIDESCREEN's 1.778.
        return SizeUtility.isSameAspectRatio(aspectRatio.getAspectRatio(), height > width ? ((float) height) / ((float) width) : ((float) width) / ((float) height));
    }

    public static boolean isAspectRatio(PreviewSize previewSize, AspectRatio aspectRatio) {
        if (previewSize == null || ((float) previewSize.width) * ((float) previewSize.height) == 0.0f) {
            return false;
        }
        return isAspectRatio(previewSize.width, previewSize.height, aspectRatio);
    }

    /**
     * Maps both sizes to their nearest constants and compares those orientation-free ratios within
     * 0.2. For example, 1920x1080 (HD_WIDESCREEN, 1.778) and 1440x1080 (STANDARD, 1.333) differ by
     * 0.444, giving false.
     */
    public static boolean isSameRatioBySize(Size size1, Size size2) {
        return Math.abs(getSupportedAspectRatio(size1).getAspectRatio() - getSupportedAspectRatio(size2).getAspectRatio()) < 0.2f;
    }

    /**
     * Compares width over height, so orientation matters: 1080x1920 gives 0.5625, which is
     * CLI_VIDEO's true ratio and not HD_WIDESCREEN's.
     */
    public static boolean isTrueAspectRatio(Size size, AspectRatio aspectRatio) {
        if (!SizeUtility.isSizeValid(size)) {
            return false;
        }
        int width = size.getWidth();
        int height = size.getHeight();
        float w = (float) width;
        float h = (float) height;
        return SizeUtility.isSameAspectRatio(aspectRatio.getTrueAspectRatio(), w / h);
    }

    public static boolean isTrueAspectRatio(PreviewSize previewSize, AspectRatio aspectRatio) {
        if (previewSize == null || ((float) previewSize.width) * ((float) previewSize.height) == 0.0f) {
            return false;
        }
        int width = previewSize.width;
        int height = previewSize.height;
        return SizeUtility.isSameAspectRatio(aspectRatio.getTrueAspectRatio(), ((float) width) / ((float) height));
    }

    public static boolean isValid(PreviewSize previewSize) {
        // The product is taken in float, so large sides don't overflow int; a zero side gives
        // false.
        return previewSize != null && ((float) previewSize.width) * ((float) previewSize.height) > 0.0f;
    }

    /**
     * Returns an immutable empty list for null input; otherwise it returns a new list with one
     * PreviewSize per Size or Camera.Size element and skips any other element.
     */
    public static List<PreviewSize> transformFrom(List list) {
        ArrayList arrayList;
        Iterator it;
        if (list == null) {
            return Collections.emptyList();
        }
        arrayList = new ArrayList(list.size());
        it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            PreviewSize previewSize;
            if (next instanceof Size) {
                previewSize = new PreviewSize((Size) next);
            } else if (!(next instanceof Camera.Size)) {
                continue;
            } else {
                previewSize = new PreviewSize((Camera.Size) next);
            }
            arrayList.add(previewSize);
        }
        return arrayList;
    }

    /**
     * Equal only with the same width and height in the same order, so 1920x1080 differs from
     * 1080x1920.
     */
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PreviewSize)) {
            return false;
        }
        PreviewSize previewSize = (PreviewSize) obj;
        return this.width == previewSize.width && this.height == previewSize.height;
    }

    /**
     * Long side over short side, throwing when the shorter side is 0; for example, 1080x1920 gives
     * 1.778.
     */
    public final float getAspectRatio() {
        if (getMin() == 0) {
            throw new IllegalArgumentException("dimension is zero");
        }
        float max = (float) getMax();
        float min = (float) getMin();
        return max / min;
    }

    public final int getMax() {
        return Math.max(this.width, this.height);
    }

    /**
     * Width times height, the number of pixels.
     */
    public final int getArea() {
        return width * height;
    }

    public final int getMin() {
        return Math.min(this.width, this.height);
    }

    /**
     * Width over height; throws only when height is 0.
     */
    public final float getTrueAspectRatio() {
        if (this.height == 0) {
            throw new IllegalArgumentException("dimension is zero");
        }
        return ((float) this.width) / ((float) this.height);
    }

    public final int hashCode() {
        // Depends only on width and height, so equal sizes hash alike: 1920x1080 gives (1920 +
        // 1386) * 42 + 1080 = 139932.
        return ((this.width + 1386) * 42) + this.height;
    }

    public final boolean isSameAspectRatio(PreviewSize size) {
        return SizeUtility.isSameAspectRatio(getAspectRatio(), size.getAspectRatio());
    }

    /**
     * The scaled short side becomes the new width and the scaled long side the new height, each
     * rounded: 1920x1080 scaled by 0.5 gives 540x960.
     */
    public final PreviewSize scale(float ratio) {
        float min = (float) getMin();
        return new PreviewSize(Math.round(min * ratio), Math.round(((float) getMax()) * ratio));
    }

    public final Size toSize() {
        return new Size(this.width, this.height);
    }
}
