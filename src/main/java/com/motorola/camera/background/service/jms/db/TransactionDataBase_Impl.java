/*
 * Supplies the Room database behind Transaction rows: it builds the SQLite open helper that
 * creates, checks and opens transaction_table at schema version 3, registers that table with the
 * invalidation tracker, and hands out one lazily built DAO. On open, createAllTables runs for a
 * fresh file, onValidateSchema compares the live table with the expected 25 columns, and onOpen
 * stores the connection and starts invalidation tracking before forwarding to registered
 * callbacks. The CREATE TABLE statement, the column map in onValidateSchema and the identity hash
 * must change together, or opening an existing file fails validation or the hash check.
 */
package com.motorola.camera.background.service.jms.db;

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

import com.google.android.gms.internal.mlkit_vision_common.zzky;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TransactionDataBase_Impl extends TransactionDataBase {
    /**
     * Volatile so that a thread reading it outside the lock in transactionDao sees either null or
     * a fully constructed DAO; it is written only inside the synchronized block there.
     */
    public volatile zzky _transactionDao;

    public TransactionDataBase_Impl() {}

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 3 is the schema version RoomOpenHelper compares with the version stored in the database
        // file to decide whether migration is needed.
        RoomOpenHelper.Delegate _openCallback = new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column order and types mirror the Transaction constructor: longs, ints and
                // booleans become NOT NULL INTEGER (booleans as 0 or 1), Strings become nullable
                // TEXT, and id alone is the primary key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `transaction_table` (`id` INTEGER NOT NULL, `markForDelete` INTEGER NOT NULL, `ts` INTEGER NOT NULL, `clientId` INTEGER NOT NULL, `sourceId` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `jobNum` INTEGER NOT NULL, `taskNum` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `useFifo` INTEGER NOT NULL, `comment` TEXT, `coProcId` INTEGER NOT NULL, `callerId` INTEGER NOT NULL, `msgType` INTEGER NOT NULL, `msg` TEXT, `returnCode` INTEGER NOT NULL, `iCallerId` INTEGER NOT NULL, `iMsgType` INTEGER NOT NULL, `iMsg` TEXT, `iReturnCode` INTEGER NOT NULL, `state` TEXT, `progressInd` INTEGER NOT NULL, `timeExpiration` INTEGER NOT NULL, `scheduled` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // room_master_table records which schema hash built this file, so a later open can
                // detect that the file and the expected schema disagree.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the identity hash passed to RoomOpenHelper below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '374d2ffe666e5f85da87a5ef422c441d')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the data table is dropped; room_master_table stays and is overwritten when
                // createAllTables runs again.
                _db.execSQL("DROP TABLE IF EXISTS `transaction_table`");
                // The callback list may be null when none were registered, so it is checked before
                // each callback is told of the destructive migration.
                List<RoomDatabase.Callback> _callbacks = TransactionDataBase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                List<RoomDatabase.Callback> _callbacks = TransactionDataBase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored before internalInitInvalidationTracker so the tracker
                // and later queries use this open database; user callbacks run last and see it
                // fully set up.
                TransactionDataBase_Impl.this.mDatabase = _db;
                TransactionDataBase_Impl.this.internalInitInvalidationTracker(_db);
                List<RoomDatabase.Callback> _callbacks = TransactionDataBase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Sized for the 25 columns. Each TableInfo.Column gives name, SQL type, not-null
                // flag, primary-key position (1 for id, 0 elsewhere), default value (none) and
                // where the definition came from.
                HashMap<String, TableInfo.Column> _columns = new HashMap<>(25);
                _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("markForDelete", new TableInfo.Column("markForDelete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("clientId", new TableInfo.Column("clientId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("sourceId", new TableInfo.Column("sourceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("jobNum", new TableInfo.Column("jobNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("taskNum", new TableInfo.Column("taskNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("useFifo", new TableInfo.Column("useFifo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // TEXT columns pass false for not-null, matching the missing NOT NULL in the
                // CREATE TABLE; changing only one side makes validation fail.
                _columns.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("coProcId", new TableInfo.Column("coProcId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("callerId", new TableInfo.Column("callerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("msgType", new TableInfo.Column("msgType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("msg", new TableInfo.Column("msg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("returnCode", new TableInfo.Column("returnCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("iCallerId", new TableInfo.Column("iCallerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("iMsgType", new TableInfo.Column("iMsgType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("iMsg", new TableInfo.Column("iMsg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("iReturnCode", new TableInfo.Column("iReturnCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("progressInd", new TableInfo.Column("progressInd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("timeExpiration", new TableInfo.Column("timeExpiration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("scheduled", new TableInfo.Column("scheduled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The expected table has no foreign keys and no indices, so adding either to the
                // live table also makes the equality check below fail.
                TableInfo _info = new TableInfo("transaction_table", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // TableInfo.read inspects the table as it exists in the opened file; any
                // difference from _info in columns, keys or indices stops the open with a message
                // listing both.
                TableInfo _existing = TableInfo.read(_db, "transaction_table");
                if (!_info.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "transaction_table(com.motorola.camera.background.service.jms.db.Transaction).\n Expected:\n"
                            + _info + "\n Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops full-text-search sync triggers before migrations run; onPostMigrate has
                // nothing to restore.
                DBUtil.dropFtsSyncTriggers(_db);
            }
        };
        // The first hash must equal the one written into room_master_table in createAllTables; the
        // second is a legacy hash RoomOpenHelper also accepts when checking an existing file.
        RoomOpenHelper room_open_helper = new RoomOpenHelper(configuration,
                _openCallback, "374d2ffe666e5f85da87a5ef422c441d", "f61bd763acf03590786752819d1dc1e8");
        Context context = configuration.context;
        // The two false flags keep the file out of the no-backup directory and disallow data loss
        // during recovery; the factory from the configuration then builds the concrete helper.
        SupportSQLiteOpenHelper.Configuration helper_configuration =
                new SupportSQLiteOpenHelper.Configuration(context, configuration.name,
                        room_open_helper, false, false);
        return configuration.sqliteOpenHelperFactory.create(helper_configuration);
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Empty shadow-table and view maps; only transaction_table is observed, so writes to it
        // notify observers registered on that table name.
        return new InvalidationTracker(this,
                new HashMap<>(0),
                new HashMap<>(0), "transaction_table");
    }

    @Override
    public final List getAutoMigrations(LinkedHashMap linkedHashMap) {
        // Returns an empty list: no automatic migrations are declared for this schema.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public final Map getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Maps the DAO class to an empty list, meaning it needs no type converters.
        hashMap.put(zzky.class, Collections.emptyList());
        return hashMap;
    }

    @Override
    public final zzky transactionDao() {
        // Double-checked locking: the volatile field is read once into a local for the fast path,
        // so after the first call no lock is taken.
        zzky dao = _transactionDao;
        if (dao != null) {
            return dao;
        }
        synchronized (this) {
            // Checked again under the lock because another thread may have built the DAO between
            // the first read and acquiring the monitor; without it two instances could be created.
            if (_transactionDao == null) {
                _transactionDao = new zzky(this);
            }
            dao = _transactionDao;
        }
        return dao;
    }
}
