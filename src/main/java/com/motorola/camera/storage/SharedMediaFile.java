package com.motorola.camera.storage;

/**
 * Media file type meant for files in shared storage.
 */
public interface SharedMediaFile extends MediaFile {
    /**
     * Path of this file in shared storage.
     */
    MediaFilePath getMediaFilePath();

    /**
     * Moves this file's path, for example to a new file name before the file is created.
     */
    void setMediaFilePath(MediaFilePath mediaFilePath);
}
