// Stand-in for the Meishe effect SDK (com.meicam.effect.sdk, a vendor imaging engine not served here):
// an animated sticker shown from inPoint to inPoint + duration, placed by a translation from the frame's
// centre.
package com.meicam.effect.sdk;

import android.graphics.PointF;

public class NvsVideoEffectAnimatedSticker extends NvsEffect {
    private final long mInPoint;
    private final long mDuration;
    private final boolean mIsPanoramic;
    private final String mPackageId;
    private NvsVideoResolution mVideoResolution;
    private final PointF mTranslation = new PointF();

    NvsVideoEffectAnimatedSticker(long inPoint, long duration, boolean isPanoramic,
            String packageId, NvsRational aspectRatio) {
        super(aspectRatio);
        mInPoint = inPoint;
        mDuration = duration;
        mIsPanoramic = isPanoramic;
        mPackageId = packageId;
    }

    public String getAnimatedStickerPackageId() {
        return mPackageId;
    }

    public long getInPoint() {
        return mInPoint;
    }

    public long getOutPoint() {
        // The duration may be Long.MAX_VALUE (shown for ever): the sum is capped, not wrapped.
        return mDuration > Long.MAX_VALUE - mInPoint ? Long.MAX_VALUE : mInPoint + mDuration;
    }

    public boolean isPanoramic() {
        return mIsPanoramic;
    }

    public void setVideoResolution(NvsVideoResolution videoResolution) {
        mVideoResolution = videoResolution;
    }

    public NvsVideoResolution getVideoResolution() {
        return mVideoResolution;
    }

    /** Moves the sticker by this offset from the frame's centre, in the sticker's coordinates. */
    public void setTranslation(PointF translation) {
        mTranslation.set(translation);
    }

    public PointF getTranslation() {
        return new PointF(mTranslation.x, mTranslation.y);
    }
}
