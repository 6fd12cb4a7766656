/*
 * Implements the data-access interface for bgCaptureRecord_table on top of the Room library.
 * Inserts go through the insertion adapter. The thumbnail update and the delete-by-id run shared
 * prepared statements that are built once in the constructor. selectAll maps every row of a plain
 * query onto BgCaptureRecord objects. Each write runs inside its own transaction on the one
 * RoomDatabase, after checking that no suspending transaction is in progress. Statements borrowed
 * from a shared holder are handed back in a finally block, so the next call can reuse them.
 */
package com.motorola.camera.background.provider;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BgCaptureRecordDao_Impl implements BgCaptureRecordDao {
    /**
     * The database every method runs against; the adapter and the two statement holders below are
     * bound to this same instance.
     */
    public final RoomDatabase __db;
    public final BgCaptureRecordInsertionAdapter __insertionAdapterOfBgCaptureRecord;
    public final BgCaptureRecordDeleteByIdStatement __preparedStmtOfDeleteById;
    public final BgCaptureRecordUpdateStatement __preparedStmtOfUpdate;

    public BgCaptureRecordDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBgCaptureRecord = new BgCaptureRecordInsertionAdapter(__db);
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.__preparedStmtOfUpdate = new BgCaptureRecordUpdateStatement(__db);
        new AtomicBoolean(false);
        this.__preparedStmtOfDeleteById = new BgCaptureRecordDeleteByIdStatement(__db);
        new AtomicBoolean(false);
    }

    @Override // com.motorola.camera.background.provider.BgCaptureRecordDao
    public long insert(BgCaptureRecord bgCaptureRecord) {
        // Throws if a suspending transaction is in progress on this database, since this blocking
        // call cannot take part in it.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the new row id. The adapter binds the id column from the record, so if the
            // INSERT OR ABORT fails, the exception skips setTransactionSuccessful and
            // endTransaction rolls the insert back.
            long _result = this.__insertionAdapterOfBgCaptureRecord.insertAndReturnId(bgCaptureRecord);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.motorola.camera.background.provider.BgCaptureRecordDao
    public List<BgCaptureRecord> selectAll() {
        // The query takes no bind arguments. The query object comes from a shared pool and must be
        // released in the finally block.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bgCaptureRecord_table", 0);
        this.__db.assertNotSuspendingTransaction();
        // The false flag tells DBUtil not to copy the cursor into memory, so rows are read
        // straight from the database cursor.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            // Column positions are looked up by name once, before the loop. If any of these 18
            // columns is missing, the lookup throws here rather than inside the loop.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaStoreUri");
            int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
            int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
            int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
            int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
            int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
            int _cursorIndexOfJobNum = CursorUtil.getColumnIndexOrThrow(_cursor, "jobNum");
            int _cursorIndexOfTaskNum = CursorUtil.getColumnIndexOrThrow(_cursor, "taskNum");
            int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            int _cursorIndexOfUseFifo = CursorUtil.getColumnIndexOrThrow(_cursor, "useFifo");
            int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
            int _cursorIndexOfProgressLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "progressLevel");
            int _cursorIndexOfProgressMax = CursorUtil.getColumnIndexOrThrow(_cursor, "progressMax");
            int _cursorIndexOfThumbWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbWidth");
            int _cursorIndexOfThumbHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbHeight");
            int _cursorIndexOfThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailPath");
            int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            // Sized to the row count; an empty table yields an empty list, never null.
            List<BgCaptureRecord> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Arguments follow the constructor's order. Only mediaStoreUri, comment and
                // thumbnailPath are checked for SQL NULL and passed on as null. useFifo is stored
                // as an integer and becomes true for any nonzero value, so 1 gives true and 0
                // gives false.
                _result.add(new BgCaptureRecord(_cursor.getLong(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfMediaStoreUri) ? null : _cursor.getString(_cursorIndexOfMediaStoreUri), _cursor.getLong(_cursorIndexOfTs), _cursor.getLong(_cursorIndexOfExpirationTime), _cursor.getInt(_cursorIndexOfClientId), _cursor.getInt(_cursorIndexOfSourceId), _cursor.getInt(_cursorIndexOfTargetId), _cursor.getLong(_cursorIndexOfJobNum), _cursor.getLong(_cursorIndexOfTaskNum), _cursor.getInt(_cursorIndexOfPriority), _cursor.getInt(_cursorIndexOfUseFifo) != 0, _cursor.isNull(_cursorIndexOfComment) ? null : _cursor.getString(_cursorIndexOfComment), _cursor.getInt(_cursorIndexOfProgressLevel), _cursor.getInt(_cursorIndexOfProgressMax), _cursor.getInt(_cursorIndexOfThumbWidth), _cursor.getInt(_cursorIndexOfThumbHeight), _cursor.isNull(_cursorIndexOfThumbnailPath) ? null : _cursor.getString(_cursorIndexOfThumbnailPath), _cursor.getLong(_cursorIndexOfUuid)));
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.motorola.camera.background.provider.BgCaptureRecordDao
    public int update(long rowId, String filePath, int thumbWidth, int thumbHeight) {
        this.__db.assertNotSuspendingTransaction();
        // Binds in the order of the UPDATE text: 1 is thumbnailPath, 2 thumbWidth, 3 thumbHeight
        // and 4 the id in the WHERE clause.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdate.acquire();
        // A null path is stored as SQL NULL, which clears the stored thumbnail path.
        if (filePath == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, filePath);
        }
        _stmt.bindLong(2, thumbWidth);
        _stmt.bindLong(3, thumbHeight);
        _stmt.bindLong(4, rowId);
        this.__db.beginTransaction();
        try {
            // Returns the number of rows changed, which is 0 when no row has rowId.
            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            // Released after the transaction ends, on success and on failure alike, so the shared
            // statement is free for the next caller.
            this.__preparedStmtOfUpdate.release(_stmt);
        }
    }

    @Override // com.motorola.camera.background.provider.BgCaptureRecordDao
    public int deleteById(long rowId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteById.acquire();
        // The only placeholder is the id. The result is the number of rows deleted, 0 if none
        // match.
        _stmt.bindLong(1, rowId);
        this.__db.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteById.release(_stmt);
        }
    }
}
