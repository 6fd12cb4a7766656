package com.motorola.camera.background.provider.filedatacontract;

import android.content.Context;

import androidx.appcompat.widget.TooltipPopup;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.work.impl.WorkDatabase_Impl$1;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation that exposes one DAO over the table named "fileData_table".
 */
public final class FileDataDatabase_Impl extends FileDataDatabase {
    public volatile TooltipPopup _fileDataDao;

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so no shadow tables and no view-to-table mappings are registered
        // with the tracker.
        HashMap map = new HashMap<>(0);
        HashMap map1 = new HashMap<>(0);
        return new InvalidationTracker(this, map, map1, "fileData_table");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The two hash strings are identity hashes for the schema that Room checks when opening
        // the database. If the schema changes without updating them, the open will fail
        // validation.
        RoomOpenHelper helper = new RoomOpenHelper(configuration, new WorkDatabase_Impl$1(this, 2, 2),
                "41277b012cb2d2018b09947c5a388aa5", "98dc219156d828cdf4184b14ded41339");
        Context context = configuration.context;
        String name = configuration.name;
        SupportSQLiteOpenHelper.Configuration configuration1 = new SupportSQLiteOpenHelper.Configuration(context, name,
                helper, false, false);
        // The allow-data-loss and callback flags passed in above are both false.
        return configuration.sqliteOpenHelperFactory.create(configuration1);
    }

    // Creates the DAO lazily, double-checked under the database lock.
    @Override
    public final TooltipPopup fileDataDao() {
        // The fast path reads the volatile field without taking the lock. The lock is taken only
        // on first creation, and a second check under the lock stops two threads from each
        // building a DAO.
        if (_fileDataDao != null) {
            return _fileDataDao;
        }
        TooltipPopup popup;
        synchronized (this) {
            if (_fileDataDao == null) {
                _fileDataDao = new TooltipPopup(this);
            }
            popup = _fileDataDao;
        }
        return popup;
    }

    @Override
    public final List getAutoMigrations(LinkedHashMap map) {
        // An empty list means there are no automatic migrations.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public final Map getRequiredTypeConverters() {
        HashMap map = new HashMap<>();
        // The DAO class is registered with no required type converters.
        map.put(TooltipPopup.class, Collections.emptyList());
        return map;
    }
}
