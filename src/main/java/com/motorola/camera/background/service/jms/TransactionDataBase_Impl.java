/*
 * Builds the SQLite open helper for a Room database with one table, transaction_table, and
 * supplies the DAO, change tracking and table clearing that Room expects. createOpenHelper wraps a
 * RoomOpenHelper delegate. Room calls its createAllTables on a fresh file, onValidateSchema to
 * compare the live table with the expected columns, and onOpen once the file is usable. onOpen
 * stores the opened database and starts invalidation tracking before any registered callback's
 * onOpen runs.
 */
package com.motorola.camera.background.service.jms;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class TransactionDataBase_Impl extends TransactionDataBase {
    /**
     * Cached DAO, volatile so the unlocked null check in transactionDao sees a fully built
     * instance created on another thread.
     */
    public volatile TransactionDao_Impl _transactionDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 3; the two strings after the delegate are the identity hash and legacy
        // hash that RoomOpenHelper checks against what room_master_table holds.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // All columns except the four TEXT ones (comment, msg, iMsg, state) are NOT NULL,
                // and id is the only primary key. onValidateSchema must describe exactly these
                // columns, or opening fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `transaction_table` (`id` INTEGER NOT NULL, `markForDelete` INTEGER NOT NULL, `ts` INTEGER NOT NULL, `clientId` INTEGER NOT NULL, `sourceId` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `jobNum` INTEGER NOT NULL, `taskNum` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `useFifo` INTEGER NOT NULL, `comment` TEXT, `coProcId` INTEGER NOT NULL, `callerId` INTEGER NOT NULL, `msgType` INTEGER NOT NULL, `msg` TEXT, `returnCode` INTEGER NOT NULL, `iCallerId` INTEGER NOT NULL, `iMsgType` INTEGER NOT NULL, `iMsg` TEXT, `iReturnCode` INTEGER NOT NULL, `state` TEXT, `progressInd` INTEGER NOT NULL, `timeExpiration` INTEGER NOT NULL, `scheduled` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Writes the same identity hash that is passed to RoomOpenHelper, so a later open
                // can confirm the file matches this schema; INSERT OR REPLACE keeps a single row
                // under the fixed id.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '374d2ffe666e5f85da87a5ef422c441d')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only transaction_table is dropped; createAllTables rewrites the
                // room_master_table row with INSERT OR REPLACE when the tables are rebuilt.
                _db.execSQL("DROP TABLE IF EXISTS `transaction_table`");
                List<? extends RoomDatabase.Callback> _callbacks = TransactionDataBase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        Objects.requireNonNull(TransactionDataBase_Impl.this.mCallbacks.get(_i));
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                List<? extends RoomDatabase.Callback> _callbacks = TransactionDataBase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        Objects.requireNonNull(TransactionDataBase_Impl.this.mCallbacks.get(_i));
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Records the opened database on the instance before tracking starts and before
                // callbacks receive it.
                TransactionDataBase_Impl.this.mDatabase = _db;
                TransactionDataBase_Impl.this.internalInitInvalidationTracker(_db);
                List<? extends RoomDatabase.Callback> _callbacks = TransactionDataBase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        TransactionDataBase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected shape of transaction_table, 25 columns. The fourth Column argument is
                // the primary-key position, so id (1) is the key and every other column (0) is
                // not; the third argument mirrors NOT NULL.
                HashMap<String, TableInfo.Column> _columns = new HashMap<>(25);
                _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columns.put("markForDelete", new TableInfo.Column("markForDelete", "INTEGER", true, 0, null, 1));
                _columns.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, 1));
                _columns.put("clientId", new TableInfo.Column("clientId", "INTEGER", true, 0, null, 1));
                _columns.put("sourceId", new TableInfo.Column("sourceId", "INTEGER", true, 0, null, 1));
                _columns.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0, null, 1));
                _columns.put("jobNum", new TableInfo.Column("jobNum", "INTEGER", true, 0, null, 1));
                _columns.put("taskNum", new TableInfo.Column("taskNum", "INTEGER", true, 0, null, 1));
                _columns.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
                _columns.put("useFifo", new TableInfo.Column("useFifo", "INTEGER", true, 0, null, 1));
                _columns.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, 1));
                _columns.put("coProcId", new TableInfo.Column("coProcId", "INTEGER", true, 0, null, 1));
                _columns.put("callerId", new TableInfo.Column("callerId", "INTEGER", true, 0, null, 1));
                _columns.put("msgType", new TableInfo.Column("msgType", "INTEGER", true, 0, null, 1));
                _columns.put("msg", new TableInfo.Column("msg", "TEXT", false, 0, null, 1));
                _columns.put("returnCode", new TableInfo.Column("returnCode", "INTEGER", true, 0, null, 1));
                _columns.put("iCallerId", new TableInfo.Column("iCallerId", "INTEGER", true, 0, null, 1));
                _columns.put("iMsgType", new TableInfo.Column("iMsgType", "INTEGER", true, 0, null, 1));
                _columns.put("iMsg", new TableInfo.Column("iMsg", "TEXT", false, 0, null, 1));
                _columns.put("iReturnCode", new TableInfo.Column("iReturnCode", "INTEGER", true, 0, null, 1));
                _columns.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, 1));
                _columns.put("progressInd", new TableInfo.Column("progressInd", "INTEGER", true, 0, null, 1));
                _columns.put("timeExpiration", new TableInfo.Column("timeExpiration", "INTEGER", true, 0, null, 1));
                _columns.put("scheduled", new TableInfo.Column("scheduled", "INTEGER", true, 0, null, 1));
                _columns.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> _indices = new HashSet<>(0);
                TableInfo _info = new TableInfo("transaction_table", _columns, _foreignKeys, _indices);
                // Reads the live schema from SQLite; equals compares columns, foreign keys and
                // indices, so a missing, extra or retyped column fails validation with both
                // versions in the message.
                TableInfo _existing = TableInfo.read(_db, "transaction_table");
                if (!_info.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "transaction_table(com.motorola.camera.background.service.jms.Transaction).\n Expected:\n"
                            + _info + "\n Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {}

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops full-text-search sync triggers before any migration runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }
        }, "374d2ffe666e5f85da87a5ef422c441d", "f61bd763acf03590786752819d1dc1e8");
        // The RoomOpenHelper is set as the SQLite callback for the configured file name, so the
        // delegate methods above run when the factory's helper opens that file.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Deletes every row of transaction_table in one transaction, then checkpoints
     * the WAL and vacuums when no transaction is open.
     */
    @Override
    public final void clearAllTables() {
        // Room rejects this call on the main thread, since the delete, checkpoint and VACUUM all
        // block on disk.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // delete back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `transaction_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Sits in finally, so the checkpoint runs even after a rolled-back delete; the cursor
            // is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so when the caller still holds an outer
            // transaction, space is not reclaimed here.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Only transaction_table is observed; the empty maps mean no FTS shadow tables and no
        // views depend on it.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "transaction_table");
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // The DAO needs no type converters, so it is registered with an empty list.
        _typeConvertersMap.put(TransactionDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migrations are declared, so this set and the list returned by getAutoMigrations
        // are both empty.
        return new HashSet<>();
    }

    @Override
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList();
    }

    @Override
    public final TransactionDao transactionDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
        // check inside the lock stops two threads from each building one.
        if (this._transactionDao != null) {
            return this._transactionDao;
        } else {
            synchronized (this) {
                if (this._transactionDao == null) {
                    this._transactionDao = new TransactionDao_Impl(this);
                }
                return this._transactionDao;
            }
        }
    }
}
