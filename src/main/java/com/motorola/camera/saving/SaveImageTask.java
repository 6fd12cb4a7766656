package com.motorola.camera.saving;

import com.motorola.camera.CameraData;

/**
 * Tells every save listener about one piece of camera data. Posted to the main thread by the save
 * service, so listeners are always called there.
 */
public final class SaveImageTask implements Runnable {
    // What the listeners are told: 0 saved, 1 still processing, anything else failed
    public final int mType;
    public final CameraData mCameraData;

    public SaveImageTask(CameraData cameraData, int type) {
        mCameraData = cameraData;
        mType = type;
    }

    @Override
    public final void run() {
        for (SaveListener listener : SaveImageService.LazyLoader.INSTANCE.mSaveListeners) {
            switch (mType) {
                case 0:
                    listener.onSaveComplete(mCameraData);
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
