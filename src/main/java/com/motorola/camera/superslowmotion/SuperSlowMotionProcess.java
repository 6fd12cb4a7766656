/*
 * Transcodes a recorded video into a super slow motion clip on its own handler thread, writing an
 * AVC track to a temporary file and then copying that file into the camera folder.
 * triggerProcessing opens the source through a MediaExtractor, records the first video track and
 * its rotation, creates the temporary output and posts set-up. Teardown goes through the same
 * handler from stop, abortProcess or cancelProcessing. The encoder callback pulls decoded frames
 * from the decoder's queue and writes encoded samples to the shared MediaMuxer, adding the muxer
 * track once the encoder's output format is known. transcodeStatus is shared by these paths: once
 * it is 4, abortProcess does nothing and cancelProcessing returns at once.
 */
package com.motorola.camera.superslowmotion;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.arcsoft.ArcsoftSuperSlowMotion;
import com.motorola.camera.mediacodec.CodecUtil;
import com.motorola.camera.mediacodec.MediaCodecHelper;
import com.motorola.camera.ShotType;
import com.motorola.camera.saving.FileName;
import com.motorola.camera.storage.MediaFile;
import com.motorola.camera.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import com.motorola.camera.mcf.McfTask;
import com.motorola.camera.mediacodec.BufferChunk;
import com.motorola.camera.mediacodec.MediaCodecHelperCallback;
import java.nio.ByteBuffer;

public final class SuperSlowMotionProcess {
    public final Context context;
    public final SuperSlowMotionData slowMotionData;
    public final SuperSlowMotionProcessCallback processingCallback;
    public final long trimStart;
    public final long trimEnd;
    public final long superSlowMotionStart;
    public final long superSlowMotionEnd;
    /**
     * Progress marker: 1 after construction, 2 once set-up is posted, 4 after an abort or cancel;
     * both 4 and 5 make cancelProcessing return without work.
     */
    public int transcodeStatus;
    public final Handler eventHandler;
    /**
     * Runs every posted set-up, stop and end-of-stream task in order; it is started in the
     * constructor and quit by stop only when activeTracks is at least 1.
     */
    public final HandlerThread handlerThread;
    /**
     * stop tears down codecs, muxer and thread only while this is at least 1 and then resets it to
     * 0, so a second stop only repeats deinitFrc.
     */
    public int activeTracks;
    public MediaCodecHelper videoDecoder;
    public MediaCodecHelper videoEncoder;
    public MediaExtractor mediaExtractor;
    public ParcelFileDescriptor tempFileDescriptor;
    public File tempFile;
    public MediaMuxer mediaMuxer;
    /**
     * Index of the first track whose mime starts with video/; if none is found it stays -1 and
     * triggerProcessing fails.
     */
    public int videoTrack = -1;
    public int baseFrameRate;
    /**
     * Degrees passed to the muxer; stays 0 when the source format has no rotation key.
     */
    public int orientationHint;
    /**
     * Resolves to the simple class name and serves as both the log tag and the handler thread's
     * name.
     */
    public static final String TAG =
            Reflection.getOrCreateKotlinClass(SuperSlowMotionProcess.class).getSimpleName();

    public final SuperSlowMotionProcess.decoderCallback decoderCallback = new SuperSlowMotionProcess.decoderCallback(this);

    public SuperSlowMotionProcess(Context context, SuperSlowMotionData slowMotionData,
                                  long trimStart, long trimEnd, long superSlowMotionStart, long superSlowMotionEnd,
                                  SuperSlowMotionViewModel resultHandler) {
        this.context = context;
        this.slowMotionData = slowMotionData;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        this.superSlowMotionStart = superSlowMotionStart;
        this.superSlowMotionEnd = superSlowMotionEnd;
        this.processingCallback = resultHandler;
        // The thread must be started before getLooper can return its looper.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        this.handlerThread = handlerThread;
        this.eventHandler = new Handler(handlerThread.getLooper());
        this.transcodeStatus = 1;
    }

    /**
     * Starts from the decoder's current output format, so the fields it reports, such as width and
     * height, carry over, then overrides the rest: AVC at 40,000,000 bits per second VBR, 30 fps
     * with a key frame every second, the level CodecUtil reports for the selected AVC codec, and
     * no B-frames. Example: a decoder output 1080 high also gets slice-height 1080.
     */
    public static MediaFormat configureEncoderOutputFormat(MediaCodecHelper videoDecoder) {
        MediaCodec mediaCodec = videoDecoder.codec;
        MediaFormat encoderOutputFormat = mediaCodec.getOutputFormat();
        Intrinsics.checkNotNullExpressionValue(encoderOutputFormat, "codec.outputFormat");
        encoderOutputFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        encoderOutputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 40000000);
        encoderOutputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        encoderOutputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoderOutputFormat.setInteger(
                MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        encoderOutputFormat.setInteger(
                MediaFormat.KEY_LEVEL,
                CodecUtil.getProfileLevel(CodecUtil.selectCodec(MediaFormat.MIMETYPE_VIDEO_AVC),
                        MediaFormat.MIMETYPE_VIDEO_AVC));
        int integer = encoderOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        encoderOutputFormat.setInteger("slice-height", integer);
        encoderOutputFormat.setInteger("max-bframes", 0);
        encoderOutputFormat.setInteger("vendor.qti-ext-cvp-filter-explicit-disable.value", 1);
        return encoderOutputFormat;
    }

    public final void abortProcess(String message, Exception ex) {
        // A process that was already aborted or cancelled is not torn down twice and does not
        // report a second error.
        if (this.transcodeStatus == 4) {
            return;
        }
        if (ex != null) {
            ex.getMessage();
        }
        String str = "abortProcess: " + message;
        Log.e(TAG, str);
        // Teardown (action 1) runs later on the handler thread, while the temporary output is
        // closed and deleted here straight away.
        this.eventHandler.post(new TranscoderSetupOrStopRunnable(this, 1));
        Util.closeSilently(this.tempFileDescriptor);
        StorageUtils.deleteTemporaryFile(this.tempFile);
        // Marking 4 before reporting turns later abort and cancel calls into no-ops.
        this.transcodeStatus = 4;
        SuperSlowMotionViewModel viewModel = (SuperSlowMotionViewModel) this.processingCallback;
        viewModel.onProcessingError();
    }

    /**
     * Opens the source video, picks its video track and creates the temporary output, then posts
     * the transcoder set-up (action 0) to the handler thread.
     */
    public final void triggerProcessing() {
        try {
            MediaExtractor extractor = new MediaExtractor();
            ParcelFileDescriptor source = this.slowMotionData.sourceVideoMediaFile.openReadParcelFileDescriptor();
            // The finally closes the source descriptor whether setDataSource succeeds or throws.
            try {
                extractor.setDataSource(source.getFileDescriptor());
            } finally {
                Util.closeSilently(source);
            }
            // Only the first video track is used; any further ones are ignored.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    this.videoTrack = i;
                    // The muxer writes the source's rotation, so the output plays the same way up.
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        this.orientationHint = format.getInteger(MediaFormat.KEY_ROTATION);
                    }
                    break;
                }
            }
            if (this.videoTrack < 0) {
                // abortProcess does not touch the extractor, so it is released here before
                // failing.
                extractor.release();
                throw new IOException("no video track in " + this.slowMotionData.sourceVideoName);
            }
            this.mediaExtractor = extractor;
            // The output plays at 30 fps: the rate the encoder is configured with and the one the
            // controller's frameRateRatio divides the source rate by.
            this.baseFrameRate = 30;
            this.tempFile = StorageUtils.createTemporaryFile(
                    new FileName(ShotType.VIDEO, this.slowMotionData.targetVideoDate));
            // Truncate mode empties anything already in the temporary file, so the output starts
            // empty.
            this.tempFileDescriptor = ParcelFileDescriptor.open(this.tempFile,
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE);
            this.transcodeStatus = 2;
            this.eventHandler.post(new TranscoderSetupOrStopRunnable(this, 0));
        } catch (IOException e) {
            abortProcess("triggerProcessing: cannot open source or output", e);
        }
    }

    /**
     * Copies the finished transcode into a new video in the camera folder, named for the target
     * date, and reports DONE with its uri (or an error) to the view model.
     */
    public final void saveSuperSlowMotion() {
        SuperSlowMotionViewModel viewModel = (SuperSlowMotionViewModel) this.processingCallback;
        // The name comes from the same FileName as the temporary file, so both carry the target
        // date.
        String name = new FileName(ShotType.VIDEO, this.slowMotionData.targetVideoDate).getName();
        boolean saved = false;
        MediaFile mediaFile = null;
        try {
            mediaFile = StorageUtils.createMediaFileWithFallback(
                    MediaFile.fromMediaFilePath(StorageUtils.getCameraMediaFilePathWithFallback(name)));
            // saved stays false when there is no temporary file, when the copy fails, or when
            // creating the media file throws; each of these leads to onProcessingError.
            saved = this.tempFile != null && StorageUtils.copyTemporaryFileToMediaFile(this.tempFile, mediaFile);
        } catch (IOException e) {
            Log.e(TAG, "saveSuperSlowMotion: cannot create " + name, e);
        }
        // The temporary file is deleted on success and on failure alike.
        StorageUtils.deleteTemporaryFile(this.tempFile);
        if (saved) {
            // mediaFile is non-null here because saved can only become true after it is assigned;
            // postValue lets this run off the main thread.
            viewModel.mediaStoreUri = mediaFile.getFileUri();
            viewModel.processingStatus.postValue(ProcessingStatus.DONE);
        } else {
            viewModel.onProcessingError();
        }
    }

    /**
     * Stops the transcode on the handler thread and waits for the teardown, so the caller's DONE
     * follows it; the partial output is removed.
     */
    public final void cancelProcessing() {
        // Already aborted, cancelled or in state 5: there is nothing left to stop.
        if (this.transcodeStatus == 4 || this.transcodeStatus == 5) {
            return;
        }
        // Setting 4 first makes any abortProcess triggered by the stopping codecs return early, so
        // a cancel is not reported as an error.
        this.transcodeStatus = 4;
        CountDownLatch stopped = new CountDownLatch(1);
        Runnable stopAction = new TranscoderSetupOrStopRunnable(this, 1);
        // post returns false once the handler thread's looper has quit, and then there is nothing
        // to wait for.
        boolean posted = this.eventHandler.post(() -> {
            stopAction.run();
            stopped.countDown();
        });
        if (posted) {
            try {
                // Waits at most 2 seconds; on timeout or interrupt the files are still closed and
                // deleted below.
                stopped.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.w(TAG, "cancelProcessing: interrupted while stopping");
            }
        }
        Util.closeSilently(this.tempFileDescriptor);
        StorageUtils.deleteTemporaryFile(this.tempFile);
    }

    public final void stop() {
        MediaCodecHelper mediaCodecHelper;
        // With activeTracks at 0 nothing was set up, so only ArcsoftSuperSlowMotion.deinitFrc
        // runs.
        if (this.activeTracks >= 1) {
            // The encoder is stopped before the decoder, and both before the muxer; each field is
            // nulled so a repeated stop skips it.
            mediaCodecHelper = this.videoEncoder;
            if (mediaCodecHelper != null) {
                mediaCodecHelper.stop();
            }
            this.videoEncoder = null;
            mediaCodecHelper = this.videoDecoder;
            if (mediaCodecHelper != null) {
                mediaCodecHelper.stop();
            }
            this.videoDecoder = null;
            // MediaMuxer.stop throws IllegalStateException on a muxer that was never started, as
            // when the encoder format never arrived; release still follows.
            try {
                MediaMuxer mediaMuxer = this.mediaMuxer;
                if (mediaMuxer != null) {
                    mediaMuxer.stop();
                }
            } catch (IllegalStateException ignore) {
            }
            MediaMuxer mediaMuxer = this.mediaMuxer;
            if (mediaMuxer != null) {
                mediaMuxer.release();
            }
            this.mediaMuxer = null;
            // Pending set-up and end-of-stream tasks are removed before the looper quits, so none
            // of them runs after teardown.
            this.eventHandler.removeCallbacksAndMessages(null);
            this.handlerThread.quitSafely();
            this.activeTracks = 0;
        }
        ArcsoftSuperSlowMotion.deinitFrc();
    }

/**
 * Holds only a back-reference to the process it was created with.
 */
public static final class decoderCallback {
    public final SuperSlowMotionProcess process;

    public decoderCallback(SuperSlowMotionProcess process) {
        this.process = process;
    }
}

/**
 * Feeds decoded frames into the encoder and writes the encoder's output to the process's muxer.
 */
public static final class SuperSlowMotionVideoEncoder implements MediaCodecHelperCallback {
    public final SuperSlowMotionVideoDecoder input;
    public int track;
    public final SuperSlowMotionProcess this$0;

    public SuperSlowMotionVideoEncoder(SuperSlowMotionProcess this$0, SuperSlowMotionVideoDecoder decoder) {
        this.this$0 = this$0;
        this.input = decoder;
        this.track = -1;
    }

    /**
     * Blocks on the decoder's decodeOutput queue, then copies the decoded bytes into the encoder's
     * input buffer and reuses the decoded chunk's bufInfo as is. Returns null when either buffer
     * is missing or the wait is interrupted.
     */
    @Override
    public BufferChunk handleInput(ByteBuffer buffer) {
        try {
            BufferChunk output = new BufferChunk(null, null, 15);
            Object item = this.input.decodeOutput.take();
            Intrinsics.checkNotNullExpressionValue(item, "decodeOutput.take()");
            BufferChunk decoded = (BufferChunk) item;
            output.bufInfo = decoded.bufInfo;
            output.buffer = buffer;
            if (decoded.buffer != null) {
                // put copies the decoded buffer from its position to its limit and returns the
                // encoder buffer, so a non-null result means the copy happened.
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

    /**
     * Flag 2 is MediaCodec.BUFFER_FLAG_CODEC_CONFIG: such buffers are not written, because the
     * muxer takes codec data from the format given to addTrack. Other non-empty buffers go to the
     * track added in handleFormatChanged. Flag 4, BUFFER_FLAG_END_OF_STREAM, posts McfTask action
     * 26 to the handler thread.
     */
    @Override
    public void handleOutput(BufferChunk result) {
        boolean z = true;
        if ((result.bufInfo.flags & 2) != 2) {
            ByteBuffer buff = result.buffer;
            if (buff != null) {
                if (buff.limit() > 0) {
                    MediaMuxer mediaMuxer = this.this$0.mediaMuxer;
                    if (mediaMuxer != null) {
                        mediaMuxer.writeSampleData(this.track, buff, result.bufInfo);
                    }
                }
            }
            if ((result.bufInfo.flags & 4) != 4) {
                z = false;
            }
            if (z) {
                this.this$0.eventHandler.post(new McfTask(this, 26));
            }
        }
        // The chunk is released on every path, including config buffers and empty ones.
        result.release(false);
    }

    @Override
    public void handleError(Exception exception) {
        Log.e(SuperSlowMotionProcess.TAG, "handleError: " + exception);
        this.this$0.abortProcess("exception in codecLooper", exception);
    }

    @Override
    public void handleFormatChanged(MediaCodec mediaCodec) {
        Intrinsics.checkNotNullParameter(mediaCodec, "mediaCodec");
        MediaFormat encOutputFormat = mediaCodec.getOutputFormat();
        Intrinsics.checkNotNullExpressionValue(encOutputFormat, "mediaCodec.outputFormat");
        MediaMuxer mediaMuxer = this.this$0.mediaMuxer;
        if (mediaMuxer != null) {
            mediaMuxer.setOrientationHint(this.this$0.orientationHint);
            this.track = mediaMuxer.addTrack(encOutputFormat);
            mediaMuxer.start();
        }
    }
}
}
