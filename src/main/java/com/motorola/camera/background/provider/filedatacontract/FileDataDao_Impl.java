/*
 * Implements the data-access interface for fileData_table on a RoomDatabase. insert and update
 * pass a whole FileData through an entity adapter, deleteById and deleteAll run shared prepared
 * statements, and the two select methods return raw cursors. Every write runs in its own
 * transaction that is marked successful only after the statement finishes, so a thrown exception
 * makes endTransaction roll it back. The select methods hand their cursor to the caller, who must
 * close it.
 */
package com.motorola.camera.background.provider.filedatacontract;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FileDataDao_Impl implements FileDataDao {
    public final RoomDatabase __db;
    public final FileDataInsertionAdapter __insertionAdapterOfFileData;
    public final FileDataDeleteAllStatement __preparedStmtOfDeleteAll;
    public final FileDataDeleteByIdStatement __preparedStmtOfDeleteById;
    public final FileDataUpdateAdapter __updateAdapterOfFileData;

    public FileDataDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFileData = new FileDataInsertionAdapter(__db);
        new AtomicBoolean(false);
        this.__updateAdapterOfFileData = new FileDataUpdateAdapter(__db);
        this.__preparedStmtOfDeleteById = new FileDataDeleteByIdStatement(__db);
        new AtomicBoolean(false);
        this.__preparedStmtOfDeleteAll = new FileDataDeleteAllStatement(__db);
    }

    @Override // com.motorola.camera.background.provider.filedatacontract.FileDataDao
    public long insert(FileData fileData) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the row id that the insertion adapter reports for the new row.
            long _result = this.__insertionAdapterOfFileData.insertAndReturnId(fileData);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.motorola.camera.background.provider.filedatacontract.FileDataDao
    public int update(FileData fileData) {
        int _total = 0 + 0;
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The update adapter lends out a shared statement. It is released before returning on
            // success, and in the catch when binding or execution throws, so it is never kept.
            SupportSQLiteStatement _stmt = this.__updateAdapterOfFileData.acquire();
            try {
                this.__updateAdapterOfFileData.bind(_stmt, fileData);
                // Adds the number of rows changed: 1 if a row with fileData.id exists, or 0 if
                // none does, in which case the table is unchanged.
                int _total2 = _total + _stmt.executeUpdateDelete();
                this.__updateAdapterOfFileData.release(_stmt);
                this.__db.setTransactionSuccessful();
                return _total2;
            } catch (Throwable th) {
                this.__updateAdapterOfFileData.release(_stmt);
                throw th;
            }
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.motorola.camera.background.provider.filedatacontract.FileDataDao
    public int deleteById(long rowId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteById.acquire();
        // The only placeholder is the id. The result is the count of rows deleted, 0 if the id is
        // absent.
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

    @Override // com.motorola.camera.background.provider.filedatacontract.FileDataDao
    public int deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // Nothing to bind; the result is the number of rows removed, 0 for an empty table.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override // com.motorola.camera.background.provider.filedatacontract.FileDataDao
    public Cursor selectAllCursors() {
        // The caller owns the returned cursor and must close it.
        return this.__db.query(RoomSQLiteQuery.acquire("SELECT * FROM fileData_table", 0));
    }

    @Override // com.motorola.camera.background.provider.filedatacontract.FileDataDao
    public Cursor selectByIdCursor(long rowId) {
        // A single bind argument, the row id; the returned cursor holds only rows whose id equals
        // it.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM fileData_table WHERE id = ?", 1);
        _statement.bindLong(1, rowId);
        return this.__db.query(_statement);
    }
}
