/*
 * Supplies the SQL that deletes fileData_table rows whose id matches the single placeholder, which
 * the caller binds before each run.
 */
package com.motorola.camera.background.provider.filedatacontract;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class FileDataDeleteByIdStatement extends SharedSQLiteStatement {
    public final String createQuery() {
        return "DELETE FROM fileData_table WHERE id = ?";
    }

    public FileDataDeleteByIdStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
