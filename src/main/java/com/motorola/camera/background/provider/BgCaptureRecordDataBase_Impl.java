/*
 * Implements the Room database that holds bgCaptureRecord_table. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops, opens and validates the single table at schema
 * version 4, then hands it to the configured SQLite helper factory. onOpen stores the opened
 * database and starts the invalidation tracker before user callbacks run. clearAllTables empties
 * the table, and captureRecordDao lazily creates one shared DAO bound to this database.
 */
package com.motorola.camera.background.provider;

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

import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings({"unchecked", "cast", "RedundantCast", "RedundantSuppression"})
public final class BgCaptureRecordDataBase_Impl extends BgCaptureRecordDataBase {
    // Written only under the lock in captureRecordDao. volatile lets the unlocked fast-path read
    // see a fully built DAO.
    public volatile BgCaptureRecordDao _bgCaptureRecordDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 4 is the schema version. The first hash string is the identity hash that createAllTables
        // writes and the helper compares on open; the second is the legacy hash checked for older
        // databases.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Primitive fields map to INTEGER NOT NULL and the three String fields to nullable
                // TEXT. id is the primary key, and IF NOT EXISTS makes a rerun harmless.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bgCaptureRecord_table` (`id` INTEGER NOT NULL, `mediaStoreUri` TEXT, `ts` INTEGER NOT NULL, `expirationTime` INTEGER NOT NULL, `clientId` INTEGER NOT NULL, `sourceId` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `jobNum` INTEGER NOT NULL, `taskNum` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `useFifo` INTEGER NOT NULL, `comment` TEXT, `progressLevel` INTEGER NOT NULL, `progressMax` INTEGER NOT NULL, `thumbWidth` INTEGER NOT NULL, `thumbHeight` INTEGER NOT NULL, `thumbnailPath` TEXT, `uuid` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the identity hash passed to RoomOpenHelper below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e052e49918b985576d177a7071e0a3de')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the record table is dropped. Callbacks then get onDestructiveMigration, the
                // path taken when the builder's destructive fallback discards old data.
                _db.execSQL("DROP TABLE IF EXISTS `bgCaptureRecord_table`");
                List<? extends RoomDatabase.Callback> _callbacks = BgCaptureRecordDataBase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                List<? extends RoomDatabase.Callback> _callbacks = BgCaptureRecordDataBase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database reference and the invalidation tracker are set before callbacks
                // run, so a callback that queries through this database finds it ready.
                BgCaptureRecordDataBase_Impl.this.mDatabase = _db;
                BgCaptureRecordDataBase_Impl.this.internalInitInvalidationTracker(_db);
                List<? extends RoomDatabase.Callback> _callbacks = BgCaptureRecordDataBase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Capacity 18 matches the eighteen columns. Each entry records the type, the
                // not-null flag and the primary-key position (1 for id, 0 for the rest), mirroring
                // the CREATE TABLE statement.
                HashMap<String, TableInfo.Column> _columns = new HashMap<>(18);
                _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("mediaStoreUri", new TableInfo.Column("mediaStoreUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("clientId", new TableInfo.Column("clientId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("sourceId", new TableInfo.Column("sourceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("jobNum", new TableInfo.Column("jobNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("taskNum", new TableInfo.Column("taskNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("useFifo", new TableInfo.Column("useFifo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("progressLevel", new TableInfo.Column("progressLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("progressMax", new TableInfo.Column("progressMax", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("thumbWidth", new TableInfo.Column("thumbWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("thumbHeight", new TableInfo.Column("thumbHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("thumbnailPath", new TableInfo.Column("thumbnailPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("uuid", new TableInfo.Column("uuid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo _info = new TableInfo("bgCaptureRecord_table", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo _existing = TableInfo.read(_db, "bgCaptureRecord_table");
                // Any difference in columns, types, nullability, keys or indices fails validation.
                // The message lists the expected and found schemas, and the open is rejected
                // rather than run against a mismatched table.
                if (!_info.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "bgCaptureRecord_table(com.motorola.camera.background.provider.BgCaptureRecord).\n Expected:\n"
                            + _info + "\n Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops any full-text-search sync triggers before the migration steps run.
                // onPostMigrate has no work to do.
                DBUtil.dropFtsSyncTriggers(_db);
            }
        },
                "e052e49918b985576d177a7071e0a3de", "562c5cb97834304c4b63944675ad91dc");
        // The context is checked for null. The configured factory then builds the real helper for
        // the file named by configuration.name, with openHelper as its callback, so the delegate
        // above handles create, upgrade and open.
        Context context = configuration.context;
        Intrinsics.checkNotNullParameter(context, "context");
        String name = configuration.name;
        SupportSQLiteOpenHelper.Configuration helperConfiguration = new SupportSQLiteOpenHelper.Configuration(context,
                name, openHelper, false, false);
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    /**
     * Deletes every row of bgCaptureRecord_table in one transaction, then checkpoints
     * the WAL and vacuums when no transaction is open.
     */
    @Override
    public final void clearAllTables() {
        // Throws on the main thread, because the delete, checkpoint and VACUUM below block on disk
        // I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `bgCaptureRecord_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint runs after the transaction ends, so the deletions are flushed out of
            // the write-ahead log. VACUUM cannot run inside a transaction, so it is skipped while
            // an outer one is still open. Both steps run even if the delete failed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Empty maps mean no shadow tables and no views; only bgCaptureRecord_table is tracked for
        // change notifications.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "bgCaptureRecord_table");
    }

    @Override
    public final Map getRequiredTypeConverters() {
        HashMap _typeConvertersMap = new HashMap<>();
        // The DAO is listed with an empty list because it needs no type converters.
        _typeConvertersMap.put(BgCaptureRecordDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        // There are no auto-migration specs.
        return new HashSet<>();
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecsMap) {
        // An empty array gives an empty list. With no migrations registered, an upgrade from an
        // older version falls to the destructive fallback that the repository sets on the builder.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final BgCaptureRecordDao captureRecordDao() {
        BgCaptureRecordDao bgCaptureRecordDao;
        // Fast path: once the DAO is built, it is returned without locking.
        if (this._bgCaptureRecordDao != null) {
            return this._bgCaptureRecordDao;
        }
        synchronized (this) {
            // Rechecked under the lock, so two racing threads still create only one
            // BgCaptureRecordDao_Impl.
            if (this._bgCaptureRecordDao == null) {
                this._bgCaptureRecordDao = new BgCaptureRecordDao_Impl(this);
            }
            bgCaptureRecordDao = this._bgCaptureRecordDao;
        }
        return bgCaptureRecordDao;
    }
}
