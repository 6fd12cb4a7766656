package com.motorola.camera.mediacodec;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * MediaCodecHelper callback interface. Receives the format, input, output
 * and error callbacks from the {@link MediaCodecHelper}.
 */
public interface MediaCodecHelperCallback {
    /**
     * Called on the worker thread when the codec reports a new output format.
     */
    public void handleFormatChanged(MediaCodec codec);
    /**
     * Buffer is null when input comes from a surface; returning null or a chunk flagged
     * end-of-stream ends input.
     */
    public BufferChunk handleInput(ByteBuffer buffer);
    /**
     * Called on the worker thread for each output buffer.
     */
    public void handleOutput(BufferChunk chunk);
    public void handleError(Exception exception);
}
