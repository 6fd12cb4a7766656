/*
 * Encodes frames supplied by a Listener into an AVC video and writes it through a MediaMuxer to
 * the given file descriptor. The codec helper calls mCodecCallback: handleInput pulls one frame
 * per input buffer, handleFormatChanged adds the single track and starts the muxer, and
 * handleOutput writes encoded samples. End of stream, an error or a second format change posts
 * finish() to mEventHandler, which releases everything and reports success to the listener. The
 * constructor does not set mMuxer, mEncoder, mListener, mEventHandler, mInputStride or
 * mInputSliceHeight, so they must be assigned before encoding starts.
 */
package com.motorola.camera.cinemagraph;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.mcf.MotUtil;
import com.motorola.camera.mediacodec.BufferChunk;
import com.motorola.camera.mediacodec.CodecUtil;
import com.motorola.camera.mediacodec.MediaCodecHelper;
import com.motorola.camera.mediacodec.MediaCodecHelperCallback;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

public final class CinemagraphVideoEncoder {
    private static final String TAG = "CinemagraphVideoEncoder";

    /** Supplies the frames to encode and is told when encoding has ended. */
    public interface Listener {
        /**
         * The listener owns the playback cursor: handleInput reads and moves the frame index and
         * looping flag through these methods on every input buffer.
         */
        int getFrameCount();

        boolean isBounce();

        int getFrameIndex();

        void setFrameIndex(int frameIndex);

        boolean isLooping();

        void setLooping(boolean looping);

        String getDebugPrefix();

        int getYuvFrameSize();

        void createSingleFrameYUV(ByteBuffer buffer, int frameIndex, String debugPrefix);

        void onFinished(boolean success);
    }

    public final ParcelFileDescriptor mOutputFileDescriptor;
    public final int mOrientation;
    public final int mFrameRate;
    public final int mBitRate;
    public final int mWidth;
    public final int mHeight;
    public MediaMuxer mMuxer;
    public MediaCodecHelper mEncoder;
    public Listener mListener;
    /**
     * Count of input buffers submitted, including the end-of-stream one; it sets each presentation
     * timestamp and is separate from the listener's frame index.
     */
    public int mTrackIndex;
    public boolean mMuxerStarted;
    public int mFrameIndex;
    /**
     * Set only when an encoded buffer carries the end-of-stream flag, and passed to onFinished as
     * the success result.
     */
    public boolean mEndOfStreamReceived;
    /**
     * Row stride and slice height the encoder expects; if they differ from mWidth and mHeight,
     * each frame is realigned before submission.
     */
    public int mInputStride;
    public int mInputSliceHeight;
    public Handler mEventHandler;

    public CinemagraphVideoEncoder(int width, int height, int orientation, int bitRate,
            int frameRate, ParcelFileDescriptor outputFileDescriptor) {
        // Only a warning: sizes that are not multiples of 16 are still accepted.
        if ((width % 16 != 0) || (height % 16 != 0)) {
            Log.w(TAG, "constructor: width or height not multiple of 16");
        }
        mWidth = width;
        mHeight = height;
        mOrientation = orientation;
        mBitRate = bitRate;
        mFrameRate = frameRate;
        mOutputFileDescriptor = outputFileDescriptor;
    }

    /**
     * Returns the first AVC encoder that supports mediaFormat and whose lowercased name contains
     * the hardware key; failing that, the last supporting encoder without the key; null if none
     * supports the format.
     */
    public static MediaCodecInfo getCodec(MediaFormat mediaFormat) {
        String key = Util.getHardWare();
        if (key == null) {
            key = "";
        }
        MediaCodecInfo[] allCodecs = new MediaCodecList(MediaCodecList.ALL_CODECS)
                .getCodecInfos();
        MediaCodecInfo secondaryCodec = null;
        MediaCodecInfo primaryCodec = null;
        // The loop stops as soon as a primary codec is found, so later codecs are never checked.
        for (int i = 0; i < allCodecs.length && (primaryCodec == null); ++i) {
            MediaCodecInfo tempCodecInfo = allCodecs[i];

            // Looking for codecs that are encoders
            if (!tempCodecInfo.isEncoder()) {
                continue;
            }

            try {
                MediaCodecInfo.CodecCapabilities capabilities =
                        tempCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);

                // Looking to see if the correct video mime type and format are supported
                if (capabilities == null || !capabilities.isFormatSupported(mediaFormat)) {
                    continue;
                }

                // Looking for codecs that contain the hardware prefix
                if (tempCodecInfo.getName()
                        .toLowerCase(Locale.ENGLISH)
                        .contains(key)) {
                    primaryCodec = tempCodecInfo;
                } else {
                    // If the hardware prefix is not found, this is secondary candidate
                    secondaryCodec = tempCodecInfo;
                }
            } catch (IllegalArgumentException e) {
                // getCapabilitiesForType throws IllegalArgumentException when the codec does not
                // support the type, so that codec is skipped.
                continue;
            }
        }
        return primaryCodec == null ? secondaryCodec : primaryCodec;
    }

    /**
     * Overwrites the format's size and buffer layout keys with the values given.
     */
    public static void undoMediaFormatSizeHack(MediaFormat format, int width, int height,
            int stride, int sliceHeight) {
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);
        format.setInteger(MediaFormat.KEY_STRIDE, stride);
        format.setInteger(MediaFormat.KEY_SLICE_HEIGHT, sliceHeight);
    }

    /**
     * Sets rate and encoding keys only; the caller's format must already carry the mime type and
     * size. Input is semi-planar YUV 4:2:0 in full-range BT.601, with one key frame per second,
     * variable bitrate and High profile.
     */
    public final void configureMediaFormat(MediaFormat mediaFormat, MediaCodecInfo codecInfo) {
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_FULL);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_STANDARD,
                MediaFormat.COLOR_STANDARD_BT601_NTSC);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        mediaFormat.setInteger(MediaFormat.KEY_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
        mediaFormat.setInteger(MediaFormat.KEY_LEVEL,
                CodecUtil.getProfileLevel(codecInfo, MediaFormat.MIMETYPE_VIDEO_AVC));
    }

    /**
     * Runs on mEventHandler's thread. The encoder is stopped before the muxer is released, and the
     * listener is told last.
     */
    private void finish() {
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder = null;
        }

        if (mMuxer != null) {
            mMuxer.release();
            mMuxer = null;
        }

        try {
            mOutputFileDescriptor.close();
        } catch (IOException e) {
            Log.e(TAG, "Unable to close cinemagraph video file descriptor", e);
        }

        if (!mEndOfStreamReceived) {
            Log.w(TAG, "finish: Cinemagraph video generation failed");
        }

        mListener.onFinished(mEndOfStreamReceived);
    }

    public final MediaCodecHelperCallback mCodecCallback = new MediaCodecHelperCallback() {
        @Override
        public BufferChunk handleInput(ByteBuffer buffer) {
            // Render the actual data to the provided buffer
            final int frameCount = mListener.getFrameCount();
            final boolean isBounce = mListener.isBounce();

            // handle bounce operation, add an extra iteration on reversing direction
            if (isBounce && (mListener.getFrameIndex() == frameCount)) {
                mListener.setLooping(true);
                mListener.setFrameIndex(mListener.getFrameIndex() - 1);
            }

            final int frameIndex = mListener.getFrameIndex();
            // An index outside 0..frameCount-1 renders nothing, so the buffer stays at position 0,
            // which marks end of stream below.
            if (frameIndex < frameCount && frameIndex >= 0) {
                mListener.createSingleFrameYUV(buffer, frameIndex, mListener.getDebugPrefix());
                // The position marks how many bytes of the buffer are valid frame data.
                buffer.position(mListener.getYuvFrameSize());
            }

            if (mListener.isLooping()) {
                mListener.setFrameIndex(mListener.getFrameIndex() - 1);
            } else {
                mListener.setFrameIndex(mListener.getFrameIndex() + 1);
            }

            // Prepare the output buffer object
            boolean endOfStreamReached = (buffer.position() == 0);
            if (!endOfStreamReached) {
                // handle stride and scan line
                if ((mInputStride != mWidth) || (mInputSliceHeight != mHeight)) {
                    // Rearranges the frame to the encoder's stride and slice height; a
                    // non-positive result keeps the unpadded size.
                    int outputSize = MotUtil.alignYuvBuffer(buffer, mWidth, mHeight, mInputStride,
                            mInputSliceHeight);
                    if (outputSize > 0) {
                        buffer.position(outputSize);
                    }
                }
            }
            BufferChunk chunk = new BufferChunk();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Timestamp in microseconds from the submission count: at 30 fps the fourth buffer
            // (mFrameIndex 3) gets 3 * 1000000 / 30 = 100000. The long cast keeps the product from
            // overflowing an int.
            info.set(0, buffer.position(), (long) mFrameIndex * 1000000L / mFrameRate,
                    endOfStreamReached ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            chunk.bufInfo = info;
            chunk.buffer = buffer;
            mFrameIndex += 1;
            return chunk;
        }

        @Override
        public void handleOutput(BufferChunk chunk) {
            // A null encoded buffer ends encoding without success, because mEndOfStreamReceived
            // stays false.
            if (chunk.buffer == null) {
                Log.e(TAG, "encoded data is null. Aborting.");
                mEventHandler.post(() -> {
                    finish();
                });
                return;
            }

            MediaCodec.BufferInfo info = chunk.bufInfo;
            // Codec config data is not written as a sample; the muxer receives it through the
            // output format added in handleFormatChanged.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
                    == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                // Handled in onOutputFormatChanged callback
            } else {
                mEndOfStreamReceived =
                        (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // The end-of-stream buffer is not written; it only schedules finish().
                if (mEndOfStreamReceived) {
                    mEventHandler.post(() -> {
                        finish();
                    });
                } else {
                    mMuxer.writeSampleData(mTrackIndex, chunk.buffer, info);
                }
            }
            // Every non-null chunk is released here, whether or not it was written.
            chunk.release(false);
        }

        @Override
        public void handleFormatChanged(MediaCodec codec) {
            // The muxer has one track and must be started before writeSampleData runs; a later
            // format change cannot be added, so encoding is aborted.
            if (!mMuxerStarted) {
                mTrackIndex = mMuxer.addTrack(codec.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else {
                Log.w(TAG, "onOutputFormatChanged: Unexpected output format. Aborting.");
                mEventHandler.post(() -> {
                    finish();
                });
            }
        }

        @Override
        public void handleError(Exception e) {
            Log.e(TAG, "received codec error: exception in codecLooper with exception: "
                    + e.getMessage());
            // Codec errors are handled like a failed stream: cleanup is posted to the handler
            // thread, and onFinished receives false unless end of stream was already seen.
            mEventHandler.post(() -> {
                finish();
            });
        }

    };
}
