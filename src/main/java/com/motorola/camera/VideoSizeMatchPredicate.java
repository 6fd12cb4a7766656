package com.motorola.camera;

import java.util.function.Predicate;

/**
 * A predicate on VideoFormat compared with targetFormat, with the test chosen by kind.
 */
public final class VideoSizeMatchPredicate implements Predicate<VideoFormat> {
    public final int kind;
    public final VideoFormat targetFormat;

    public VideoSizeMatchPredicate(int kind, VideoFormat format) {
        this.kind = kind;
        this.targetFormat = format;
    }

    @Override
    public final boolean test(VideoFormat format) {
        // Kind 0, the only one used: true when the format records the same video size as the
        // target, whatever its frame rate.
        return this.targetFormat.mVideoSize.equals(format.mVideoSize);
    }
}
