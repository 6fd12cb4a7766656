/*
 * One Predicate class holds three filters, chosen by the id given at construction, and each keeps
 * two captured objects whose types depend on that id. Ids 0 and 1 test VideoFormat elements, and
 * any other id tests PreviewSize elements. A capture or element of the wrong type fails its cast
 * with ClassCastException when test runs.
 */
package com.motorola.camera.settings;

import android.graphics.Point;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.VideoFormat;

import java.util.List;
import java.util.function.Predicate;

import com.motorola.camera.utility.SizeUtility;

/**
 * Filters for video and preview choices, selected by id.
 */
public final /* synthetic */ class FormatAndPreviewSizeFilter
implements Predicate {
    /**
     * 0 and 1 pick the format filters; every other value, negatives included, picks the preview
     * size filter.
     */
    public final /* synthetic */ int $r8$classId;
    /**
     * The first capture: a size list, a frame rate or a maximum size, according to the id.
     */
    public final /* synthetic */ Object f$0;
    /**
     * The second capture: a target format, a video format setting, or a target preview size.
     */
    public final /* synthetic */ Object f$1;

    public /* synthetic */ FormatAndPreviewSizeFilter(int n, Object object, Object object2) {
        this.$r8$classId = n;
        this.f$0 = object;
        this.f$1 = object2;
    }

    @Override
    public final boolean test(Object object) {
        switch (this.$r8$classId) {
            case 0: {
                List sizes = (List)this.f$0;
                VideoFormat targetFormat = (VideoFormat)this.f$1;
                VideoFormat format = (VideoFormat)object;
                // Keeps formats whose size is in the list and whose aspect ratio matches the
                // target.
                return sizes.contains(format.mVideoSize) && SizeUtility.isSameAspectRatio(format, targetFormat);
            }
            case 1: {
                // The setting's value is read on every test call, so changing it between calls
                // changes which formats pass.
                Integer frameRate = (Integer)this.f$0;
                Setting videoFormatSetting = (Setting)this.f$1;
                VideoFormat format = (VideoFormat)object;
                // Keeps formats whose capture rate range contains the frame rate and whose size
                // equals the setting's current video size.
                return format.mVideoCaptureRate.contains(frameRate)
                        && format.mVideoSize.equals(((VideoFormat)videoFormatSetting.mValue).mVideoSize);
            }
            default: {
                // Each limit check is a strict greater-than, so a size exactly equal to the limit,
                // such as 1920x1080 against 1920x1080, still passes when the ratio matches.
                Point maxSize = (Point)this.f$0;
                PreviewSize targetSize = (PreviewSize)this.f$1;
                PreviewSize size = (PreviewSize)object;
                // Keeps sizes that fit within the limit and share its aspect ratio. For a
                // 1920x1080 limit: area at most 2073600, shorter side at most 1080, longer side at
                // most 1920.
                return !(SizeUtility.getArea(size.toSize()) > maxSize.x * maxSize.y
                        || size.getMin() > Math.min(maxSize.x, maxSize.y)
                        || size.getMax() > Math.max(maxSize.x, maxSize.y)
                        || !targetSize.isSameAspectRatio(size));
            }
        }
    }
}
