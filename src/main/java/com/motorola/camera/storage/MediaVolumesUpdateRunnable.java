/*
 * Each id runs one job on MediaVolumesHolder's shared state on the worker thread. Ids 0 and 2
 * rebuild mediaVolumes, 1 calls every volume-change listener, 3 empties the snapshot, and any
 * other id measures free space for each volume in it. Jobs run one after another in posting order,
 * so a clear posted after a refresh wins, and a re-measure posted after a clear measures nothing.
 */
package com.motorola.camera.storage;

import android.util.ArraySet;

import com.motorola.camera.shared.MotSysTrace;
import com.motorola.camera.shared.Util;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

/**
 * Worker task whose id picks the job: refresh, notify, clear or re-measure.
 */
public final class MediaVolumesUpdateRunnable implements Runnable {
    public final int $r8$classId;

    public MediaVolumesUpdateRunnable(int classId) {
        this.$r8$classId = classId;
    }

    @Override
    // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            // Ids 0 and 2 both rebuild the volume set.
            case 0:
                MediaVolumesHolder.refreshMediaVolumes(MediaVolumesHolder.INSTANCE);
                return;
            case 1:
                // Listeners are called directly on the worker thread, so a slow listener delays
                // later worker tasks.
                for (OnMediaVolumesChangedListener onMediaVolumesChangedListener : (ArraySet<OnMediaVolumesChangedListener>) MediaVolumesHolder.mediaVolumesChangedListeners) {
                    MotSysTrace.begin(onMediaVolumesChangedListener + ".onMediaVolumesChanged");
                    try {
                        // Listeners run one after another in ArraySet order; if one throws, the
                        // loop ends and the listeners after it are not called.
                        onMediaVolumesChangedListener.onMediaVolumesChanged();
                    } finally {
                        List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
                    }
                }
                return;
            case 2:
                MediaVolumesHolder.refreshMediaVolumes(MediaVolumesHolder.INSTANCE);
                return;
            case 3:
                // Clearing here rather than on the caller's thread keeps writes in order with
                // pending refreshes.
                MediaVolumesHolder.mediaVolumes = Collections.emptySet();
                return;
            // Any other id re-measures every volume in the current snapshot.
            default:
                // The snapshot is read when the task runs, not when it was posted; after id 3 it
                // is empty and no volume is measured.
                Set<MediaVolume> set = MediaVolumesHolder.mediaVolumes;
                Intrinsics.checkNotNullExpressionValue(set, "mediaVolumes");
                for (MediaVolume mediaVolume : set) {
                    Intrinsics.checkNotNullExpressionValue(mediaVolume, "mediaVolume");
                    MediaVolumesHolder.updateFreeBytes(mediaVolume);
                }
                return;
        }
    }
}
