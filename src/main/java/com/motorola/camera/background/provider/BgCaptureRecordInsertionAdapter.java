/*
 * Turns a BgCaptureRecord into the bound arguments of an INSERT OR ABORT on bgCaptureRecord_table,
 * writing all 18 columns including id. The Room base adapter compiles this query text, calls bind
 * for the record and runs the statement.
 */
package com.motorola.camera.background.provider;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class BgCaptureRecordInsertionAdapter extends EntityInsertionAdapter<BgCaptureRecord> {
    public final String createQuery() {
        return "INSERT OR ABORT INTO `bgCaptureRecord_table` (`id`,`mediaStoreUri`,`ts`,`expirationTime`,`clientId`,`sourceId`,`targetId`,`jobNum`,`taskNum`,`priority`,`useFifo`,`comment`,`progressLevel`,`progressMax`,`thumbWidth`,`thumbHeight`,`thumbnailPath`,`uuid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    public BgCaptureRecordInsertionAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    /**
     * Placeholders are numbered from 1 and follow the column list in createQuery, so adding or
     * reordering a column means changing both together.
     */
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, BgCaptureRecord record) {
        // The record's id is bound as given rather than left for the database to choose.
        supportSQLiteStatement.bindLong(1, record.id);
        String mediaStoreUri = record.mediaStoreUri;
        // A null string is written as SQL NULL, not as text.
        if (mediaStoreUri == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, mediaStoreUri);
        }
        supportSQLiteStatement.bindLong(3, record.ts);
        supportSQLiteStatement.bindLong(4, record.expirationTime);
        supportSQLiteStatement.bindLong(5, record.clientId);
        supportSQLiteStatement.bindLong(6, record.sourceId);
        supportSQLiteStatement.bindLong(7, record.targetId);
        supportSQLiteStatement.bindLong(8, record.jobNum);
        supportSQLiteStatement.bindLong(9, record.taskNum);
        supportSQLiteStatement.bindLong(10, record.priority);
        // The boolean is stored as 1 or 0, the form that selectAll reads back with a nonzero test.
        supportSQLiteStatement.bindLong(11, record.useFifo ? 1 : 0);
        String comment = record.comment;
        if (comment == null) {
            supportSQLiteStatement.bindNull(12);
        } else {
            supportSQLiteStatement.bindString(12, comment);
        }
        supportSQLiteStatement.bindLong(13, record.progressLevel);
        supportSQLiteStatement.bindLong(14, record.progressMax);
        supportSQLiteStatement.bindLong(15, record.thumbWidth);
        supportSQLiteStatement.bindLong(16, record.thumbHeight);
        String thumbnailPath = record.thumbnailPath;
        if (thumbnailPath == null) {
            supportSQLiteStatement.bindNull(17);
        } else {
            supportSQLiteStatement.bindString(17, thumbnailPath);
        }
        // The uuid field is bound as a long, matching the getLong read in selectAll.
        supportSQLiteStatement.bindLong(18, record.uuid);
    }
}
