/*
 * Adapts the engine to CinemagraphVideoEncoder.Listener for one encoding run. It exposes the fixed
 * frame count, bounce flag, YUV frame size and debug prefix, and holds a mutable frame index and
 * looping flag that are changed through the setters. Frame requests go to the engine's
 * createSingleFrameYUV, and onFinished passes the result on to the video callback.
 */
package com.motorola.camera.cinemagraph;

import com.motorola.camera.settings.SettingsManager;

import java.nio.ByteBuffer;

public final class CinemagraphFrameListener implements CinemagraphVideoEncoder.Listener {
    public final CinemagraphEngine engine;
    public final int frameCount;
    public final boolean isBounce;
    public final CinemagraphEngine.CinemagraphVideoCallback videoCallback;
    public final String mDebugPrefix;
    public final int mBufferSize;
    public int mFrameIndex;
    public boolean mLooping;

    /**
     * stride and sliceHeight only size the YUV buffer at 1.5 bytes per pixel; createVideo passes
     * the output width and height here. The debug prefix is fixed once, at construction.
     */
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

    @Override
    public int getFrameCount() {
        return frameCount;
    }

    @Override
    public boolean isBounce() {
        return isBounce;
    }

    @Override
    public int getFrameIndex() {
        return mFrameIndex;
    }

    @Override
    public void setFrameIndex(int frameIndex) {
        mFrameIndex = frameIndex;
    }

    @Override
    public boolean isLooping() {
        return mLooping;
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    @Override
    public String getDebugPrefix() {
        return mDebugPrefix;
    }

    @Override
    public int getYuvFrameSize() {
        return mBufferSize;
    }

    // The engine renders frame frameIndex of the cinemagraph into the encoder's input buffer.
    @Override
    public void createSingleFrameYUV(ByteBuffer buffer, int frameIndex, String debugPrefix) {
        engine.createSingleFrameYUV(buffer, frameIndex, debugPrefix);
    }

    /**
     * In createVideo this is a FinalCinemagraphVideoCallback, which queues the save or deletes the
     * file.
     */
    @Override
    public void onFinished(boolean success) {
        videoCallback.onVideoFinished(success);
    }
}
