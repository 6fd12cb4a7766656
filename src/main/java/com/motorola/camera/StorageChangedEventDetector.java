/*
 * Compares the current media volume set with the one seen on the previous call. It dispatches a
 * STORAGE_CHANGED trigger to the controller for each removed volume, flagged unmounted, and for
 * each added volume, flagged mounted. pastMediaVolumes is the only state kept between calls, so
 * processMediaVolumes must run on every volume change for the comparison to hold.
 */
package com.motorola.camera;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.MediaVolume;
import com.motorola.camera.storage.MediaVolumesChangedListener;
import com.motorola.camera.storage.MediaVolumesHolder;
import com.motorola.camera.storage.StorageUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.EmptySet;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Tracks storage location changes, generates events triggering state machine transitions.
 */
public final class StorageChangedEventDetector {

    /**
     * Starts empty, so the first call reports every current volume as added.
     */
    public Set pastMediaVolumes = EmptySet.INSTANCE;
    public final MediaVolumesChangedListener onMediaVolumesChangedListener =
            new MediaVolumesChangedListener(this);

    public final EventListener mEventListener;

    public StorageChangedEventDetector(Controller eventListener) {
        mEventListener = eventListener;
    }


    public final void processMediaVolumes() {
        Set mediaVolumes = MediaVolumesHolder.mediaVolumes;
        Intrinsics.checkNotNullExpressionValue(mediaVolumes, "mediaVolumes");
        Iterator iterator;
        // Removals are dispatched before additions, so a swap of volumes sends the removal event
        // first.
        for (Object removedVolume : SetsKt.minus(this.pastMediaVolumes, (Iterable) mediaVolumes))
            this.sendStorageChangedEvent(
                    (MediaVolume) removedVolume, false);

        iterator = SetsKt.minus(mediaVolumes, (Iterable) this.pastMediaVolumes).iterator();

        while(iterator.hasNext()) {
            Object addedVolume = iterator.next();
            this.sendStorageChangedEvent(
                    (MediaVolume) addedVolume, true);
        }

        // Stored only after both passes, so events are computed against the old snapshot and the
        // next call compares against this one.
        this.pastMediaVolumes = mediaVolumes;
    }

    public final void sendStorageChangedEvent(final MediaVolume mediaVolume,
                                              final boolean isSdCardMounted) {
        // PREVIOUS_VALUE holds the storage setting before the change; LOCATION is 1 for the
        // primary volume and 2 for any other.
        final Bundle data = new Bundle(3);
        data.putInt("PREVIOUS_VALUE",
                (Integer) SettingsManager.get(SettingsManager.STORAGE).mValue);
        File[] tempFilesList = StorageUtils.tempFilesList;
        Intrinsics.checkNotNullParameter(mediaVolume, "mediaVolume");
        data.putInt("LOCATION", mediaVolume.isPrimary() ? 1 : 2);
        data.putBoolean("SDCARD_MOUNTED", isSdCardMounted);
        data.putParcelable("MEDIA_VOLUME", mediaVolume);
        final Trigger trigger = new Trigger(Trigger.Event.STORAGE_CHANGED, data, false);
        this.mEventListener.dispatchEvent(trigger);
    }
}
