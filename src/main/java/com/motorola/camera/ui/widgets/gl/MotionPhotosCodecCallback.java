/*
 * Feeds camera frames into the motion photos video encoder and spreads its encoded output to
 * everything that needs it. handleInput blocks on the component's one-slot frame queue, copies
 * each frame into the codec's input buffer (mirrored or rotated as the settings demand) and stamps
 * it with the frame time. handleOutput copies each encoded buffer once, hands it to every running
 * muxer, and adds it to the component's rolling buffer and key frame list, pruning old frames at
 * each key frame. handleFormatChanged publishes the output format that job runnables wait for, and
 * handleError schedules teardown, and setup again if recoverable, on the component's executor.
 */
package com.motorola.camera.ui.widgets.gl;

import android.media.Image;
import android.media.MediaCodec;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.motorola.camera.CameraApp;
import com.motorola.camera.mcf.MotUtil;
import com.motorola.camera.mediacodec.BufferChunk;
import com.motorola.camera.mediacodec.MediaCodecHelperCallback;
import com.motorola.camera.mediacodec.MuxerRunnable;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;

import java.nio.ByteBuffer;

/**
 * Codec callback of the motion photos encoder.
 */
public final class MotionPhotosCodecCallback implements MediaCodecHelperCallback {
    private static final String TAG = "MotionPhotosComponent";

    /**
     * Shared encoding state lives here; MotionPhotosCodecTask also reaches the component through
     * this field.
     */
    public final MotionPhotosComponent component;

    public MotionPhotosCodecCallback(MotionPhotosComponent component) {
        this.component = component;
    }

    @Override
    public final void handleFormatChanged(MediaCodec codec) {
        // The format is stored before the condition opens, so a MotionPhotosJobRunnable blocked on
        // mOutputFormatAvailable always sees a non-null mVideoFormat when it wakes.
        component.mVideoFormat = codec.getOutputFormat();
        component.mOutputFormatAvailable.open();
    }

    @Override
    public final BufferChunk handleInput(ByteBuffer inputBuffer) {
        // Without an input buffer no frame is taken, so a queued frame stays for the next call.
        if (inputBuffer == null) {
            return null;
        }

        BufferChunk chunk = new BufferChunk();
        Pair<Image, Boolean> input;
        try {
            // Blocks until processFrame or finishEncoding puts a pair; the queue holds at most
            // one, so the encoder runs at most one frame behind the camera.
            input = component.mImageInputQueue.take();
        } catch (InterruptedException e) {
            Log.e(TAG, "Unable to get input frame");
            return null;
        }
        // A null image is the end marker queued by finishEncoding; no chunk is built for it.
        if (input.first == null) {
            Log.d(TAG, "Received null input, EOS");
            return null;
        }

        // Mirroring applies only to the front camera with the front-mirror setting on; in desktop
        // mode the global current orientation replaces the component's last rotation.
        int size = MotUtil.copyImageToByteBuffer(input.first, inputBuffer, true,
                SettingsHelper.isCurrentFrontCamera() && ((Boolean) SettingsManager
                        .get(SettingsManager.FRONT_MIRROR).mValue),
                CameraApp.sInstance.mDesktopMode ?
                        OrientationEvent.mCurrentOrientation :
                        component.mOrientation);
        // When the encoder wants a different stride or slice height than the image size, the data
        // is repacked and the size replaced; e.g. a 1920x1080 frame with a slice height of 1088 is
        // realigned.
        if (component.mInputStride != input.first.getWidth()
            || component.mInputSliceHeight != input.first.getHeight()) {
            size = MotUtil.alignYuvBuffer(
                    inputBuffer,
                    input.first.getWidth(),
                    input.first.getHeight(),
                    component.mInputStride,
                    component.mInputSliceHeight);
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Image timestamps are in nanoseconds and codec times in microseconds: 33,366,000 becomes
        // 33,366.
        info.set(0, size, input.first.getTimestamp() / 1000L, 0);
        chunk.bufInfo = info;
        chunk.buffer = inputBuffer;
        // The image is closed here only when its ownership came with it through the queue;
        // otherwise the producer keeps it.
        if (input.second) {
            input.first.close();
        }
        return chunk;
    }

    @Override
    public final void handleOutput(BufferChunk chunk) {
        MediaCodec.BufferInfo outputBufInfo = chunk.bufInfo;
        ByteBuffer outbuffer = chunk.buffer;
        // Codec-config buffers and chunks without data are not stored or muxed; they only reach
        // the release below.
        if ((outputBufInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) !=
                MediaCodec.BUFFER_FLAG_CODEC_CONFIG && (outbuffer != null)) {
            // The encoded bytes are copied to a heap buffer because the codec's own buffer goes
            // back to it in chunk.release, while the copy may stay in mVideoBuffer for later jobs.
            ByteBuffer outPutbuffer = ByteBuffer.allocate(outbuffer.remaining());
            outPutbuffer.put(outbuffer);
            outPutbuffer.flip();
            BufferChunk outputChunk = new BufferChunk(outPutbuffer, outputBufInfo, 0, null);
            if (outPutbuffer.limit() > 0) {
                // MotionPhotosJobRunnable holds mBufferLock while it snapshots the buffer and
                // registers its muxer, so appends and pruning here never interleave with that.
                synchronized (component.mBufferLock) {
                    synchronized (component.mMuxerMap) {
                        for (MuxerRunnable muxer : component.mMuxerMap.values()) {
                            if (muxer != null && muxer.mChunks != null) {
                                // Only running muxers get live chunks; notifyAll on the shared
                                // mBufferCheck wakes a muxer waiting for data.
                                if (muxer.mRunning) {
                                    synchronized (MuxerRunnable.mBufferCheck) {
                                        muxer.mChunks.addElement(outputChunk);
                                        MuxerRunnable.mBufferCheck.notifyAll();
                                    }
                                }
                            }
                        }
                    }
                    component.mVideoBuffer.add(outputChunk);
                    boolean keyFrame = (outputChunk.bufInfo.flags &
                            MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;

                    // Key frames arrive in output order, which keeps mKeyFrameBuffers sorted for
                    // findNearestKeyFrame; pruning runs only on key frames.
                    if (keyFrame) {
                        component.mKeyFrameBuffers.add(outputChunk);
                        component.pruneEncodeBuffers(outputChunk.bufInfo.presentationTimeUs);
                    }
                }
                // Request a sync frame every mFrameRate / 3 frames
                if ((++component.mFrameCount) % (component.mFrameRate /
                        3) == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                    component.mVideoEncoder.codec.setParameters(bundle);
                }
            }
        }
        // The codec buffer is released on every path, whether or not it was copied.
        chunk.release(false);
    }

    @Override
    public final void handleError(Exception e) {
        StringBuilder error = new StringBuilder();
        error.append("received codec error: exception in codecLooper");
        error.append(" with exception: ");
        error.append(e.getMessage());
        // Only codec exceptions trigger recovery; the teardown is submitted before the setup, so
        // the executor runs them in that order.
        if (e instanceof MediaCodec.CodecException) {
            MediaCodec.CodecException ce = (MediaCodec.CodecException) e;
            error.append(" code: ");
            error.append(ce.getErrorCode());
            component.runOnExecutor(new MotionPhotosCodecTask(this,
                    MotionPhotosCodecTask.CODEC_TASK_TEARDOWN_MOTION_PHOTOS));
            if (ce.isRecoverable()) {
                component.runOnExecutor(new MotionPhotosCodecTask(this,
                        MotionPhotosCodecTask.CODEC_TASK_SETUP_MOTION_PHOTOS));
            }
        }
        Log.e(TAG, error.toString());
    }
}
