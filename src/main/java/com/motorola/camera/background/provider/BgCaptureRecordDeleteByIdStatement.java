/*
 * Supplies the SQL that deletes bgCaptureRecord_table rows by id; the caller binds the single
 * placeholder to the row id before each run.
 */
package com.motorola.camera.background.provider;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class BgCaptureRecordDeleteByIdStatement extends SharedSQLiteStatement {
    public final String createQuery() {
        return "DELETE FROM bgCaptureRecord_table WHERE id = ?";
    }

    public BgCaptureRecordDeleteByIdStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
