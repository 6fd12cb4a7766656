/*
 * Builds the MediaStore column values for the three stages of a media entry. The insert values
 * carry the MIME type, relative path, display name and capture times. The finish values repeat the
 * MIME type and display name, and add the orientation only once one has been set. A rename changes
 * the display name alone, so the path and MIME type stay as they are.
 */
package com.motorola.camera.storage.backend;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.motorola.camera.storage.MediaFilePath;
import com.motorola.camera.storage.MediaType;

import kotlin.jvm.internal.Reflection;

public final class MediaStoreMediaFile extends MediaStoreFile {
    /**
     * Orientation stored with the media.
     * The default value is -1 (undefined).
     */
    public int mediaOrientation = -1;

    public MediaStoreMediaFile(MediaFilePath mediaFilePath) {
        super(mediaFilePath);
        Reflection.getOrCreateKotlinClass(MediaStoreFile.class).getSimpleName();
    }

    @Override
    public ContentValues getFinishContentValues(MediaType mediaType, MediaFilePath filePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, mediaType.mimeType);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filePath.getFileName());
        // -1 means no orientation was set, so the column is left out rather than written as -1.
        // For example, mediaOrientation 90 puts ORIENTATION 90.
        if (mediaOrientation != -1) {
            values.put(MediaStore.Images.Media.ORIENTATION, mediaOrientation);
        }
        return values;
    }

    @Override
    public ContentValues getInsertContentValues(MediaType mediaType, MediaFilePath filePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, mediaType.mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, filePath.getRelativePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filePath.getFileName());
        // One timestamp is read once so DATE_TAKEN (milliseconds) and DATE_MODIFIED (seconds)
        // hold the same instant.
        long start = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.DATE_TAKEN, start);
        // Integer division drops the milliseconds: start 12345 gives DATE_MODIFIED 12.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, start / 1000);
        return values;
    }

    @Override
    public ContentValues getRenameContentValues(String newName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
        return values;
    }
}
