/*
 * Decides whether a capture of the given shot type may go ahead and answers with one trigger to
 * the camera state machine. Photo booth captures that are not yet finished return without sending
 * any trigger. A full motion-capture queue is refused. Otherwise free bytes are checked against
 * the shot type's needs and, for background-service scenes, against an estimate of the frames they
 * buffer. A shortage raises a storage-full popup through handleStorageFull before
 * MEMORY_NOT_AVAILABLE is sent, but only once the cached free-byte values have been refreshed.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import static com.motorola.camera.fsm.camera.Trigger.Event.CURRENT_MEMORY_NOT_AVAILABLE;
import static com.motorola.camera.fsm.camera.Trigger.Event.MEMORY_AVAILABLE;
import static com.motorola.camera.fsm.camera.Trigger.Event.MEMORY_NOT_AVAILABLE;

import android.util.Log;
import android.util.Size;

import com.motorola.camera.storage.StorageFallbackHolder;

import com.motorola.camera.Notifier;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.MediaVolume;
import com.motorola.camera.storage.MediaVolumesHolder;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.ui.widgets.AlertPopup;
import com.motorola.camera.ui.widgets.AlertPopup.AlertPopupData;

/**
 * Waits for memory avail
 */
public final class WaitForMemoryRunnable
        extends CameraRunnable {
    private static final String TAG = "WaitForMemoryRunnable";

    /**
     * Selects the free-byte threshold passed to StorageUtils, and in the switch it selects which
     * trigger an available result maps to.
     */
    public final ShotType mShotType;

    public WaitForMemoryRunnable(ShotType shotType) {
        mShotType = shotType;
    }

    @Override
    public void run(StateKey from, FsmContext fsmContext, Object extra) {
        super.run(from, fsmContext, extra);

        final Trigger trigger;

        // Photo booth captures whose stored count is below 4 leave run without any trigger. For
        // example, counts 0 to 3 return here and 4 goes on to the checks; a missing count reads as
        // 0.
        final boolean photoBoothAvailable = SettingsHelper.isPhotoBoothMode() && fsmContext
                .getBundle(FsmContext.BundleType.SINGLE_SHOT)
                .getInt("IS_PHOTO_BOOTH_CAPTURE_TIMES", 0) < 4;

        if (photoBoothAvailable) {
            return;
        }
        if (SettingsHelper.isMcfSupportedByCurrentMode()
            && !SettingsHelper.isPhotoBoothMode()
            && Mcf.isStarted()) {
            final boolean canDoNextMotionCapture;
            synchronized (ImageCaptureManager.class) {
                canDoNextMotionCapture = ImageCaptureManager.canDoNextCapture(fsmContext, false);
            }
            if (!canDoNextMotionCapture) {
                Log.d(TAG, "Cannot do next capture, queue is full, aborting");
                trigger = new Trigger(MEMORY_NOT_AVAILABLE);
                fsmContext.sendTrigger(trigger);
                return;
            }
        }
        // Filled in by the free-bytes check. Its root flag later turns an available result for
        // video shots into CURRENT_MEMORY_NOT_AVAILABLE.
        final StorageFallbackHolder isRootAwareOfStorageState = new StorageFallbackHolder();
        final boolean memoryAvailable =
                StorageUtils.isFreeBytesSufficientWithFallback(mShotType, isRootAwareOfStorageState);

        boolean memoryAvailableForMcf = true;
        // Background-service scenes buffer several full frames, so their need is estimated apart
        // from the shot type check and compared against the primary volume.
        if (SettingsHelper.isMcfSupportedByCurrentMode() && Mcf.isStarted()) {
            Mcf.SceneMode currentScene = SceneModeManager.getCurrentScene();
            if (currentScene.isBgService()) {
                Size previewSize = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
                int previewFrameSize =
                        previewSize.getWidth() * previewSize.getHeight();
                // Bytes per frame from the picture size setting are 2 per pixel for raw super
                // night and 1.5 otherwise. For example, 4000x3000 gives 18,000,000 bytes.
                if (currentScene.isRawSuperNight()) {
                    previewFrameSize *= 2;
                } else {
                    previewFrameSize = previewFrameSize * 3 / 2;
                }
                // The long cast keeps the product out of int range limits. For example, 18,000,000
                // bytes times 200 frames is 3,600,000,000, which an int cannot hold. The shot
                // type's minimum free bytes are added on top.
                long requiredMemory = ((long) previewFrameSize * currentScene
                        .maxNumberOfRequiredFrames()) + mShotType.getMinimumFreeBytes();

                long availableBytesInBytes = MediaVolumesHolder
                        .getFreeBytes(StorageUtils.getPrimaryMediaVolume());
                if (availableBytesInBytes < requiredMemory) {
                    memoryAvailableForMcf = false;
                }
            }
        }
        boolean isFreeBytesUpdated = MediaVolumesHolder.isFreeBytesUpdated;

        // =======================================
        // Determine if memory is available
        // =======================================
        // if memory is available and bgservice is free
        if (memoryAvailable && memoryAvailableForMcf) {
            // ---------------------------------------
            // If memory is available do necessary side effects and return
            // ---------------------------------------
            final boolean isRoot = isRootAwareOfStorageState.root;
            switch (mShotType) {
                case SINGLE:
                case MULTI:
                case VIDEO_SNAPSHOT:
                case SINGLE_RAW:
                    // Still-image shots also need room in the save queue, and the queue-full flag
                    // is cleared only when there is room.
                    if (ImageCaptureManager.canSaveSingleShot(null)) {
                        ImageCaptureManager.LazyLoader.INSTANCE.mIsSaveQueueFull = false;

                        trigger = new Trigger(MEMORY_AVAILABLE);
                    } else {
                        trigger = new Trigger(MEMORY_NOT_AVAILABLE);
                    }
                    break;
                case PANORAMA:
                case CINEMA_GRAPH:
                    trigger = new Trigger(MEMORY_AVAILABLE);
                    break;
                case VIDEO:
                case VIDEO_SLOW_MOTION:
                case VIDEO_ULTRA_HD:
                    // Video shots with enough storage still get CURRENT_MEMORY_NOT_AVAILABLE when
                    // the free-bytes check set the root flag.
                    if (isRoot) {
                        trigger = new Trigger(CURRENT_MEMORY_NOT_AVAILABLE);
                    } else {
                        trigger = new Trigger(MEMORY_AVAILABLE);
                    }
                    break;
                // Any other shot type is refused even when storage suffices.
                default:
                    trigger = new Trigger(MEMORY_NOT_AVAILABLE);
            }
        // if memory is not available and cached values are updated
        } else if (isFreeBytesUpdated) {
            // A shortage found only by the scene estimate reports volume 1, the primary volume
            // that estimate measured. Otherwise the current volume is reported.
            if (!memoryAvailableForMcf) {
                handleStorageFull(1);
            } else {
                handleStorageFull();
            }
            trigger = new Trigger(MEMORY_NOT_AVAILABLE);
        // if cached free-bytes values are not updated yet
        } else {
            // Until the cached free-byte values are refreshed, a shortage is not acted on and the
            // capture is allowed.
            trigger = new Trigger(MEMORY_AVAILABLE);
        }
        fsmContext.sendTrigger(trigger);
    }

    /**
     * Posts the storage-full system popup for the given volume type, which may be null. Its
     * negative callback is empty.
     */
    public static void handleStorageFull(Integer mediaVolume) {
        AlertPopupData data = new AlertPopup.StorageFullPopupData(mediaVolume);
        data.negativeCallback = popup -> {
        };
        data.negativeButtonText = android.R.string.no;
        Notifier.sNotifier.notify(Notifier.TYPE.SYSTEM_POPUP, data);
    }

    /**
     * Passes null when there is no current media volume.
     */
    public static void handleStorageFull() {
        final MediaVolume mediaVolume = StorageUtils.getCurrentMediaVolume();
        Integer type = null;
        if (mediaVolume != null) {
            // 1 for the primary volume, 2 otherwise
            type = mediaVolume.isPrimary() ? 1 : 2;
        }
        handleStorageFull(type);
    }
}
