package com.motorola.camera.ui.widgets.gl;

import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector$$ExternalSyntheticLambda15;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

import com.google.common.collect.ImmutableList;
import com.motorola.camera.CameraApp;
import com.motorola.camera.mediacodec.BufferChunk;
import com.motorola.camera.mediacodec.MuxerRunnable;
import com.motorola.camera.shared.OrientationEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Runs a motion photo muxer job on the buffered video, or sends a media3 analytics event.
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

    public MotionPhotosJobRunnable(BandwidthMeter.EventListener.EventDispatcher.HandlerAndListener dispatcher,
                                   int jobId, long startUs, long endUs) {
        kind = 1;
        target = dispatcher;
        this.jobId = jobId;
        this.startUs = startUs;
        this.endUs = endUs;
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
                // Locks the component so setup and teardown, which are synchronized on it, cannot
                // change LOADED or the buffers mid-job. If the component is not loaded, the job is
                // silently dropped.
                synchronized (component) {
                    if (component.mFlags.contains(MotionPhotosComponent.Flag.LOADED)) {
                         component.mMotionPhotosJobs.add(jobId);
                         MuxerRunnable muxer = new MuxerRunnable(component,
                                 ((SurfaceTextureRenderer)component.mRenderer).isCliDisplay());
                         ArrayList<BufferChunk> videoBufferCopy = new ArrayList<>();
                         if (component.mVideoFormat == null) {
                             // Ensure media format available
                             component.mOutputFormatAvailable.block();
                         }
                         synchronized (component.mBufferLock) {
                             // The clip starts at the key frame nearest startUs, which may be
                             // slightly before or after it, so it can be decoded from a sync
                             // frame. If there is no key frame, an empty list is passed to the
                             // muxer.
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
                             int state = CameraApp.sInstance.mDesktopMode ?
                                     OrientationEvent.mCurrentOrientation : component.mOrientation;
                             muxer.encodeData(videoBufferCopy, component.mVideoFormat, state,
                                     jobId, endUs);
                             // The muxer is registered while mBufferLock is still held, so
                             // handleOutput sees it in mMuxerMap before adding any later chunks
                             // and none are missed.
                             component.mMuxerMap.put(jobId, muxer);
                         }
                         component.runOnExecutor(muxer);
                    }
                }
                return;
            }
            // Kind 1 reuses the fields as a media3 load event: jobId becomes the event id, startUs
            // the playback position, and endUs the load time.
            default: {
                BandwidthMeter.EventListener.EventDispatcher.HandlerAndListener dispatcher =
                        (BandwidthMeter.EventListener.EventDispatcher.HandlerAndListener) target;
                int id = jobId;
                long playbackPositionMs = startUs;
                long loadTimeMs = endUs;
                DefaultAnalyticsCollector collector = (DefaultAnalyticsCollector) dispatcher.listener;
                DefaultAnalyticsCollector.MediaPeriodQueueTracker tracker =
                        collector.mediaPeriodQueueTracker;
                MediaSource.MediaPeriodId mediaPeriodId;
                if (tracker.mediaPeriodQueue.isEmpty()) {
                    mediaPeriodId = null;
                } else {
                    ImmutableList mediaPeriodQueue = tracker.mediaPeriodQueue;
                    Object last;
                    if (mediaPeriodQueue instanceof List) {
                        if (mediaPeriodQueue.isEmpty()) {
                            throw new NoSuchElementException();
                        }
                        last = mediaPeriodQueue.get(mediaPeriodQueue.size() - 1);
                    } else {
                        Iterator iterator = mediaPeriodQueue.iterator();
                        do {
                            last = iterator.next();
                        } while (iterator.hasNext());
                    }
                    mediaPeriodId = (MediaSource.MediaPeriodId) last;
                }
                AnalyticsListener.EventTime eventTime = collector.generateEventTime(mediaPeriodId);
                collector.sendEvent(eventTime, 1006, new DefaultAnalyticsCollector$$ExternalSyntheticLambda15(
                        eventTime, id, playbackPositionMs, loadTimeMs));
                return;
            }
        }
    }
}
