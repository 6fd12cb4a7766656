/*
 * Posted with a MaxFileSizeApproachingRunnable and an id, to add that listener to or remove it
 * from MediaVolumesHolder.freeBytesUpdatedListeners. MediaVolumeFreeBytesRunnable walks that set
 * to deliver free-space updates.
 */
package com.motorola.camera.storage;

import com.motorola.camera.fsm.camera.states.modes.VideoStates;

/**
 * Worker task that changes the free-space listener set, so that set is only touched on the worker
 * thread.
 */
public final class FreeBytesListenerWorkerRunnable implements Runnable {
    public final int $r8$classId;
    public final VideoStates.StartRecorderRunnable.MaxFileSizeApproachingRunnable $listener$inlined;

    public FreeBytesListenerWorkerRunnable(VideoStates.StartRecorderRunnable.MaxFileSizeApproachingRunnable listener, int classId) {
        this.$r8$classId = classId;
        this.$listener$inlined = listener;
    }

    @Override
    // java.lang.Runnable
    public final void run() {
        // 0 adds the listener; any other value removes it.
        VideoStates.StartRecorderRunnable.MaxFileSizeApproachingRunnable listener = this.$listener$inlined;
        switch (this.$r8$classId) {
            case 0:
                // The listeners live in a set, so adding one twice keeps a single entry, and
                // removing one that is absent does nothing.
                MediaVolumesHolder.freeBytesUpdatedListeners.add(listener);
                return;
            default:
                MediaVolumesHolder.freeBytesUpdatedListeners.remove(listener);
                return;
        }
    }
}
