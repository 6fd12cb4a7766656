/*
 * Binds a Transaction into one of two statements on transaction_table: a delete by id, or an
 * update that rewrites all 25 columns of the row with that id. Room prepares the SQL from
 * createQuery and then calls the Object bind for each entity, which casts it and hands it to the
 * typed bind. Because kind is final, an instance always prepares and binds the same statement, so
 * deletes and updates need separate instances.
 */
package com.motorola.camera.background.service.jms.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * One adapter class serves two statements chosen by kind; createQuery and bind must agree on the
 * number and order of placeholders.
 */
public final class TransactionDeleteOrUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    // 0 deletes a transaction by id; any other value updates all of its columns
    public final int kind;

    public TransactionDeleteOrUpdateAdapter(RoomDatabase database, int kind) {
        super(database);
        // The database goes to Room's base class, which prepares statements against it; kind is
        // not checked, so negative values also select the update.
        this.kind = kind;
    }

    /**
     * Placeholder indices are 1-based as SQLite requires.
     */
    public final void bind(SupportSQLiteStatement statement, Transaction transaction) {
        // This switch mirrors the one in createQuery: case 0 binds one value, and every other kind
        // binds 26.
        switch (kind) {
            case 0:
                // The delete statement has a single placeholder, the row id.
                statement.bindLong(1, transaction.id);
                // Returning here skips the update bindings, which the one-placeholder delete could
                // not accept.
                return;
            default:
                // Indices 1 to 25 follow createQuery's SET list column for column, so adding or
                // reordering a column means changing both lists in the same order.
                statement.bindLong(1, transaction.id);
                // SQLite has no boolean type; true and false are stored as 1 and 0.
                statement.bindLong(2, transaction.markForDelete ? 1L : 0L);
                statement.bindLong(3, transaction.ts);
                statement.bindLong(4, transaction.clientId);
                statement.bindLong(5, transaction.sourceId);
                statement.bindLong(6, transaction.targetId);
                statement.bindLong(7, transaction.jobNum);
                statement.bindLong(8, transaction.taskNum);
                statement.bindLong(9, transaction.priority);
                statement.bindLong(10, transaction.useFifo ? 1L : 0L);
                // Nullable text columns need bindNull, since bindString does not accept null.
                if (transaction.comment == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, transaction.comment);
                }
                statement.bindLong(12, transaction.coProcId);
                statement.bindLong(13, transaction.callerId);
                statement.bindLong(14, transaction.msgType);
                if (transaction.msg == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, transaction.msg);
                }
                statement.bindLong(16, transaction.returnCode);
                statement.bindLong(17, transaction.iCallerId);
                statement.bindLong(18, transaction.iMsgType);
                if (transaction.iMsg == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, transaction.iMsg);
                }
                statement.bindLong(20, transaction.iReturnCode);
                if (transaction.state == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, transaction.state);
                }
                statement.bindLong(22, transaction.progressInd);
                statement.bindLong(23, transaction.timeExpiration);
                statement.bindLong(24, transaction.scheduled ? 1L : 0L);
                statement.bindLong(25, transaction.retryCount);
                // Index 26 is the WHERE id; the object's current id both sets column 1 and selects
                // the row, so this update cannot change a row's id.
                statement.bindLong(26, transaction.id);
                return;
        }
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // The cast throws ClassCastException for anything that is not a Transaction, before any
        // value is bound.
        bind(statement, (Transaction) obj);
    }

    @Override
    public final String createQuery() {
        switch (kind) {
            case 0:
                // An id with no matching row deletes nothing and raises no error.
                return "DELETE FROM `transaction_table` WHERE `id` = ?";
            default:
                // OR ABORT rolls back this statement on a constraint violation instead of
                // replacing or ignoring the row.
                return "UPDATE OR ABORT `transaction_table` SET `id` = ?,`markForDelete` = ?,`ts` = ?,`clientId` = ?,`sourceId` = ?,`targetId` = ?,`jobNum` = ?,`taskNum` = ?,`priority` = ?,`useFifo` = ?,`comment` = ?,`coProcId` = ?,`callerId` = ?,`msgType` = ?,`msg` = ?,`returnCode` = ?,`iCallerId` = ?,`iMsgType` = ?,`iMsg` = ?,`iReturnCode` = ?,`state` = ?,`progressInd` = ?,`timeExpiration` = ?,`scheduled` = ?,`retryCount` = ? WHERE `id` = ?";
        }
    }
}
