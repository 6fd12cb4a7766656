package com.motorola.camera.saving;

import android.net.Uri;

import com.motorola.camera.CameraData;
import com.motorola.camera.storage.MediaFile;

/**
 * Implementers must supply onSaveComplete and onSaveError; every other callback defaults to doing
 * nothing.
 */
public interface SaveListener {
    /**
     * A media file has been saved
     *
     * @param mediaFile The saved media file
     */
    default void onMediaSaveComplete(MediaFile mediaFile) {
    }

    /**
     * The review image has been saved
     *
     * @param uri Uri of the saved media item
     */
    default void onReviewSaveComplete(Uri uri) {
    }

    /**
     * Notify the camera data has been saved
     *
     * @param data The camera data
     */
    void onSaveComplete(CameraData data);

    /**
     * Notify the camera data is being processed in the save pipeline
     *
     * @param data The camera data
     */
    default void onSaveProcessing(CameraData data) {
    }

    /**
     * Notify the save has encountered error
     *
     * @param data The camera data
     */
    void onSaveError(CameraData data);
}
