/*
 * Tests candidate formats against a reference format and a ratio captured at construction. All
 * three checks must pass, and evaluation stops at the first that fails, so the ratio is only
 * computed for formats that already match resolution and upper frame rate.
 */
package com.motorola.camera.settings;

import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelper;

import java.util.function.Predicate;

import com.motorola.camera.utility.SizeUtility;

/**
 * Matches a format with the same resolution and the same upper frame rate, and an aspect ratio
 * equal to the given ratio.
 */
public final /* synthetic */ class SameResolutionRateAndRatioFilter
implements Predicate {
    public final /* synthetic */ VideoFormat f$0;
    /**
     * Passed separately from the format, so it need not equal the reference format's own ratio.
     */
    public final /* synthetic */ float f$1;

    @Override
    public final boolean test(Object object) {
        return VideoHelper.isSameResolution(((VideoFormat)object).mVideoSize, this.f$0.mVideoSize) && VideoHelper.isSameFrameRateUpper((VideoFormat)object, this.f$0) && SizeUtility.isSameAspectRatio(SizeUtility.getAspectRatio(((VideoFormat)object).mVideoSize), this.f$1);
    }

    public /* synthetic */ SameResolutionRateAndRatioFilter(VideoFormat videoFormat, float f) {
        this.f$0 = videoFormat;
        this.f$1 = f;
    }
}
