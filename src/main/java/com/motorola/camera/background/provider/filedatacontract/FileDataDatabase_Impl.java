/*
 * Implements a Room database with one table, fileData_table, whose columns mirror FileData's
 * fields, with dims flattened into width, height and stride. createOpenHelper supplies a version 1
 * delegate that creates the table and drops it on destructive migration. The delegate also relays
 * lifecycle events to registered callbacks and checks on open that the stored table matches the
 * expected columns. Opening stores the database handle and starts invalidation tracking, which
 * observes only fileData_table. fileDataDao hands out one shared DAO, and clearAllTables empties
 * the table away from the main thread.
 */
package com.motorola.camera.background.provider.filedatacontract;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FileDataDatabase_Impl extends FileDataDatabase {
    /**
     * volatile, so a DAO published inside the synchronized block of fileDataDao is visible to the
     * unlocked first read on other threads.
     */
    public volatile FileDataDao _fileDataDao;

    /**
     * Deletes every row of fileData_table in one transaction, then checkpoints
     * the WAL and vacuums when no transaction is open.
     */
    @Override
    public final void clearAllTables() {
        // Room rejects this call on the main thread, because the delete, checkpoint and vacuum all
        // block on disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The transaction is opened through RoomDatabase rather than directly on _db, so
            // Room's own transaction handling and invalidation tracking see the delete.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `fileData_table`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when the delete throws, so the transaction is always closed. The
            // checkpoint's result cursor is closed at once because only its side effect matters.
            // VACUUM is skipped while a caller's outer transaction is still open, since SQLite
            // refuses to vacuum inside a transaction.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no shadow tables and no views, so change
        // notifications cover fileData_table alone.
        HashMap map = new HashMap<>(0);
        HashMap map1 = new HashMap<>(0);
        return new InvalidationTracker(this, map, map1, "fileData_table");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The two strings after the delegate are the identity hash and the legacy hash that Room
        // compares with room_master_table on open; both must change whenever the schema changes.
        RoomOpenHelper helper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names must match the keys read by FileData.fromContentValues and the map
                // in onValidateSchema; id is the only NOT NULL column and is the primary key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `fileData_table` (`id` INTEGER NOT NULL, `tag` INTEGER, `file_name` TEXT, `uri` TEXT, `ts` INTEGER, `MIME_type` TEXT, `format` TEXT, `time_out` INTEGER, `ref_count` INTEGER, `compression_type` TEXT, `encryption_type` TEXT, `mSize` INTEGER, `width` INTEGER, `height` INTEGER, `stride` INTEGER, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the identity hash passed to RoomOpenHelper below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '41277b012cb2d2018b09947c5a388aa5')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `fileData_table`");
                // mCallbacks is null when no callbacks were registered. Otherwise each callback is
                // told of the destructive migration after the table has been dropped.
                List<? extends RoomDatabase.Callback> _callbacks = FileDataDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                List<? extends RoomDatabase.Callback> _callbacks = FileDataDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored and invalidation tracking started before any user callback
                // runs, so an onOpen callback already works with a ready database.
                FileDataDatabase_Impl.this.mDatabase = _db;
                FileDataDatabase_Impl.this.internalInitInvalidationTracker(_db);
                List<? extends RoomDatabase.Callback> _callbacks = FileDataDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected schema: each entry gives the column type, the NOT NULL flag and the
                // primary-key position, which is 1 only for id. The initial capacity 15 equals the
                // column count.
                HashMap<String, TableInfo.Column> _columns = new HashMap<>(15);
                _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("tag", new TableInfo.Column("tag", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("uri", new TableInfo.Column("uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("ts", new TableInfo.Column("ts", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("MIME_type", new TableInfo.Column("MIME_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("format", new TableInfo.Column("format", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("time_out", new TableInfo.Column("time_out", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("ref_count", new TableInfo.Column("ref_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("compression_type", new TableInfo.Column("compression_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("encryption_type", new TableInfo.Column("encryption_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("mSize", new TableInfo.Column("mSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("width", new TableInfo.Column("width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("height", new TableInfo.Column("height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("stride", new TableInfo.Column("stride", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo _info = new TableInfo("fileData_table", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo _existing = TableInfo.read(_db, "fileData_table");
                // Any difference in columns, types, nullability, keys, foreign keys or indices
                // fails validation, and the message prints both schemas so they can be compared.
                if (!_info.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "fileData_table(com.motorola.camera.background.provider.filedatacontract.FileData).\n Expected:\n"
                            + _info + "\n Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops any full-text-search content-sync triggers before a migration runs, the
                // standard Room step for every database.
                DBUtil.dropFtsSyncTriggers(_db);
            }
        },
                "41277b012cb2d2018b09947c5a388aa5", "98dc219156d828cdf4184b14ded41339");
        Context context = configuration.context;
        String name = configuration.name;
        // Wraps the Room helper as the callback for the configured database name, and the
        // configured factory then builds the actual open helper.
        SupportSQLiteOpenHelper.Configuration configuration1 = new SupportSQLiteOpenHelper.Configuration(context, name,
                helper, false, false);
        return configuration.sqliteOpenHelperFactory.create(configuration1);
    }

    // Creates the DAO lazily, double-checked under the database lock.
    @Override
    public final FileDataDao fileDataDao() {
        if (_fileDataDao != null) {
            return _fileDataDao;
        }
        FileDataDao popup;
        synchronized (this) {
            // Checked again under the lock, because another thread may have created the DAO
            // between the unlocked read and taking the lock; without this check two DAOs could
            // exist.
            if (_fileDataDao == null) {
                _fileDataDao = new FileDataDao_Impl(this);
            }
            popup = _fileDataDao;
        }
        return popup;
    }

    @Override
    public final List getAutoMigrations(Map map) {
        // No auto-migrations are declared, so Room applies none.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public final Map getRequiredTypeConverters() {
        HashMap map = new HashMap<>();
        // FileDataDao needs no type converters, so it maps to an empty list.
        map.put(FileDataDao.class, Collections.emptyList());
        return map;
    }
}
