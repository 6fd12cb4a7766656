package com.motorola.camera.superslowmotion;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.motorola.camera.mcf.Mcf$$ExternalSyntheticLambda0;
import com.motorola.camera.mediacodec.BufferChunk;
import com.motorola.camera.mediacodec.MediaCodecHelperCallback;

import java.nio.ByteBuffer;

import kotlin.io.ByteStreamsKt;

/**
 * Feeds the encoder from the decoder's output queue and writes the encoded samples to the shared
 * muxer.
 */
public final class SuperSlowMotionProcess$SuperSlowMotionVideoEncoder implements MediaCodecHelperCallback {
    public final SuperSlowMotionVideoDecoder input;
    public int track;
    public final SuperSlowMotionProcess this$0;

    public SuperSlowMotionProcess$SuperSlowMotionVideoEncoder(SuperSlowMotionProcess this$0, SuperSlowMotionVideoDecoder decoder) {
        this.this$0 = this$0;
        this.input = decoder;
        this.track = -1;
    }

    @Override
    public BufferChunk handleInput(ByteBuffer buffer) {
        try {
            BufferChunk output = new BufferChunk(null, null, 15);
            // Blocks until the decoder queues a frame, which ties the encoder's pace to the
            // decoder's.
            Object item = this.input.decodeOutput.take();
            ByteStreamsKt.checkNotNullExpressionValue(item, "decodeOutput.take()");
            BufferChunk decoded = (BufferChunk) item;
            output.bufInfo = decoded.bufInfo;
            output.buffer = buffer;
            if (decoded.buffer != null) {
                // An empty decoded chunk or a null input buffer makes this return null instead of
                // a chunk.
                if ((buffer == null ? null : buffer.put(decoded.buffer)) != null) {
                    return output;
                }
            }
            Log.e(SuperSlowMotionProcess.TAG, "handleInput: input buffer is null");
            return null;
        } catch (InterruptedException e) {
            Log.e(SuperSlowMotionProcess.TAG, "handleInput: cannot get buffer, " + e);
            return null;
        }
    }

    @Override
    public void handleOutput(BufferChunk result) {
        boolean z = true;
        // Flag 2 is BUFFER_FLAG_CODEC_CONFIG; these bytes are not written, because the muxer gets
        // the codec config from the track format.
        if ((result.bufInfo.flags & 2) != 2) {
            ByteBuffer buff = result.buffer;
            if (buff != null) {
                if (buff.limit() > 0) {
                    MediaMuxer mediaMuxer = this.this$0.mediaMuxer;
                    if (mediaMuxer != null) {
                        // Requires handleFormatChanged to have added the track and started the
                        // muxer first; before that the track is -1.
                        mediaMuxer.writeSampleData(this.track, buff, result.bufInfo);
                    }
                }
            }
            // Flag 4 is end of stream; completion is posted to the handler thread instead of
            // running on the codec thread.
            if ((result.bufInfo.flags & 4) != 4) {
                z = false;
            }
            if (z) {
                this.this$0.eventHandler.post(new Mcf$$ExternalSyntheticLambda0(this, 26));
            }
        }
        // Every output buffer is released, including config buffers.
        result.release(false);
    }

    @Override
    public void handleError(Exception exception) {
        Log.e(SuperSlowMotionProcess.TAG, "handleError: " + exception);
        this.this$0.abortProcess("exception in codecLooper", exception);
    }

    @Override
    public void handleFormatChanged(MediaCodec mediaCodec) {
        // Called once when the encoder first reports its format; the orientation hint has to be
        // set before start().
        ByteStreamsKt.checkNotNullParameter(mediaCodec, "mediaCodec");
        MediaFormat encOutputFormat = mediaCodec.getOutputFormat();
        ByteStreamsKt.checkNotNullExpressionValue(encOutputFormat, "mediaCodec.outputFormat");
        MediaMuxer mediaMuxer = this.this$0.mediaMuxer;
        if (mediaMuxer != null) {
            mediaMuxer.setOrientationHint(this.this$0.orientationHint);
            this.track = mediaMuxer.addTrack(encOutputFormat);
            mediaMuxer.start();
        }
    }
}
