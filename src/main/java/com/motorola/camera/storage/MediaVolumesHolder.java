/*
 * Keeps one shared, static record of the mounted storage volumes the camera can save to and of
 * each volume's free space. Clients register by an identity key: the first registration hooks up a
 * media broadcast receiver and posts an update, and the last unregistration removes it.
 * refreshMediaVolumes rebuilds the volume set from StorageManager, drops free-space entries for
 * volumes that vanished and posts follow-up work. updateFreeBytes measures one volume and stores
 * the result in freeBytesMap. Work and listener additions are posted to one worker thread, so they
 * run one at a time in posting order.
 */
package com.motorola.camera.storage;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.ArrayMap;
import android.util.ArraySet;

import com.motorola.camera.CameraApp;
import com.motorola.camera.SharedBroadcastReceiver;
import com.motorola.camera.shared.ReceiverUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MediaVolumesHolder {
    /**
     * Cleared when the volume set changes and set after any single volume's free space is stored;
     * it does not record which volume was measured.
     */
    public static volatile boolean isFreeBytesUpdated;
    public static final MediaVolumesHolder INSTANCE;
    /**
     * Keys from getClientKey; changed only inside the synchronized registerClient and
     * unregisterClient.
     */
    public static final ArraySet clients;
    /**
     * Replaced as a whole by a new unmodifiable set, never changed in place, so a reader on
     * another thread sees either the old set or the new one.
     */
    public static volatile Set<MediaVolume> mediaVolumes;
    /**
     * Wrapped with synchronizedMap so puts, removes and getOrDefault calls from different threads
     * do not interleave inside the map.
     */
    public static final Map freeBytesMap;
    public static final ArraySet mediaVolumesChangedListeners;
    public static final ArraySet freeBytesUpdatedListeners;
    public static final Handler workerHandler;
    public static final SharedBroadcastReceiver mediaBroadcastReceiver;

    static {
        MediaVolumesHolder mediaVolumesHolder = new MediaVolumesHolder();
        INSTANCE = mediaVolumesHolder;
        clients = new ArraySet();
        mediaVolumes = Collections.unmodifiableSet(Collections.emptySet());
        freeBytesMap = Collections.synchronizedMap(new ArrayMap());
        mediaVolumesChangedListeners = new ArraySet();
        freeBytesUpdatedListeners = new ArraySet();
        // The shown code never quits this thread, so it serves every posted task for the life of
        // the process.
        HandlerThread handlerThread = new HandlerThread("MediaVolumesHolder");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
        mediaBroadcastReceiver = new SharedBroadcastReceiver();
    }

    /**
     * Keeps each volume that is visible to this user, mounted and named in MediaStore, and posts a
     * free-space task for each one. Only when the result differs from the current set does it
     * clear the flag, drop stale entries, publish the set and post an update. The holder argument
     * is not used.
     */
    public static final void refreshMediaVolumes(MediaVolumesHolder mediaVolumesHolder) {
        Context context = CameraApp.sInstance;
        // Read once, so every volume in the loop is filtered the same way.
        boolean isSystemUser = context.getSystemService(UserManager.class).isSystemUser();
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        ArraySet arraySet = new ArraySet();
        for (StorageVolume storageVolume : storageManager.getStorageVolumes()) {
            // Other users only get the primary volume
            if (!isSystemUser && !storageVolume.isPrimary()) {
                continue;
            }
            MediaVolume mediaVolume = null;
            if (Intrinsics.areEqual(storageVolume.getState(), "mounted")) {
                String uuid = storageVolume.getUuid();
                // getUuid can return null; the string of StorageManager.UUID_DEFAULT is used
                // instead, so a MediaVolume never has a null key.
                if (uuid == null) {
                    uuid = StorageManager.UUID_DEFAULT.toString();
                }
                String mediaStoreVolumeName = storageVolume.getMediaStoreVolumeName();
                // A mounted volume without a MediaStore volume name is left out of the set.
                if (mediaStoreVolumeName != null) {
                    mediaVolume = new MediaVolume(storageVolume.isPrimary(), uuid, mediaStoreVolumeName);
                }
            }
            if (mediaVolume == null) {
                continue;
            }
            arraySet.add(mediaVolume);
            // Posted for every kept volume on each call, whether or not the set turns out to
            // change.
            workerHandler.post(new MediaVolumeFreeBytesRunnable(mediaVolume, 0));
        }
        // Compared with equals, so finding the same volumes again leaves the flag, the map and the
        // published set untouched.
        if (!Intrinsics.areEqual(arraySet, mediaVolumes)) {
            isFreeBytesUpdated = false;
            // minus gives the old volumes that are absent from the new set; for example, old {A,
            // B} and new {A} removes only B's entry, and A keeps its measured value.
            for (MediaVolume removedVolume : (Set<MediaVolume>) SetsKt.minus(mediaVolumes, arraySet)) {
                freeBytesMap.remove(removedVolume);
            }
            // Published only after the stale entries are gone.
            mediaVolumes = Collections.unmodifiableSet(arraySet);
            workerHandler.post(new MediaVolumesUpdateRunnable(1));
        }
    }

    /**
     * Same as the static form, for this holder; runs on the worker thread.
     */
    public final void refreshMediaVolumes() {
        refreshMediaVolumes(this);
    }

    /** The listener hears free-space updates; the set is changed on the worker thread. */
    public static final void addFreeBytesUpdatedListener(com.motorola.camera.fsm.camera.states.modes.VideoStates.StartRecorderRunnable.MaxFileSizeApproachingRunnable listener) {
        workerHandler.post(new FreeBytesListenerWorkerRunnable(listener, 0));
    }

    /**
     * Posted like the free-bytes listener, so the listener is added only after work already queued
     * has run.
     */
    public static final void addMediaVolumesChangedListener(OnMediaVolumesChangedListener onMediaVolumesChangedListener) {
        workerHandler.post(new MediaVolumesHolderWorkerRunnable(onMediaVolumesChangedListener, 0));
    }

    /**
     * Two equal but distinct objects give different keys; for example, an instance of class Foo
     * with identity hash 42 gives "Foo@42".
     */
    public static String getClientKey(Object client) {
        return client.getClass().getSimpleName() + "@" + System.identityHashCode(client);
    }

    /**
     * Returns 0 both for a null volume and for a volume with no stored measurement yet.
     */
    public static final long getFreeBytes(MediaVolume mediaVolume) {
        if (mediaVolume == null) {
            return 0;
        }
        Object orDefault = freeBytesMap.getOrDefault(mediaVolume, 0L);
        Intrinsics.checkNotNullExpressionValue(orDefault, "freeBytesMap.getOrDefault(mediaVolume, 0L)");
        return ((Number) orDefault).longValue();
    }

    public static final File getPathFile(MediaVolume mediaVolume) {
        Intrinsics.checkNotNullParameter(mediaVolume, "mediaVolume");
        // The primary volume maps to the external storage directory; any other volume maps to a
        // folder under /storage named by its UUID string.
        File externalStorageDirectory = mediaVolume.isPrimary() ? Environment.getExternalStorageDirectory() : new File("/storage", mediaVolume.getStorageVolumeUuid());
        return externalStorageDirectory;
    }

    /**
     * Only the step from no clients to one registers the receiver and posts an update, so
     * registering the same client twice, or adding a second client, does nothing more. This method
     * shares the class lock with unregisterClient.
     */
    public static final synchronized void registerClient(Object client) {
        Intrinsics.checkNotNullParameter(client, "client");
        String clientKey = getClientKey(client);
        ArraySet arraySet = clients;
        boolean wasEmpty = arraySet.isEmpty();
        boolean added = arraySet.add(clientKey);
        if (wasEmpty && added) {
            registerMediaBroadcastReceiver();
            workerHandler.post(new MediaVolumesUpdateRunnable(0));
        }
    }

    public static void registerMediaBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
        intentFilter.addAction("android.intent.action.MEDIA_CHECKING");
        intentFilter.addAction("android.intent.action.MEDIA_EJECT");
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_NOFS");
        intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
        intentFilter.addAction("android.intent.action.MEDIA_SHARED");
        intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTABLE");
        intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        // Storage broadcasts carry the volume as a file: Uri, and a filter that names no data
        // scheme would not match them.
        intentFilter.addDataScheme("file");
        CameraApp cameraApp = CameraApp.sInstance;
        Intrinsics.checkNotNullExpressionValue(cameraApp, "getInstance()");
        ReceiverUtil.registerReceiver(cameraApp, mediaBroadcastReceiver, intentFilter, false);
    }

    /**
     * Only the step from a non-empty set to an empty one unregisters the receiver and posts an
     * update. Removing an unknown key, or calling this when no client is registered, changes
     * nothing else.
     */
    public static final synchronized void unregisterClient(Object client) {
        Intrinsics.checkNotNullParameter(client, "client");
        String clientKey = getClientKey(client);
        ArraySet arraySet = clients;
        boolean hadClients = true;
        if (arraySet.isEmpty()) {
            hadClients = false;
        }
        arraySet.remove(clientKey);
        if (hadClients && arraySet.isEmpty()) {
            CameraApp cameraApp = CameraApp.sInstance;
            Intrinsics.checkNotNullExpressionValue(cameraApp, "getInstance()");
            ReceiverUtil.unregisterReceiver(cameraApp, mediaBroadcastReceiver);
            workerHandler.post(new MediaVolumesUpdateRunnable(3));
        }
    }

    public static final void updateFreeBytes(MediaVolume mediaVolume) {
        String storageVolumeUuid = mediaVolume.getStorageVolumeUuid();
        UUID uuid;
        try {
            // A string that is not in full UUID form makes fromString throw; uuid then stays null
            // and StorageStatsManager is skipped.
            uuid = UUID.fromString(storageVolumeUuid);
        } catch (IllegalArgumentException unused) {
            uuid = null;
        }
        long freeBytes = 0;
        if (uuid != null) {
            StorageStatsManager systemService = CameraApp.sInstance.getSystemService(StorageStatsManager.class);
            try {
                // An IOException leaves freeBytes at 0, which sends the code to the StatFs path
                // below.
                freeBytes = systemService.getFreeBytes(uuid);
            } catch (IOException unused) {
            }
        }
        // Fall back to the file system when storage stats give nothing
        if (freeBytes == 0) {
            File pathFile = getPathFile(mediaVolume);
            try {
                // If StatFs rejects the path, the value stays 0.
                freeBytes = new StatFs(pathFile.getPath()).getAvailableBytes();
            } catch (IllegalArgumentException unused) {
            }
        }
        Map map = freeBytesMap;
        Intrinsics.checkNotNullExpressionValue(map, "freeBytesMap");
        // A result of 0 is still stored and replaces any older value for the volume.
        map.put(mediaVolume, Long.valueOf(freeBytes));
        // Posted after the put, so when this task runs the map already holds the new value.
        workerHandler.post(new MediaVolumeFreeBytesRunnable(mediaVolume, 1));
        isFreeBytesUpdated = true;
    }

    public static final void updateFreeBytes() {
        // Posts the work and returns at once, without measuring on the caller's thread.
        workerHandler.post(new MediaVolumesUpdateRunnable(4));
    }
}
