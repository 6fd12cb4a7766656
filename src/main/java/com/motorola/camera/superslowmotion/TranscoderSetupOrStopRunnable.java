/*
 * Action 0 builds and starts the transcode pipeline of a SuperSlowMotionProcess, and any other
 * action calls process.stop(). Setup runs in order: a MediaMuxer on the temp file descriptor, with
 * the geo location when available; the extractor's video track rewound to the start; a
 * SuperSlowMotionVideoDecoder fed by a MediaCodec decoder; initFrc sized from the decoder's output
 * format; then an encoder of the same MIME type, configured from the decoder. Each stage stores
 * its object on the process, where stop and the codec callbacks find it. An IOException at any
 * stage calls abortProcess, and activeTracks records whether both codecs started.
 */
package com.motorola.camera.superslowmotion;

import android.location.Location;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.ParcelFileDescriptor;

import com.motorola.camera.arcsoft.ArcsoftSuperSlowMotion;
import com.motorola.camera.mediacodec.MediaCodecHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.io.FileDescriptor;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.io.CloseableKt;
import kotlin.ranges.LongRange;

public final class TranscoderSetupOrStopRunnable implements Runnable {
    /**
     * action picks the work done in run; process is the SuperSlowMotionProcess both actions work
     * on, and setup fills in its fields.
     */
    public final int action;
    public final SuperSlowMotionProcess process;

    public TranscoderSetupOrStopRunnable(SuperSlowMotionProcess process, int action) {
        this.action = action;
        this.process = process;
    }

    @Override
    public final void run() {
        // Action numbers are chosen by whoever posts the lambda; abortProcess posts 1.
        final int i = this.action;
        final SuperSlowMotionProcess process = this.process;
        // 0 sets up the transcoder, any other value stops processing
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(process, "this$0");
                // Setup runs only once: activeTracks is set at the end whether setup succeeded or
                // failed.
                if (process.activeTracks == 0) {
                    SuperSlowMotionData slowMotionData = process.slowMotionData;
                    int trackCount = 0;
                    try {
                        ParcelFileDescriptor parcelFileDescriptor = process.tempFileDescriptor;
                        MediaMuxer muxer;
                        // With no temp descriptor the muxer stays null, and the encoder then
                        // produces output without writing it anywhere.
                        if (parcelFileDescriptor == null) {
                            muxer = null;
                        } else {
                            Throwable th = null;
                            try {
                                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                                // Output format 0 is MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4.
                                muxer = new MediaMuxer(fileDescriptor, 0);
                            } catch (Throwable th2) {
                                // The failure is kept so closeFinally can close the descriptor and
                                // attach any close error to it as suppressed before it propagates.
                                th = th2;
                                throw th2;
                            } finally {
                                // The descriptor is closed as soon as the muxer exists; the
                                // muxer's own reference keeps the file open.
                                CloseableKt.closeFinally(parcelFileDescriptor, th);
                            }
                        }
                        process.mediaMuxer = muxer;
                        if (SettingsHelper.isGeoAvailable()) {
                            Location location = (Location) SettingsManager.get(SettingsManager.GEO_LOCATION).mValue;
                            MediaMuxer mediaMuxer = process.mediaMuxer;
                            if (mediaMuxer != null) {
                                // setLocation takes effect only before the muxer starts, so it is
                                // set here during setup; the latitude and longitude doubles are
                                // narrowed to float.
                                mediaMuxer.setLocation((float) location.getLatitude(), (float) location.getLongitude());
                            }
                        }
                    } catch (IOException e) {
                        // Setup continues after an abort, so the codecs below may still be created
                        // and then stopped by the posted stop action.
                        process.abortProcess("setupTranscoder: failed to create MediaMuxer", e);
                    }
                    try {
                        MediaExtractor mediaExtractor = process.mediaExtractor;
                        if (mediaExtractor != null) {
                            MediaExtractor extractor = mediaExtractor;
                            extractor.selectTrack(process.videoTrack);
                            // Rewinds to the start; mode 0 is
                            // MediaExtractor.SEEK_TO_PREVIOUS_SYNC, so decoding begins at the
                            // first sync frame.
                            extractor.seekTo(0, 0);
                            MediaFormat inputVideoFormat = extractor.getTrackFormat(process.videoTrack);
                            Intrinsics.checkNotNullExpressionValue(inputVideoFormat, "extractor.getTrackFormat(videoTrack)");
                            // Integer division, so for example 240 over 30 gives 8. A base rate of
                            // 0 throws ArithmeticException, which the IOException handler does not
                            // catch.
                            int frameRateRatio = slowMotionData.sourceVideoFrameRate / process.baseFrameRate;
                            // Both LongRange values are closed ranges, so superSlowMotionEnd and
                            // trimEnd are included in them.
                            SuperSlowMotionVideoDecoder decoder = new SuperSlowMotionVideoDecoder(extractor, slowMotionData.slowDownRate, frameRateRatio, process.baseFrameRate, new LongRange(process.superSlowMotionStart, process.superSlowMotionEnd), new LongRange(process.trimStart, process.trimEnd), process.decoderCallback, process.processingCallback);
                            String mime = inputVideoFormat.getString(MediaFormat.KEY_MIME);
                            // A format without a MIME type falls back to AVC for the decoder; the
                            // encoder below applies the same fallback, so decoder and encoder
                            // always use one MIME type.
                            String mime2 = (mime == null ? MediaFormat.MIMETYPE_VIDEO_AVC : mime);
                            // createDecoderByType throws IOException when no decoder handles the
                            // type, and that goes to the abort handler below.
                            MediaCodec mediaCodec = MediaCodec.createDecoderByType(mime2);
                            Intrinsics.checkNotNullExpressionValue(mediaCodec, "createDecoderByType(mime)");
                            // With no surface, the decoder hands its frames out in buffers, which
                            // the SuperSlowMotionVideoDecoder callback processes; flag 0
                            // configures a decoder.
                            mediaCodec.configure(inputVideoFormat, null, null, 0);
                            MediaCodecHelper videoDecoder = new MediaCodecHelper(mediaCodec, decoder, true);
                            MediaCodec codec = videoDecoder.codec;
                            // The decoder is stored on the process before initFrc runs, so after a
                            // failed init the process still holds this configured but unstarted
                            // decoder.
                            process.videoDecoder = videoDecoder;
                            // The decoder output format is read here, before the decoder starts,
                            // so it holds the configured size.
                            MediaFormat decOutputFormat = codec.getOutputFormat();
                            Intrinsics.checkNotNullExpressionValue(decOutputFormat, "codec.outputFormat");
                            int height = decOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                            MediaFormat decOutputFormat2 = codec.getOutputFormat();
                            Intrinsics.checkNotNullExpressionValue(decOutputFormat2, "codec.outputFormat");
                            int width = decOutputFormat2.getInteger(MediaFormat.KEY_WIDTH);
                            // The decoder's output height is stored on the decoder object, for the
                            // encoder side that shares it.
                            decoder.encoderHeight = height;
                            MediaFormat decOutputFormat3 = codec.getOutputFormat();
                            Intrinsics.checkNotNullExpressionValue(decOutputFormat3, "codec.outputFormat");
                            // If the format has no stride the width is used instead, so a width of
                            // 1920 gives a stride of 1920.
                            int stride = decOutputFormat3.getInteger("stride", width);
                            int frameRate = slowMotionData.sourceVideoFrameRate;
                            int frcRate = slowMotionData.slowDownRate;
                            // initFrc reports failure by returning false instead of throwing; the
                            // false result becomes an IOException below, so the same abort path
                            // handles it.
                            boolean frcInitStatus = ArcsoftSuperSlowMotion.initFrc(width, height, stride, frameRate, frcRate);
                            ((SuperSlowMotionViewModel) process.processingCallback).processingStatus.postValue(ProcessingStatus.PROCESSING);
                            MediaCodec encoder = null;
                            // The view model is already showing PROCESSING when a failed init
                            // leads to an abort.
                            if (!frcInitStatus) {
                                throw new IOException("Not able to init lib");
                            }
                            if (mime == null) {
                                mime = MediaFormat.MIMETYPE_VIDEO_AVC;
                            }
                            try {
                                String str = mime;
                                // An IOException from createEncoderByType skips this catch and
                                // reaches the outer handler directly; only IllegalStateException
                                // is wrapped into an IOException here.
                                encoder = MediaCodec.createEncoderByType(str);
                                MediaFormat configureEncoderOutputFormat = SuperSlowMotionProcess.configureEncoderOutputFormat(videoDecoder);
                                // Flag 1 is CONFIGURE_FLAG_ENCODE.
                                encoder.configure(configureEncoderOutputFormat, null, null, 1);
                            } catch (IllegalStateException e2) {
                                throw new IOException("setupVideoEncoder: unable to create encoder", e2);
                            }
                            // The encoder pulls its input from the decoder object, so both have to
                            // share the same decoder instance.
                            process.videoEncoder = new MediaCodecHelper(encoder, new SuperSlowMotionProcess.SuperSlowMotionVideoEncoder(process, decoder), true);
                            // The decoder is started first so its queue is filling up before the
                            // encoder begins taking from it.
                            videoDecoder.start();
                            Unit encoderStarted = null;
                            MediaCodecHelper mediaCodecHelper = process.videoEncoder;
                            if (mediaCodecHelper != null) {
                                mediaCodecHelper.start();
                                encoderStarted = Unit.INSTANCE;
                            }
                            if (encoderStarted == null) {
                                throw new IOException("Not able to start video encoder");
                            }
                            // transcodeStatus is set to 3 only after both codecs have started.
                            process.transcodeStatus = 3;
                            trackCount = 1;
                        }
                    } catch (IOException e) {
                        process.abortProcess("setupTranscoder failed", e);
                    }
                    // trackCount is 1 only when both codecs started. After a failure, or with no
                    // extractor, activeTracks stays 0, so a later action 0 runs the setup again.
                    process.activeTracks = trackCount;
                    return;
                }
                return;
            default:
                process.stop();
                return;
        }
    }
}
