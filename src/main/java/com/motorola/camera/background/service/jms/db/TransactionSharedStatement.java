/*
 * Supplies the SQL for a shared Room statement over transaction_table, chosen by the final kind
 * set at construction. The choices are five updates keyed by id, a delete by id and a delete of
 * every row.
 */
package com.motorola.camera.background.service.jms.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Each kind yields a different statement; the placeholder count callers bind depends on kind, e.g.
 * kind 1 takes five values, kinds 3 takes one and kind 4 none.
 */
public final class TransactionSharedStatement extends SharedSQLiteStatement {
    // Selects which statement this instance prepares
    public final int kind;

    public TransactionSharedStatement(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        switch (kind) {
            case 0:
                // Values bind in placeholder order: the new state at 1 and the id at 2.
                return "UPDATE transaction_table SET state = ? WHERE id = ?";
            case 1:
                // The id is the fifth and last value, after callerId, msgType, msg and returnCode.
                return "UPDATE transaction_table SET callerId = ?, msgType = ?, msg = ?, returnCode = ? WHERE id = ?";
            case 2:
                return "UPDATE transaction_table SET timeExpiration = ? WHERE id = ?";
            case 3:
                return "DELETE FROM transaction_table WHERE id = ?";
            case 4:
                // Removes every row; there is no WHERE clause and nothing to bind.
                return "DELETE from transaction_table";
            case 5:
                return "UPDATE transaction_table SET retryCount = ? WHERE id = ?";
            default:
                // Any kind outside 0 to 5 falls through to this markForDelete update.
                return "UPDATE transaction_table SET markForDelete = ? WHERE id = ?";
        }
    }
}
