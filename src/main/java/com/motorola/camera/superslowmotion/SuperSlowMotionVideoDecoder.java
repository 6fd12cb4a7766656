package com.motorola.camera.superslowmotion;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.arcsoft.ArcsoftSuperSlowMotion;
import com.motorola.camera.mediacodec.BufferChunk;
import com.motorola.camera.mediacodec.MediaCodecHelperCallback;
import com.motorola.camera3.R;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import kotlin.ranges.LongRange;

/**
 * Decodes the source video and feeds the output queue, expanding frames inside the slow-motion
 * range by interpolation and thinning frames outside it by the speed-up factor.
 */
public final class SuperSlowMotionVideoDecoder implements MediaCodecHelperCallback {


    public static final String TAG = SuperSlowMotionVideoDecoder.class.getSimpleName();

    // These are set based on the parameters used to start the decoder session.
    public final LongRange superSlowMotionTimeRange;
    public final LongRange trimTimeRange;
    public final MediaExtractor extractor;
    public final int slowDownFactor;
    public final int speedUpFactor;
    /**
     * Bounded to 32 chunks, so put() blocks the codec callback until the consumer drains entries.
     */
    public final LinkedBlockingQueue decodeOutput;
    public final long frameIntervalUs;
    // Progress added for each frame inside the slow-motion range.
    public final int slowMotionProgressFactor;
    public final SuperSlowMotionProcess.decoderCallback callback;
    public final SuperSlowMotionProcessCallback processingCallback;

    // These are set/used during the process of decoding each frame.
    public int frameCount;
    public int processProgress;
    public int encoderHeight;
    // A boolean to track when we enter slow motion.
    public boolean superSlowMotionRangeStarted;
    // Needed to determine when some of the 'speed up' frames produced during
    // normal speed mode (non-slow-motion) can be skipped.
    public int frameCountAfterSuperSlowMotion;
    // Presentation time of the last enqueued output frame.
    public long presentationTimeUs;

    public SuperSlowMotionVideoDecoder(MediaExtractor mediaExtractor,
                                int playbackFactor,
                                int superSlowMotionFactor,
                                int superSlowMotionRate,
                                LongRange slowMotionTimeRange,
                                LongRange trimTimeRange,
                                SuperSlowMotionProcess.decoderCallback callback,
                                SuperSlowMotionProcessCallback processingCallback) {
        this.callback = callback;
        this.processingCallback = processingCallback;
        this.decodeOutput = new LinkedBlockingQueue<BufferChunk>(32);
        this.extractor = mediaExtractor;
        this.slowDownFactor = playbackFactor;
        this.speedUpFactor = superSlowMotionFactor;
        // Output frame spacing from the target rate, e.g. a rate of 240 gives (1/240)*1e6, about
        // 4166 us per frame.
        this.frameIntervalUs = (long) ((1f / superSlowMotionRate) * 1e6f);
        this.superSlowMotionTimeRange = slowMotionTimeRange;
        this.trimTimeRange = trimTimeRange;
        this.slowMotionProgressFactor =
                CameraApp.sInstance.getResources().getInteger(R.integer.super_slow_motion_progress_factor);
    }

    /**
     * Copies the bytes from the source's position to its limit into a new direct buffer rewound to
     * 0; the source position ends at its limit.
     */
    public static ByteBuffer createCopy(ByteBuffer source) {
        ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining());
        copy.put(source);
        copy.rewind();
        return copy;
    }

    // Translates MediaExtractor sample flags into MediaCodec buffer flags.
    private static int MapFlags(int sampleFlags) {
        int flags = 0;
        if ((sampleFlags & MediaExtractor.SAMPLE_FLAG_SYNC) == MediaExtractor.SAMPLE_FLAG_SYNC) {
            flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
        }
        if ((sampleFlags & MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME) == MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME) {
            flags |= MediaCodec.BUFFER_FLAG_PARTIAL_FRAME;
        }
        return flags;
    }

    @Override
    public BufferChunk handleInput(ByteBuffer buffer) {
        // A negative sample time means the extractor has no more samples, so no input is queued.
        BufferChunk result = new BufferChunk(null, null, 15);
        result.bufInfo.presentationTimeUs = extractor.getSampleTime();
        if (result.bufInfo.presentationTimeUs < 0) {
            return null;
        }
        if (buffer != null) {
            int sampleSize = extractor.readSampleData(buffer, 0);
            if (sampleSize < 0) {
                Log.e(TAG, "handleInput: no data found");
                return null;
            }
            result.buffer = buffer;
            result.bufInfo.flags = MapFlags(extractor.getSampleFlags());
            result.bufInfo.size = sampleSize;
            // Advance only after the sample is read, so each sample is queued exactly once.
            extractor.advance();
            return result;
        }
        return null;
    }

    @Override
    public void handleOutput(BufferChunk result) {
        boolean frameInSlowMoRange;

        // Counts every decoded frame, trimmed or not; the speed-up check in processBuffer depends
        // on this count.
        frameCount++;
        try {
            long current = result.bufInfo.presentationTimeUs; // microsecond
            long startTime = superSlowMotionTimeRange.getFirst();
            long endTime = superSlowMotionTimeRange.getLast();
            frameInSlowMoRange = ((current >= startTime) && (current <= endTime));
            long startTrimTime = trimTimeRange.getFirst();
            long endTrimTime = trimTimeRange.getLast();
            boolean frameInTrimRange = (current >= startTrimTime) && (current <= endTrimTime);
            // Slow-motion frames add the larger factor, so progress tracks the extra output they
            // produce.
            processProgress = processProgress
                    + (frameInSlowMoRange ? slowMotionProgressFactor : 1);
            ((SuperSlowMotionViewModel) processingCallback).processProgress.postValue(processProgress);
            processBuffer(
                    result, frameInSlowMoRange, frameInTrimRange);
        } catch (InterruptedException ex) {
            Log.e(TAG, "handleOutput: cannot add buf to queue", ex);
            callback.process.abortProcess("Decoder error", ex);
        }
    }

    @Override
    public void handleFormatChanged(MediaCodec mediaCodec) {
    }

    @Override
    public void handleError(Exception ex) {
        Log.e(TAG, "received codec error: exception in codecLooper with exception: " + ex.getMessage());
        callback.process.abortProcess("Decoder error", ex);
    }

    /**
     * Interpolates and enqueues frames inside the trim range, forwards end of stream with a null
     * buffer, and always releases the codec buffer afterwards.
     */
    public void processBuffer(BufferChunk result, boolean frameInSlowMoRange, boolean frameInTrimRange)
            throws InterruptedException {
        if (!ArcsoftSuperSlowMotion.isInitialized()) {
            Log.e(TAG, "processBuffer: FRC is not initialized");
            return;
        }
        boolean isEOS = (result.bufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        if (frameInTrimRange && result.buffer != null) {
            // codec or its output format might be null.
            MediaCodec codec = result.codec;
            MediaFormat outputFormat = codec != null ? codec.getOutputFormat() : null;
            Integer encoderHt = outputFormat != null ?
                    outputFormat.getInteger(MediaFormat.KEY_HEIGHT) :
                    null;
            if (encoderHt != null) {
                // The buffer is re-packed only when the reported height differs from
                // encoderHeight.
                if (encoderHt != encoderHeight) {
                    // YUV buffer should contain an even multiple of encoderHeight lines, and a half size portion of
                    //   that for the (interleaved) U and V planes.
                    // For example, for 1920 x 1080, we have stride= 1920, encoderHeight = 1080.
                    // Then 1920 * 1080 = 2073600 * 3/2 = 3110400.
                    MediaFormat strideFormat = codec != null ? codec.getOutputFormat() : null;
                    Integer stride = strideFormat != null ?
                            strideFormat.getInteger("stride") :
                            null;
                    if (stride == null) {
                        Log.e(TAG, "null codec?  stride cannot be determined");
                    } else {
                        ByteBuffer buf = result.buffer;
                        if (buf != null) {
                            // The buffer is re-packed with encoderHeight luma lines followed by
                            // half that size of chroma, e.g. stride 1920 and height 1080 give
                            // 2073600 + 1036800 bytes.
                            int lumaWxH = (stride * encoderHeight);
                            int chromaWxH = lumaWxH / 2;
                            ByteBuffer trimmed = ByteBuffer.allocateDirect(
                                    lumaWxH + chromaWxH);
                            // Copy just the first 'encoderHeight' number of lines plus the next lines for the interleaved chroma.
                            trimmed.position(0);
                            buf.limit(lumaWxH);
                            buf.position(0);
                            trimmed.put(buf);
                            // This assumes frame is laid out such that chroma follows luma, and there are no
                            // lines between them.  No padding etc if this is to work for any format.
                            int offset = encoderHt * stride;
                            buf.limit(offset + chromaWxH);
                            buf.position(offset);
                            trimmed.put(buf);
                            trimmed.position(0);
                            result.buffer = trimmed;
                        }
                        else {
                            Log.e(TAG, "null buffer, cannot trim");
                        }
                    }
                }
            }

            ByteBuffer buf = result.buffer;
            if (buf != null) {
                boolean frameOutputStartOfSSM = (frameInSlowMoRange && !isEOS);
                if (frameOutputStartOfSSM) {
                    // Interpolation fills slowDownFactor - 1 new frames, so each input yields
                    // slowDownFactor output frames including the original.
                    ByteBuffer[] outBufs = new ByteBuffer[slowDownFactor - 1];
                    for (int i = 0; i < outBufs.length; i++) {
                        outBufs[i] = ByteBuffer.allocateDirect(buf.remaining());
                    }
                    ArcsoftSuperSlowMotion.interpolateFrc(buf, outBufs);
                    // The first frame in range is interpolated but not enqueued; later frames
                    // queue their interpolated frames before the original.
                    if (!superSlowMotionRangeStarted) {
                        superSlowMotionRangeStarted = true;
                    } else {
                        for (int i = 0; i < outBufs.length; i++) {
                            setAndEnqueueBuffer(result, outBufs[i]);
                        }
                        setAndEnqueueBuffer(result, createCopy(buf));
                    }
                } else {
                    // Outside the range, only every speedUpFactor-th decoded frame is kept.
                    boolean frameOutput = ((frameCount % speedUpFactor) == 0);
                    if (!frameOutput && superSlowMotionRangeStarted) {
                        // After slow motion starts, extra frames are let through for up to
                        // 2*speedUpFactor+1 skipped frames: every quarter-factor one, then every
                        // half-factor one, easing back to normal speed.
                        if (frameCountAfterSuperSlowMotion <= 2 * speedUpFactor) {
                            boolean skipFirstQuarterFrames = (frameCountAfterSuperSlowMotion < speedUpFactor)
                                    && (frameCountAfterSuperSlowMotion
                                    % Math.max(speedUpFactor / 4, 1) == 0);
                            boolean skipFirstHalfFrames = ((speedUpFactor <= frameCountAfterSuperSlowMotion) &&
                                    (frameCountAfterSuperSlowMotion <= 2 * speedUpFactor)) &&
                                    (frameCountAfterSuperSlowMotion
                                            % Math.max(speedUpFactor / 2, 1) == 0);
                            frameCountAfterSuperSlowMotion++;
                            frameOutput = skipFirstQuarterFrames || skipFirstHalfFrames;
                        } else {
                            frameOutput = false;
                        }
                    }
                    // An end-of-stream frame is always enqueued so the consumer sees the flag.
                    if (frameOutput || isEOS) {
                        setAndEnqueueBuffer(result, createCopy(buf));
                    }
                }
            }
            result.release(false);
        } else if (isEOS) {
            setAndEnqueueBuffer(result, null);
            result.release(false);
        }
        else
        {
            result.release(false);
        }
    }

    public void setAndEnqueueBuffer(BufferChunk buffer, ByteBuffer buf) throws InterruptedException {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Output timestamps are rebuilt at a fixed interval, so interpolated frames get evenly
        // spaced times regardless of the source timestamps.
        presentationTimeUs += frameIntervalUs;
        // Size and flags come from the decoded chunk, even when buf is a trimmed or interpolated
        // buffer.
        bufferInfo.set(0, buffer.bufInfo.size, presentationTimeUs, buffer.bufInfo.flags);
        decodeOutput.put(new BufferChunk(buf, bufferInfo, 12));
    }
}
