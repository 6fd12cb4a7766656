/*
 * Maps a FileData object onto the 16 placeholders of an UPDATE OR ABORT on fileData_table, for the
 * update adapter that FileDataDao_Impl.update acquires, binds and executes. Placeholders 1 to 15
 * set every column, with the same null handling and dims flattening as the insertion adapter, and
 * placeholder 16 picks the row by id. The same id value is both set and matched, so the row keeps
 * its id, and a FileData whose id matches no row changes nothing.
 */
package com.motorola.camera.background.provider.filedatacontract;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class FileDataUpdateAdapter extends EntityDeletionOrUpdateAdapter<FileData> {
    public final String createQuery() {
        return "UPDATE OR ABORT `fileData_table` SET `id` = ?,`tag` = ?,`file_name` = ?,`uri` = ?,`ts` = ?,`MIME_type` = ?,`format` = ?,`time_out` = ?,`ref_count` = ?,`compression_type` = ?,`encryption_type` = ?,`mSize` = ?,`width` = ?,`height` = ?,`stride` = ? WHERE `id` = ?";
    }

    public FileDataUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    /**
     * The SET list mirrors the insert column order, so a schema change must update both adapters
     * and both query strings together.
     */
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, FileData fileData) {
        supportSQLiteStatement.bindLong(1, fileData.id);
        if (fileData.tag == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindLong(2, fileData.tag.longValue());
        }
        if (fileData.fileName == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, fileData.fileName);
        }
        if (fileData.uri == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, fileData.uri);
        }
        if (fileData.ts == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindLong(5, fileData.ts.longValue());
        }
        if (fileData.MIMEType == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, fileData.MIMEType);
        }
        if (fileData.format == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, fileData.format);
        }
        if (fileData.expirationTime == null) {
            supportSQLiteStatement.bindNull(8);
        } else {
            // The time_out column takes expirationTime; the column name and the field name differ.
            supportSQLiteStatement.bindLong(8, fileData.expirationTime.longValue());
        }
        if (fileData.refCount == null) {
            supportSQLiteStatement.bindNull(9);
        } else {
            supportSQLiteStatement.bindLong(9, fileData.refCount.intValue());
        }
        if (fileData.compressionType == null) {
            supportSQLiteStatement.bindNull(10);
        } else {
            supportSQLiteStatement.bindString(10, fileData.compressionType);
        }
        if (fileData.encryptionType == null) {
            supportSQLiteStatement.bindNull(11);
        } else {
            supportSQLiteStatement.bindString(11, fileData.encryptionType);
        }
        if (fileData.mSize == null) {
            supportSQLiteStatement.bindNull(12);
        } else {
            supportSQLiteStatement.bindLong(12, fileData.mSize.intValue());
        }
        // A null dims clears width, height and stride in the stored row rather than leaving their
        // old values.
        DimProp dimProp = fileData.dims;
        if (dimProp != null) {
            if (dimProp.width == null) {
                supportSQLiteStatement.bindNull(13);
            } else {
                supportSQLiteStatement.bindLong(13, dimProp.width.intValue());
            }
            if (dimProp.height == null) {
                supportSQLiteStatement.bindNull(14);
            } else {
                supportSQLiteStatement.bindLong(14, dimProp.height.intValue());
            }
            if (dimProp.stride == null) {
                supportSQLiteStatement.bindNull(15);
            } else {
                supportSQLiteStatement.bindLong(15, dimProp.stride.intValue());
            }
        } else {
            supportSQLiteStatement.bindNull(13);
            supportSQLiteStatement.bindNull(14);
            supportSQLiteStatement.bindNull(15);
        }
        // Placeholder 16 is the WHERE id. It reuses fileData.id, so the row updated is the one
        // whose id equals the record's own id.
        supportSQLiteStatement.bindLong(16, fileData.id);
    }
}
