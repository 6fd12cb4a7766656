/*
 * Static helpers that reorder camera picture sizes by aspect ratio, pick a size by ratio plus
 * width or target area, and format a ratio as display text. getHalfPictureSize builds on the
 * area-based getPictureSize to find a size near half the preview area. The sort methods reorder by
 * each size's true aspect ratio.
 */
package com.motorola.camera.settings;

import android.content.res.Resources;
import android.util.Size;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.utility.SizeUtility;
import com.motorola.camera3.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class PictureSizeHelper {
    // Within each chunk of four sizes, the square size (if any) is moved to the front.
    public static List<Size> sortPictureSizeByRatio(List<Size> list) {
        ArrayList<Size> listSize = new ArrayList<Size>(list.size());
        int len = 4;
        Iterator<List<Size>> chunks = Util.getSplitList(len, list).iterator();
        while (chunks.hasNext()) {
            List<Size> virtualChunk = chunks.next();
            List<Size> listChunkSize = new ArrayList<Size>(virtualChunk.size());
            int pos4x3 = 0;
            boolean squareImplemented = false;
            while (pos4x3 < virtualChunk.size()) {
                // Uses exact float equality, so a size counts as square only if its computed ratio
                // matches bit for bit; the loop stops at the first match, leaving pos4x3 at its
                // index.
                if (Objects.equals(Float.valueOf(PreviewSize.AspectRatio.SQUARE.getAspectRatio()),
                        Float.valueOf(SizeUtility.getTrueAspectRatio(virtualChunk.get(pos4x3))))) {
                    squareImplemented = true;
                    break;
                } else {
                    pos4x3++;
                }
            }
            if (squareImplemented) {
                // Example: chunk [A, B, S, C] with square S at index 2 becomes [S, A, B, C]; sizes
                // before the square shift one place right, later sizes keep their index.
                listChunkSize.add(0, virtualChunk.get(pos4x3));
                for (int i = 0; i < virtualChunk.size(); i++) {
                    if (i < pos4x3) {
                        listChunkSize.add(i + 1, virtualChunk.get(i));
                    } else if (i > pos4x3) {
                        listChunkSize.add(i, virtualChunk.get(i));
                    }
                }
            } else {
                for (int i = 0; i < virtualChunk.size(); i++) {
                    listChunkSize.add(i, virtualChunk.get(i));
                }
            }
            listSize.addAll(listChunkSize);
        }
        return listSize;
    }

    /**
     * Returns the first size in list order whose width equals pictureWidth and whose true ratio
     * matches, or null when none does; the height is never compared.
     */
    public static Size getPictureSize(List<Size> list, int pictureWidth, PreviewSize.AspectRatio selectedAspectRatio) {
        Iterator<Size> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            Size size = it.next();
            if (pictureWidth == size.getWidth() && PreviewSize.isTrueAspectRatio(new PreviewSize(size), selectedAspectRatio)) {
                return size;
            }
        }
    }

    // Mode 2 picks the closest size not smaller than targetSize; any other mode picks the closest size.
    public static Size getPictureSize(List<Size> list, PreviewSize.AspectRatio aspectRatio, int targetSize, int mode) {
        Size biggestSize = null;
        int diff = Integer.MAX_VALUE;
        for (Size size : list) {
            int tempDiff;
            // Example with target 1000 and matching areas 900 and 1200: mode 2 gives 900 a diff of
            // Integer.MAX_VALUE and picks 1200 (diff 200), while any other mode picks 900 (diff
            // 100).
            if (2 == mode) {
                if (targetSize <= SizeUtility.getArea(size)) {
                    tempDiff = SizeUtility.getArea(size) - targetSize;
                } else {
                    tempDiff = Integer.MAX_VALUE;
                }
            } else {
                tempDiff = Math.abs(targetSize - SizeUtility.getArea(size));
            }
            // The strict comparison keeps the earlier size on ties, and a diff of
            // Integer.MAX_VALUE never wins, so mode 2 never returns a size smaller than the
            // target.
            if (PreviewSize.isTrueAspectRatio(new PreviewSize(size), aspectRatio) && diff > tempDiff) {
                biggestSize = size;
                diff = tempDiff;
            }
        }
        // Size(0, 0) rather than null marks no match; getHalfPictureSize passes it to
        // SizeUtility.isSizeValid.
        return biggestSize == null ? new Size(0, 0) : biggestSize;
    }

    public static Size getHalfPictureSize(List<Size> pictureSizes, Size previewSize, PreviewSize.AspectRatio aspectRatio) {
        Size halfPictureSize;
        if (!SizeUtility.isSizeValid(previewSize)) {
            return null;
        }
        int halfPreviewGt = SizeUtility.getArea(previewSize) / 2;
        int mode = 2;
        Size largerHalfSize = getPictureSize(pictureSizes, aspectRatio, halfPreviewGt, mode);
        // Both passes reject a candidate equal to the preview itself. When the at-least-half pass
        // fails, the nearest-area pass is tried before giving up with null.
        if (SizeUtility.isSizeValid(largerHalfSize) && !previewSize.equals(largerHalfSize)) {
            halfPictureSize = largerHalfSize;
        } else {
            int halfPreviewLt = SizeUtility.getArea(previewSize) / 2;
            int mode2 = 1;
            Size nearestHalfSize = getPictureSize(pictureSizes, aspectRatio, halfPreviewLt, mode2);
            if (!SizeUtility.isSizeValid(nearestHalfSize) || previewSize.equals(nearestHalfSize)) {
                return null;
            }
            halfPictureSize = nearestHalfSize;
        }
        Size size = halfPictureSize;
        return size;
    }

    // Moves the first size of each aspect ratio not yet seen in [start, pos] right after pos,
    // then repeats on the remaining part of the list.
    public static void sortPictureSizeByTrueRatio(List<Size> list, int start, int end) {
        // Stops once the start index reaches end; the scan itself always runs to the list end, not
        // to end.
        if (start >= end) {
            return;
        }
        int pos = start;
        for (int index = start + 1; index < list.size(); index++) {
            PreviewSize pictureSize = new PreviewSize(list.get(index));
            boolean contains = false;
            int seen = start;
            while (true) {
                if (seen > pos) {
                    break;
                }
                if (SizeUtility.isSameAspectRatio(pictureSize.getTrueAspectRatio(), new PreviewSize(list.get(seen)).getTrueAspectRatio())) {
                    contains = true;
                    break;
                }
                seen++;
            }
            if (!contains) {
                // pos marks the end of the block of distinct ratios built from start onward.
                pos++;
                if (pos != index) {
                    Size rep = list.remove(index);
                    list.add(pos, rep);
                }
            }
        }
        // Example with ratios [a, a, b, b] from start 0: b moves to index 1, giving [a, b, a, b]
        // with pos 1. The call from index 2 leaves the rest in place, so the list cycles through
        // ratios.
        sortPictureSizeByTrueRatio(list, pos + 1, end);
    }

    public static String getRatioText(PreviewSize previewSize) {
        Resources r = CameraApp.sInstance.getResources();
        java.util.Collection<PreviewSize.AspectRatio> previewSizeList = PreviewSize.getPreviewSizesForAspect(PreviewSize.AspectRatioType.FULL);
        if (PreviewSize.hasAspectRatio(previewSizeList, previewSize.getTrueAspectRatio())) {
            return r.getString(R.string.picture_aspect_ratio_full);
        }
        String width;
        String height;
        // Height is formatted first and width second. Values under 100 are shown as whole ratio
        // terms, and larger ones are treated as tenths.
        if (previewSize.width < 100 && previewSize.height < 100) {
            width = NumberFormat.getNumberInstance().format(previewSize.height);
            height = NumberFormat.getNumberInstance().format(previewSize.width);
        } else {
            width = trimToDecimal(previewSize.height);
            height = trimToDecimal(previewSize.width);
        }
        return r.getString(R.string.image_ratio, width, height);
    }

    /**
     * Divides by ten and drops the fraction only when it is zero: 190 gives 19 and 185 gives 18.5,
     * in the default locale's number format.
     */
    public static String trimToDecimal(int size) {
        if (size % 10 == 0) {
            return NumberFormat.getInstance().format(size / 10);
        }
        return NumberFormat.getInstance().format(size / 10.0f);
    }
}
