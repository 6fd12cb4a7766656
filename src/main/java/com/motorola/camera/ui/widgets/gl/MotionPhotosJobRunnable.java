/*
 * Builds one motion photo clip: from the component's encoded buffer it picks the chunks from the
 * key frame nearest the clip start through the clip end, hands them with the output format to a
 * new MuxerRunnable, registers that muxer under its job id, and submits it to the component's
 * executor. The only constructor sets kind 0, so other kinds do nothing. All the work happens
 * while holding the component's monitor and then its buffer lock, in that order.
 */
package com.motorola.camera.ui.widgets.gl;


import com.motorola.camera.CameraApp;
import com.motorola.camera.mediacodec.BufferChunk;
import com.motorola.camera.mediacodec.MuxerRunnable;
import com.motorola.camera.shared.OrientationEvent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs a motion photo muxer job on the buffered video. (The release build's kind 1, media3's own
 * analytics load event created inside media3, is left out.)
 */
public final class MotionPhotosJobRunnable implements Runnable{
    private final int jobId;
    private final long startUs;
    private final long endUs;
    private final Object target;
    private final int kind;

    /**
     * @param startUs    start of the video
     * @param endUs      end of the video
     * @param jobId      id of the job
     */
    public MotionPhotosJobRunnable(MotionPhotosMcfAdapter adapter, long startUs,
                                   long endUs, int jobId) {
        kind = 0;
        target = adapter;
        this.startUs = startUs;
        this.endUs = endUs;
        this.jobId = jobId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MotionPhotosMcfAdapter adapter = (MotionPhotosMcfAdapter) target;
                long startUs = this.startUs;
                long endUs = this.endUs;
                int jobId = this.jobId;
                MotionPhotosComponent component = (MotionPhotosComponent) adapter.owner;
                // Same monitor as setup and teardown, so LOADED and the encoder state cannot
                // change while the job is set up.
                synchronized (component) {
                    if (component.mFlags.contains(MotionPhotosComponent.Flag.LOADED)) {
                         component.mMotionPhotosJobs.add(jobId);
                         MuxerRunnable muxer = new MuxerRunnable(component,
                                 ((SurfaceTextureRenderer)component.mRenderer).isCliDisplay());
                         ArrayList<BufferChunk> videoBufferCopy = new ArrayList<>();
                         // Waits, without a timeout, until handleFormatChanged opens the
                         // condition; the muxer needs the format.
                         if (component.mVideoFormat == null) {
                             // Ensure media format available
                             component.mOutputFormatAvailable.block();
                         }
                         // Holds off handleOutput's appends and pruning while the chunks are
                         // chosen and the muxer registered.
                         synchronized (component.mBufferLock) {
                             // Example: key frames at 1,000,000 and 2,000,000 with startUs
                             // 1,300,000 pick 1,000,000, so chunks from 1,000,000 up to endUs are
                             // copied. If the nearest key frame lies after startUs the clip starts
                             // later; with no key frame the list stays empty.
                             BufferChunk nearestKeyFrame = component.findNearestKeyFrame(startUs);
                             if (null != nearestKeyFrame) {
                                 Iterator<BufferChunk> iterator =
                                         component.mVideoBuffer.iterator();
                                 while (iterator.hasNext()) {
                                     BufferChunk chunk = iterator.next();
                                     if (chunk.bufInfo.presentationTimeUs <
                                             nearestKeyFrame.bufInfo.presentationTimeUs) {
                                         continue;
                                     }
                                     if (chunk.bufInfo.presentationTimeUs > endUs) {
                                         continue;
                                     }
                                     videoBufferCopy.add(chunk);
                                 }
                             }
                             // Desktop mode uses the global orientation, as handleInput does.
                             int state = CameraApp.sInstance.mDesktopMode ?
                                     OrientationEvent.mCurrentOrientation : component.mOrientation;
                             muxer.encodeData(videoBufferCopy, component.mVideoFormat, state,
                                     jobId, endUs);
                             // Registered while still holding mBufferLock, so every chunk appended
                             // after the snapshot passes through handleOutput's muxer loop, which
                             // forwards it once this muxer is running.
                             component.mMuxerMap.put(jobId, muxer);
                         }
                         component.runOnExecutor(muxer);
                    }
                }
                return;
            }
            default: {
                return;
            }
        }
    }
}
