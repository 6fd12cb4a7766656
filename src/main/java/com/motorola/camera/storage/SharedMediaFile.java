package com.motorola.camera.storage;

/**
 * Media file type meant for files in shared storage.
 */
public interface SharedMediaFile extends MediaFile {
}
