/*
 * Posted with a listener and an id, to add that listener to or drop it from
 * MediaVolumesHolder.mediaVolumesChangedListeners. MediaVolumesUpdateRunnable id 1 calls that set
 * on each change.
 */
package com.motorola.camera.storage;

/**
 * Worker task that changes the volume-change listener set, keeping that set confined to the worker
 * thread.
 */
public final class MediaVolumesHolderWorkerRunnable implements Runnable {
    public final int $r8$classId;
    public final OnMediaVolumesChangedListener $listener$inlined;

    public MediaVolumesHolderWorkerRunnable(OnMediaVolumesChangedListener onMediaVolumesChangedListener, int classId) {
        this.$r8$classId = classId;
        this.$listener$inlined = onMediaVolumesChangedListener;
    }

    @Override
    // java.lang.Runnable
    public final void run() {
        // 0 adds the listener; any other value removes it.
        OnMediaVolumesChangedListener onMediaVolumesChangedListener = this.$listener$inlined;
        switch (this.$r8$classId) {
            case 0:
                // Adding a listener that is already present keeps one entry, so it is still called
                // once per change; removing an absent listener does nothing.
                MediaVolumesHolder.mediaVolumesChangedListeners.add(onMediaVolumesChangedListener);
                return;
            default:
                MediaVolumesHolder.mediaVolumesChangedListeners.remove(onMediaVolumesChangedListener);
                return;
        }
    }
}
