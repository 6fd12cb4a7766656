/*
 * Filters VideoFormat candidates against one target format, with the test picked by kind. Kind 0
 * matches the same upper frame rate and the same resolution group. Kind 2 requires an exact size
 * and capture range. Kind 1 and any other kind match the target size at an upper rate of 30.
 */
package com.motorola.camera;

import java.util.Objects;
import java.util.function.Predicate;

public final class VideoFormatPredicate implements Predicate {
    public final /* synthetic */ int kind;
    public final /* synthetic */ VideoFormat targetVideoFormat;

    public /* synthetic */ VideoFormatPredicate(int kind, VideoFormat videoFormat) {
        this.kind = kind;
        this.targetVideoFormat = videoFormat;
    }

    @Override
    public final boolean test(Object obj) {
        // Each branch casts obj to VideoFormat, so an element of another type throws
        // ClassCastException; a null targetVideoFormat fails on its first field access.
        switch (kind) {
            case 0:
                return VideoHelper.isSameFrameRateUpper(((VideoFormat) obj), this.targetVideoFormat) && VideoHelper.isSameResolution(((VideoFormat) obj).mVideoSize, this.targetVideoFormat.mVideoSize);
            case 1:
                return Objects.equals(((VideoFormat) obj).mVideoSize, this.targetVideoFormat.mVideoSize) && ((Integer) ((VideoFormat) obj).mVideoCaptureRate.getUpper()).intValue() == 30;
            case 2:
                return ((VideoFormat) obj).mVideoSize.equals(this.targetVideoFormat.mVideoSize) && ((VideoFormat) obj).mVideoCaptureRate.equals(this.targetVideoFormat.mVideoCaptureRate);
            default:
                return Objects.equals(((VideoFormat) obj).mVideoSize, this.targetVideoFormat.mVideoSize) && 30 == ((Integer) ((VideoFormat) obj).mVideoCaptureRate.getUpper()).intValue();
        }
    }
}
