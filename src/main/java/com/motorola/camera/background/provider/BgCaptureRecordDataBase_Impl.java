package com.motorola.camera.background.provider;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper$Configuration;
import androidx.work.impl.WorkDatabase_Impl$1;

import com.google.android.material.datepicker.CalendarStyle;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.io.ByteStreamsKt;

@SuppressWarnings({"unchecked", "cast", "RedundantCast", "RedundantSuppression"})
public final class BgCaptureRecordDataBase_Impl extends BgCaptureRecordDataBase {
    public volatile CalendarStyle _bgCaptureRecordDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The two hash strings identify the schema; a schema change with stale hashes fails the
        // open check.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new WorkDatabase_Impl$1(this, 4, 1),
                "e052e49918b985576d177a7071e0a3de", "562c5cb97834304c4b63944675ad91dc");
        Context context = configuration.context;
        ByteStreamsKt.checkNotNullParameter(context, "context");
        String name = configuration.name;
        SupportSQLiteOpenHelper$Configuration helperConfiguration = new SupportSQLiteOpenHelper$Configuration(context,
                name, openHelper, false, false);
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Only bgCaptureRecord_table is tracked for invalidation, with no shadow tables and no
        // view mappings.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "bgCaptureRecord_table");
    }

    @Override
    public final Map getRequiredTypeConverters() {
        HashMap _typeConvertersMap = new HashMap<>();
        // The DAO class is listed with an empty converter list, so no type converters need
        // registering.
        _typeConvertersMap.put(CalendarStyle.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public final List getAutoMigrations(LinkedHashMap autoMigrationSpecsMap) {
        // No automatic migrations; a version change relies on the builder's migration settings.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final CalendarStyle captureRecordDao() {
        CalendarStyle bgCaptureRecordDao;
        // Fast path without locking; the field is volatile, so a published DAO is fully visible.
        if (this._bgCaptureRecordDao != null) {
            return this._bgCaptureRecordDao;
        }
        synchronized (this) {
            // Checked again under the lock so two racing threads never create two DAOs.
            if (this._bgCaptureRecordDao == null) {
                this._bgCaptureRecordDao = new CalendarStyle(this);
            }
            bgCaptureRecordDao = this._bgCaptureRecordDao;
        }
        return bgCaptureRecordDao;
    }
}
