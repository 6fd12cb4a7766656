package com.motorola.camera.cinemagraph;

import com.motorola.camera.settings.SettingsManager;

/**
 * Per-encode state for feeding frames. The buffer size uses the given stride and slice height, so
 * it is the padded YUV frame size rather than the visible one. The debug prefix is fixed when the
 * listener is built.
 */
public final class CinemagraphFrameListener {
    public final CinemagraphEngine engine;
    public final int frameCount;
    public final boolean isBounce;
    public final CinemagraphEngine.CinemagraphVideoCallback videoCallback;
    public final String mDebugPrefix;
    public final int mBufferSize;
    public int mFrameIndex;
    public boolean mLooping;

    public CinemagraphFrameListener(
            CinemagraphEngine engine,
            int stride,
            int sliceHeight,
            int frameCount,
            boolean isBounce,
            CinemagraphEngine.CinemagraphVideoCallback videoCallback
    ) {
        this.engine = engine;
        this.frameCount = frameCount;
        this.isBounce = isBounce;
        this.videoCallback = videoCallback;
        mFrameIndex = 0;
        mLooping = false;
        int imageSize = CinemagraphEngine.getYUV420BufferSize(stride, sliceHeight);
        mBufferSize = imageSize;
        mDebugPrefix = ((Boolean) SettingsManager.get(SettingsManager.CINEMAGRAPH_DEBUG).mValue) ?
                engine.getDebugPrefix() : null;
    }
}
