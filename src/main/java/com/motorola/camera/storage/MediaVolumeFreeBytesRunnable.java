/*
 * Id 0 measures one volume through MediaVolumesHolder.updateFreeBytes. Any other id walks
 * freeBytesUpdatedListeners and posts each listener's work for that volume to the handler of the
 * listener's recorder state machine. The set cannot change during the loop as long as its adds and
 * removes also run on the worker thread.
 */
package com.motorola.camera.storage;

import android.util.ArraySet;

import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.jms.BgJobRunnable;
import com.motorola.camera.shared.MotSysTrace;
import com.motorola.camera.shared.Util;

import java.util.List;

/**
 * Worker task tied to one volume: measure its free space, or tell listeners it was measured.
 */
public final class MediaVolumeFreeBytesRunnable implements Runnable {
    public final int $r8$classId;
    public final MediaVolume $mediaVolume$inlined;

    public MediaVolumeFreeBytesRunnable(MediaVolume mediaVolume, int classId) {
        this.$r8$classId = classId;
        this.$mediaVolume$inlined = mediaVolume;
    }

    @Override
    // java.lang.Runnable
    public final void run() {
        MediaVolume mediaVolume = this.$mediaVolume$inlined;
        switch (this.$r8$classId) {
            // 0 measures the volume; any other value notifies free-space listeners.
            case 0:
                // Measures only the one volume this task was built with.
                MediaVolumesHolder.updateFreeBytes(mediaVolume);
                return;
            default:
                // The listener set is cast to ArraySet for iteration; an empty set posts nothing.
                for (VideoStates.StartRecorderRunnable.MaxFileSizeApproachingRunnable listener : (ArraySet<VideoStates.StartRecorderRunnable.MaxFileSizeApproachingRunnable>) MediaVolumesHolder.freeBytesUpdatedListeners) {
                    MotSysTrace.begin(listener + ".onFreeBytesUpdated(" + mediaVolume + ")");
                    try {
                        // Each listener is handed the volume on its own state machine handler, so
                        // its work runs off the worker thread.
                        listener.recorder.mFsmContext.mHandler.post(new BgJobRunnable(6, listener, mediaVolume));
                    } finally {
                        List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
                    }
                }
                return;
        }
    }
}
