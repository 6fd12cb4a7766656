/*
 * Opens the process-wide capture-record database on first use and reads its rows back as
 * BgCaptureRecord objects. The constructor lazily builds the shared
 * BgCaptureRecordDataBase.INSTANCE under a lock and keeps its DAO. selectAll then queries through
 * that DAO's database handle and maps each cursor row, field by field. Without a context, no
 * database is opened and selectAll returns null.
 */
package com.motorola.camera.background.provider;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;


import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class BgCaptureRecordRepository {
    /**
     * Null only when the constructor received a null context.
     */
    public final BgCaptureRecordDao_Impl mDao;

    public BgCaptureRecordRepository(Context context) {
        BgCaptureRecordDao_Impl bgCaptureRecordDao = null;
        if (context != null) {
            BgCaptureRecordDataBase.Companion companion = BgCaptureRecordDataBase.Companion;
            BgCaptureRecordDataBase bgCaptureRecordDataBase = BgCaptureRecordDataBase.INSTANCE;
            if (bgCaptureRecordDataBase == null) {
                // Double-checked locking on the companion: INSTANCE is reread inside the lock, so
                // two threads racing here build only one database.
                synchronized (companion) {
                    bgCaptureRecordDataBase = BgCaptureRecordDataBase.INSTANCE;
                    if (bgCaptureRecordDataBase == null) {
                        // The application context is used so the shared database holds no
                        // shorter-lived context.
                        Context applicationContext = context.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
                        RoomDatabase.Builder builder = Room.databaseBuilder(applicationContext,
                                BgCaptureRecordDataBase.class, "bgCaptureRecord_table.db");
                        // When the stored schema version has no migration path to the current one,
                        // Room drops and recreates the table instead of failing, and its rows are
                        // lost.
                        builder.fallbackToDestructiveMigration();
                        bgCaptureRecordDataBase = BgCaptureRecordDataBase.INSTANCE = (BgCaptureRecordDataBase) builder.build();
                    }
                }
            }
            // Cast to the concrete DAO so that selectAll can use its __db field directly.
            bgCaptureRecordDao = (BgCaptureRecordDao_Impl) bgCaptureRecordDataBase.captureRecordDao();
        }
        this.mDao = bgCaptureRecordDao;
    }

    public final ArrayList<BgCaptureRecord> selectAll() {
        BgCaptureRecordDao_Impl bgCaptureRecordDao = this.mDao;
        if (bgCaptureRecordDao == null) {
            return null;
        }
        ArrayList<BgCaptureRecord> records;
        // Zero bind arguments. The pooled query is handed back by release in the finally block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM bgCaptureRecord_table", 0);
        // Throws when called from within a suspending transaction's context.
        bgCaptureRecordDao.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(bgCaptureRecordDao.__db, query, false);
        try {
            // Indices are looked up by name once, before the loop. A missing column throws
            // IllegalArgumentException rather than letting the loop read the wrong column.
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int mediaStoreUriColumn = CursorUtil.getColumnIndexOrThrow(cursor, "mediaStoreUri");
            int tsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ts");
            int expirationTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "expirationTime");
            int clientIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "clientId");
            int sourceIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sourceId");
            int targetIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "targetId");
            int jobNumColumn = CursorUtil.getColumnIndexOrThrow(cursor, "jobNum");
            int taskNumColumn = CursorUtil.getColumnIndexOrThrow(cursor, "taskNum");
            int priorityColumn = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int useFifoColumn = CursorUtil.getColumnIndexOrThrow(cursor, "useFifo");
            int commentColumn = CursorUtil.getColumnIndexOrThrow(cursor, "comment");
            int progressLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "progressLevel");
            int progressMaxColumn = CursorUtil.getColumnIndexOrThrow(cursor, "progressMax");
            int thumbWidthColumn = CursorUtil.getColumnIndexOrThrow(cursor, "thumbWidth");
            int thumbHeightColumn = CursorUtil.getColumnIndexOrThrow(cursor, "thumbHeight");
            int thumbnailPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnailPath");
            int uuidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            // Presized to the row count. An empty table yields an empty list, not null, so callers
            // can tell it apart from the no-context case.
            records = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String mediaStoreUri = cursor.isNull(mediaStoreUriColumn) ? null : cursor.getString(mediaStoreUriColumn);
                long ts = cursor.getLong(tsColumn);
                long expirationTime = cursor.getLong(expirationTimeColumn);
                int clientId = cursor.getInt(clientIdColumn);
                int sourceId = cursor.getInt(sourceIdColumn);
                int targetId = cursor.getInt(targetIdColumn);
                long jobNum = cursor.getLong(jobNumColumn);
                long taskNum = cursor.getLong(taskNumColumn);
                int priority = cursor.getInt(priorityColumn);
                // The flag is stored as an integer, and any non-zero value, such as 2, reads as
                // true.
                boolean useFifo = cursor.getInt(useFifoColumn) != 0;
                String comment = cursor.isNull(commentColumn) ? null : cursor.getString(commentColumn);
                int progressLevel = cursor.getInt(progressLevelColumn);
                int progressMax = cursor.getInt(progressMaxColumn);
                int thumbWidth = cursor.getInt(thumbWidthColumn);
                int thumbHeight = cursor.getInt(thumbHeightColumn);
                String thumbnailPath = cursor.isNull(thumbnailPathColumn) ? null : cursor.getString(thumbnailPathColumn);
                long uuid = cursor.getLong(uuidColumn);
                records.add(new BgCaptureRecord(id, mediaStoreUri, ts, expirationTime, clientId, sourceId, targetId,
                        jobNum, taskNum, priority, useFifo, comment, progressLevel, progressMax, thumbWidth,
                        thumbHeight, thumbnailPath, uuid));
            }
        } finally {
            // Runs even if a mapping step throws, so the cursor is closed and the query returned
            // to the pool before the exception propagates.
            cursor.close();
            query.release();
        }
        return records;
    }
}
