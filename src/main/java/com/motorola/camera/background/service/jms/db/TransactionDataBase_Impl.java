package com.motorola.camera.background.service.jms.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper$Configuration;
import androidx.work.impl.WorkDatabase_Impl$1;

import com.google.android.gms.internal.mlkit_vision_common.zzky;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database holding only transaction_table.
 */
public final class TransactionDataBase_Impl extends TransactionDataBase {
    /**
     * Volatile so the unsynchronized first read in transactionDao sees a fully constructed DAO
     * published by another thread.
     */
    public volatile zzky _transactionDao;

    public TransactionDataBase_Impl() {}

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        WorkDatabase_Impl$1 _openCallback = new WorkDatabase_Impl$1(this, 3, 3);
        // The two hash strings are the schema identity Room checks against the stored database on
        // open; changing the schema without updating them causes an open-time mismatch.
        RoomOpenHelper room_open_helper = new RoomOpenHelper(configuration,
                _openCallback, "374d2ffe666e5f85da87a5ef422c441d", "f61bd763acf03590786752819d1dc1e8");
        Context context = configuration.context;
        SupportSQLiteOpenHelper$Configuration helper_configuration =
                new SupportSQLiteOpenHelper$Configuration(context, configuration.name,
                        room_open_helper, false, false);
        return configuration.sqliteOpenHelperFactory.create(helper_configuration);
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Only transaction_table is observed; no shadow tables or views are registered.
        return new InvalidationTracker(this,
                new HashMap<>(0),
                new HashMap<>(0), "transaction_table");
    }

    @Override
    public final List getAutoMigrations(LinkedHashMap linkedHashMap) {
        // No automatic migrations are provided.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public final Map getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        hashMap.put(zzky.class, Collections.emptyList());
        return hashMap;
    }

    @Override
    public final zzky transactionDao() {
        // Double-checked locking: fast path with no lock once the DAO exists; the second null
        // check inside the lock keeps two threads from each creating one.
        zzky dao = _transactionDao;
        if (dao != null) {
            return dao;
        }
        synchronized (this) {
            if (_transactionDao == null) {
                _transactionDao = new zzky(this);
            }
            dao = _transactionDao;
        }
        return dao;
    }
}
