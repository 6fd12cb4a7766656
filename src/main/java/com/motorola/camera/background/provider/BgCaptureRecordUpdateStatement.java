/*
 * Supplies the SQL that sets the thumbnail path, width and height of a bgCaptureRecord_table row;
 * placeholders 1 to 3 take the new values and 4 the row id.
 */
package com.motorola.camera.background.provider;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class BgCaptureRecordUpdateStatement extends SharedSQLiteStatement {
    public final String createQuery() {
        return "UPDATE bgCaptureRecord_table SET thumbnailPath = ?, thumbWidth = ?, thumbHeight = ? WHERE id = ?";
    }

    public BgCaptureRecordUpdateStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
