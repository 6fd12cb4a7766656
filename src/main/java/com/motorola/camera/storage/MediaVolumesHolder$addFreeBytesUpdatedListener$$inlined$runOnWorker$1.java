package com.motorola.camera.storage;

import com.motorola.camera.fsm.camera.states.modes.VideoStates;

/**
 * Worker task that changes the free-space listener set, so that set is only touched on the worker
 * thread.
 */
public final class MediaVolumesHolder$addFreeBytesUpdatedListener$$inlined$runOnWorker$1 implements Runnable {
    public final int $r8$classId;
    public final VideoStates.StartRecorderRunnable.MaxFileSizeApproachingRunnable $listener$inlined;

    public MediaVolumesHolder$addFreeBytesUpdatedListener$$inlined$runOnWorker$1(VideoStates.StartRecorderRunnable.MaxFileSizeApproachingRunnable videoStates$StartRecorderRunnable$MaxFileSizeApproachingRunnable, int i) {
        this.$r8$classId = i;
        this.$listener$inlined = videoStates$StartRecorderRunnable$MaxFileSizeApproachingRunnable;
    }

    @Override
    // java.lang.Runnable
    public final void run() {
        // 0 adds the listener; any other value removes it.
        int i = this.$r8$classId;
        VideoStates.StartRecorderRunnable.MaxFileSizeApproachingRunnable videoStates$StartRecorderRunnable$MaxFileSizeApproachingRunnable = this.$listener$inlined;
        switch (i) {
            case 0:
                MediaVolumesHolder.freeBytesUpdatedListeners.add(videoStates$StartRecorderRunnable$MaxFileSizeApproachingRunnable);
                return;
            default:
                MediaVolumesHolder.freeBytesUpdatedListeners.remove(videoStates$StartRecorderRunnable$MaxFileSizeApproachingRunnable);
                return;
        }
    }
}
