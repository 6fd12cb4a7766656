/*
 * Carries one save outcome for one piece of camera data and, when run, hands it to every listener
 * in the save service's shared list, with the outcome code picking the callback. Listeners of the
 * service's own SaveListener type also receive the saved file as a shared media file. A completed
 * save to an ExternalUriMediaFile is further reported by its uri through onReviewSaveComplete. All
 * fields are final, so a posted task cannot change before it runs.
 */
package com.motorola.camera.saving;

import com.motorola.camera.CameraData;
import com.motorola.camera.storage.MediaFile;
import com.motorola.camera.storage.backend.ExternalUriMediaFile;

/**
 * Tells every save listener about one piece of camera data. Posted to the main thread by the save
 * service, so listeners are always called there.
 */
public final class SaveImageTask implements Runnable {
    // What the listeners are told: 0 saved, 1 still processing, anything else failed
    public final int mType;
    public final CameraData mCameraData;
    // The saved file, when known
    public final MediaFile mMediaFile;

    public SaveImageTask(CameraData cameraData, int type) {
        // With no file, a completed save passes a null file to the service's listeners and reports
        // no review uri, since null is never an ExternalUriMediaFile.
        this(cameraData, type, null);
    }

    public SaveImageTask(CameraData cameraData, int type, MediaFile mediaFile) {
        mCameraData = cameraData;
        mType = type;
        mMediaFile = mediaFile;
    }

    @Override
    public final void run() {
        // The listener list is read when the task runs, not when it is built, so only listeners
        // present at run time are called.
        for (SaveListener listener : SaveImageService.LazyLoader.INSTANCE.mSaveListeners) {
            switch (mType) {
                case 0:
                    // asSharedMediaFile is called again for each such listener in the loop.
                    if (listener instanceof SaveImageService.SaveListener) {
                        ((SaveImageService.SaveListener) listener).onSaveComplete(mCameraData,
                                mMediaFile != null ? mMediaFile.asSharedMediaFile() : null);
                    } else {
                        listener.onSaveComplete(mCameraData);
                    }
                    // A save to a calling app's output uri is the save its review waits for
                    if (mMediaFile instanceof ExternalUriMediaFile) {
                        listener.onReviewSaveComplete(mMediaFile.getFileUri());
                    }
                    break;
                case 1:
                    listener.onSaveProcessing(mCameraData);
                    break;
                default:
                    listener.onSaveError(mCameraData);
                    break;
            }
        }
    }
}
