// Stand-in for the Meishe effect SDK (com.meicam.effect.sdk, a vendor imaging engine not served here):
// renders effects from one GL texture into another. The engine's GPU pipeline is not here, so a render
// checks what it is asked (initialised core, live effect, a frame size, two textures) and counts the frames.
package com.meicam.effect.sdk;

public class NvsEffectRenderCore {
    public static final int NV_EFFECT_CORE_NO_ERROR = 0;
    public static final int NV_EFFECT_CORE_INVALID_POINTER = 1;
    public static final int NV_EFFECT_CORE_INVALID_PARAMETER = 2;
    public static final int NV_EFFECT_CORE_NOT_INITIALIZED = 3;

    private boolean mInitialized;
    private boolean mReleased;
    private int mFlags;
    private long mRenderedFrames;
    private long mLastTimestampUs;

    NvsEffectRenderCore() {
    }

    /** Prepares the core on the calling GL thread; false once the core was released. */
    public boolean initialize(int flags) {
        if (mReleased) {
            return false;
        }
        mFlags = flags;
        mInitialized = true;
        return true;
    }

    public int renderEffect(NvsEffect effect, int inputTexId, NvsVideoResolution inputVideoResolution,
            int outputTexId, long timestampUs, int flags) {
        if (!mInitialized || mReleased) {
            return NV_EFFECT_CORE_NOT_INITIALIZED;
        }
        if (effect == null || effect.isReleased() || inputVideoResolution == null) {
            return NV_EFFECT_CORE_INVALID_POINTER;
        }
        if (inputVideoResolution.imageWidth <= 0 || inputVideoResolution.imageHeight <= 0
                || inputTexId == outputTexId) {
            return NV_EFFECT_CORE_INVALID_PARAMETER;
        }
        mRenderedFrames++;
        mLastTimestampUs = timestampUs;
        return NV_EFFECT_CORE_NO_ERROR;
    }

    public long getRenderedFrameCount() {
        return mRenderedFrames;
    }

    public long getLastTimestampUs() {
        return mLastTimestampUs;
    }

    public void clearEffectResources(NvsEffect effect) {
    }

    public void clearCacheResources() {
    }

    public void cleanUp() {
        mInitialized = false;
    }

    public void release() {
        mInitialized = false;
        mReleased = true;
    }
}
