/*
 * Supplies the SQL that removes every row of fileData_table; it has no placeholders, so the shared
 * statement is reused without binding.
 */
package com.motorola.camera.background.provider.filedatacontract;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class FileDataDeleteAllStatement extends SharedSQLiteStatement {
    public final String createQuery() {
        return "DELETE FROM fileData_table";
    }

    public FileDataDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
