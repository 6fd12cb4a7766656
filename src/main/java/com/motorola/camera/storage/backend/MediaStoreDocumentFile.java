/*
 * Supplies the MediaStore column values for document rows that MediaStoreFile uses when it
 * inserts, renames and finishes an entry, while the base class runs that sequence.
 */
package com.motorola.camera.storage.backend;

import android.content.ContentValues;

import com.motorola.camera.storage.MediaFilePath;
import com.motorola.camera.storage.MediaType;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class MediaStoreDocumentFile extends MediaStoreFile {
    public MediaStoreDocumentFile(MediaFilePath mediaFilePath) {
        super(mediaFilePath);
        Reflection.getOrCreateKotlinClass(MediaStoreDocumentFile.class).getSimpleName();
    }

    @Override // com.motorola.camera.storage.backend.MediaStoreFile
    public final ContentValues getInsertContentValues(MediaType mediaType, MediaFilePath mediaFilePath) {
        Intrinsics.checkNotNullParameter(mediaFilePath, "filePath");
        ContentValues contentValues = new ContentValues();
        contentValues.put("mime_type", mediaType.mimeType);
        contentValues.put("relative_path", mediaFilePath.getRelativePath());
        contentValues.put("_display_name", mediaFilePath.getFileName());
        // Every row inserted through this class gets media_type 6, whatever MediaType is passed
        // in.
        contentValues.put("media_type", 6);
        // One timestamp is used for both datetaken (milliseconds) and date_modified (seconds), so a
        // new entry starts with both at the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        contentValues.put("datetaken", Long.valueOf(currentTimeMillis));
        // Example: 1700000000123 ms gives datetaken 1700000000123 and date_modified 1700000000
        // after integer division.
        contentValues.put("date_modified", Long.valueOf(currentTimeMillis / 1000));
        return contentValues;
    }

    @Override // com.motorola.camera.storage.backend.MediaStoreFile
    public final ContentValues getRenameContentValues(String newName) {
        Intrinsics.checkNotNullParameter(newName, "newName");
        ContentValues contentValues = new ContentValues();
        // A rename changes only the display name. The MIME type and relative path keep their
        // inserted values.
        contentValues.put("_display_name", newName);
        return contentValues;
    }

    @Override // com.motorola.camera.storage.backend.MediaStoreFile
    public final ContentValues getFinishContentValues(MediaType mediaType, MediaFilePath mediaFilePath) {
        Intrinsics.checkNotNullParameter(mediaFilePath, "filePath");
        ContentValues contentValues = new ContentValues();
        // Sends the current file name again at finish, since setMediaFilePath may have replaced
        // the path after insert. relative_path is not sent again.
        contentValues.put("mime_type", mediaType.mimeType);
        contentValues.put("_display_name", mediaFilePath.getFileName());
        return contentValues;
    }
}
