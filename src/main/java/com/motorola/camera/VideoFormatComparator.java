/*
 * Compares values for sorting, with the kind of comparison fixed by the id passed to the
 * constructor. Id 0 orders VideoFormat objects, 3 orders Pair spans, 25 orders Doubles, 26 to 28
 * order Size objects by area, and any other id orders Integers. Each case casts its arguments, so
 * an instance given the wrong element type throws ClassCastException.
 */
package com.motorola.camera;

import android.util.Range;
import android.util.Size;

import com.motorola.camera.service.WatermarkEditorService;
import com.motorola.camera.settings.SettingsManager;

import java.util.Comparator;
import java.util.List;

import kotlin.Pair;

// Several comparators merged into one class; $r8$classId selects which comparison is performed.
public final class VideoFormatComparator implements Comparator {
    /**
     * Read on every compare call; it is set once in the constructor and not reassigned.
     */
    public final int $r8$classId;

    public VideoFormatComparator(int classId) {
        this.$r8$classId = classId;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            // Sorts ascending by area, then width, then upper fps, then lower fps. For example,
            // 1920x1080 at 30–30 against 1920x1080 at 24–30 ties on area, width and upper bound,
            // and then 30 against 24 makes the first one larger.
            case 0:
                int area = ((VideoFormat) obj).getArea();
                int area2 = ((VideoFormat) obj2).getArea();
                Size size = ((VideoFormat) obj).mVideoSize;
                int width = size.getWidth();
                Size size2 = ((VideoFormat) obj2).mVideoSize;
                int width2 = size2.getWidth();
                if (area > area2) {
                    return 1;
                }
                if (area < area2) {
                    return -1;
                }
                if (width > width2) {
                    return 1;
                }
                if (width < width2) {
                    return -1;
                }
                Range range = ((VideoFormat) obj).mVideoCaptureRate;
                int intValue = ((Integer) range.getUpper()).intValue();
                Range range2 = ((VideoFormat) obj2).mVideoCaptureRate;
                if (intValue > ((Integer) range2.getUpper()).intValue()) {
                    return 1;
                }
                if (((Integer) range.getUpper()).intValue() < ((Integer) range2.getUpper()).intValue()) {
                    return -1;
                }
                return ((Integer) range.getLower()).compareTo((Integer) range2.getLower());
            case 3:
                Pair pair = (Pair) obj;
                Pair pair2 = (Pair) obj2;
                // Sorts ascending by the span, second minus first: (10,40) spans 30 and (0,20)
                // spans 20, so the result is 10 and the first pair sorts after the second.
                return (((Number) pair.getSecond()).intValue() - ((Number) pair.getFirst()).intValue()) - (((Number) pair2.getSecond()).intValue() - ((Number) pair2.getFirst()).intValue());
            case 25:
                return ((Double) obj).compareTo((Double) obj2);
            case 26:
                Size size3 = (Size) obj;
                Size size4 = (Size) obj2;
                float areaRatio = WatermarkEditorService.AREA_RATIO;
                // Areas are computed as long, and the larger area sorts first.
                long area3 = (long) size3.getWidth() * size3.getHeight();
                long area4 = (long) size4.getWidth() * size4.getHeight();
                if (area3 < area4) {
                    return 1;
                }
                if (area3 <= area4) {
                    return 0;
                }
                return -1;
            case 27:
                Size size5 = (Size) obj;
                Size size6 = (Size) obj2;
                List zoomTypes = SettingsManager.LOGICAL_ZOOM_TYPES;
                // Cases 27 and 28 are identical and sort descending by int area. For 1920x1080
                // against 1280x720 the result is 921,600 − 2,073,600, which is negative, so
                // 1920x1080 sorts first.
                return size6.getWidth() * size6.getHeight() - size5.getHeight() * size5.getWidth();
            case 28:
                Size size9 = (Size) obj;
                Size size10 = (Size) obj2;
                List zoomTypes2 = SettingsManager.LOGICAL_ZOOM_TYPES;
                return size10.getWidth() * size10.getHeight() - size9.getHeight() * size9.getWidth();
            default:
                Integer integer = (Integer) obj;
                Integer integer2 = (Integer) obj2;
                List zoomTypes3 = SettingsManager.LOGICAL_ZOOM_TYPES;
                // The negated Integer.compare gives descending order, so 5 sorts before 3.
                return -Integer.compare(integer, integer2);
        }
    }
}
