package com.motorola.camera.mediacodec;

import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;

import java.nio.ByteBuffer;
import java.util.concurrent.BrokenBarrierException;

/**
 * Audio encoder callback: feeds PCM from AudioRecord into the AAC encoder with monotonic
 * timestamps and writes encoded output to the shared muxer track.
 */
@SuppressWarnings("FieldCanBeLocal")
public final class MediaCodecEngine$EncoderCallback implements MediaCodecHelperCallback {

    // This is a target timestamp of the next audio frame in absolute TIMEBASE_MONOTONIC microseconds.
    public Long mAudioTimestamp; // absolute

    public final AudioRecord mAudioRecorder;
    public int mTrack;
    public final MediaCodecEngine mEngine;

    public MediaCodecEngine$EncoderCallback(
            MediaCodecEngine engine, AudioRecord audioRecord) {
        mEngine = engine;

        mAudioTimestamp = (long) 0;
        // -1 until handleFormatChanged registers the track; output written before that would reach
        // the muxer with an invalid track.
        mTrack = -1;
        mAudioRecorder = audioRecord;
    }

    @Override
    public final void handleOutput(BufferChunk bufferChunk) {
        MediaCodec.BufferInfo bufferInfo = bufferChunk.bufInfo;
        ByteBuffer outBuffer = bufferChunk.buffer;
        // Codec config buffers and empty buffers are skipped; the muxer gets the config data
        // through the output format instead.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != MediaCodec
                .BUFFER_FLAG_CODEC_CONFIG
                && outBuffer.limit() != 0) {
            synchronized (MediaCodecEngine.mTrackLock) {
                // Samples are written only while both STARTED and RECORDING hold; otherwise
                // encoded audio is dropped but the buffer is still released.
                if (mEngine.mFlags.contains(MediaCodecEngine$Flag.STARTED)
                        && mEngine.mFlags.contains(MediaCodecEngine$Flag.RECORDING)) {
                    mEngine.mMediaMuxer.writeSampleData(mTrack, outBuffer, bufferInfo);
                }
            }
        }
        bufferChunk.release(false);
    }

    @Override
    public final void handleFormatChanged(MediaCodec mediaCodec) {
        synchronized (MediaCodecEngine.mTrackLock) {
            MediaFormat oFormat = mediaCodec.getOutputFormat();
            // The muxer can start only after every track is added, so this runs under the shared
            // lock before waiting on the barrier.
            mTrack = mEngine.mMediaMuxer.addTrack(oFormat);
        }

        try {
            if (mEngine.mCyclicBarrier != null) {
                // Waits until the video track is also registered; an interrupt or broken barrier
                // is only logged and the callback continues.
                mEngine.mCyclicBarrier.await();
            }
        } catch (InterruptedException | BrokenBarrierException e) {
            Log.e("MediaCodecEngine", e.getMessage(), e);
        }
    }

    @Override
    public final void handleError(Exception e) {
        Log.e("MediaCodecEngine", "exception in codecLooper", e);
        ((SurfaceTextureRenderer) mEngine.mRenderer).dispatchEvent(
                new Trigger(Trigger$Event.RECORDING_ERROR));
    }

    @Override
    public final BufferChunk handleInput(ByteBuffer buffer) {
        String str;
        if (mAudioRecorder == null) {
            return null;
        }
        if (buffer != null) {
            MediaCodecEngine engine = mEngine;
            int read = mAudioRecorder.read(buffer, engine.mAudioBufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.offset = 0;
            info.size = read;
            // 0 means the base time is not yet known. It is the current monotonic time minus the
            // audio already captured, e.g. framePosition 4800 at 48000 Hz subtracts 100000 us.
            if (mAudioTimestamp == (long) 0) {
                AudioTimestamp audioTimestamp = new AudioTimestamp();
                int errorCode;
                if ((errorCode = mAudioRecorder.getTimestamp(audioTimestamp,
                        AudioTimestamp.TIMEBASE_MONOTONIC))
                        != 0) {
                    Log.e("MediaCodecEngine",
                            "Unable to get timestamp - error code:" + errorCode);
                    // Returns null without a base time, so the next call tries again.
                    return null;
                }
                Long startTime = 1000000L * audioTimestamp.framePosition / engine
                        .mCamcorderProfile.audioSampleRate;
                mAudioTimestamp = System.nanoTime() / 1000L - startTime;
            }

            // Bytes to frames assumes 16-bit samples: 2 bytes times the channel count. For example
            // 3840 bytes stereo at 48000 Hz is 960 frames, which is 20000 us. A negative read
            // error gives a negative duration.
            long sampleDuration = (1000000L * ((long) read / (2 * (long) engine
                    .mCamcorderProfile.audioChannels)))
                    / engine.mCamcorderProfile.audioSampleRate;
            BufferChunk bufferChunk = new BufferChunk();
            // While paused, time still advances but no buffer is set, so the chunk carries no data
            // and the audio is dropped.
            if (engine.mFlags.contains(MediaCodecEngine$Flag.PAUSED)) {
                mAudioTimestamp += sampleDuration;
            } else {
                // The accumulated pause is subtracted, converting nanoseconds to microseconds, so
                // the resumed audio continues without a gap.
                info.presentationTimeUs = mAudioTimestamp
                        - (engine.mRecordingTime != null ? engine.mRecordingTime
                        .mPauseDuration
                        / 1000L : 0L);
                mAudioTimestamp += sampleDuration;
                bufferChunk.buffer = buffer;
                bufferChunk.bufInfo = info;
            }
            return bufferChunk;
        } else {
            str = "Expecting valid buffer to fill";
            Log.e("MediaCodecEngine", str);
            return null;
        }
    }
}
