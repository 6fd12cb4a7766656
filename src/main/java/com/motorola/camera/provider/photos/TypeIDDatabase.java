/*
 * SQLite helper for bestshot_provider.db at schema version 3. Its one table maps a media store ID,
 * which is the primary key so there is one row per ID, to a text special type ID. get creates a
 * single shared helper lazily, using double-checked locking on a volatile field. An upgrade drops
 * and recreates the table, which discards every stored mapping.
 */
package com.motorola.camera.provider.photos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * This SQLITE database maps media store IDs to special type IDs.
 */
public final class TypeIDDatabase extends SQLiteOpenHelper {
    public static volatile TypeIDDatabase mHelper;

    public TypeIDDatabase(Context context) {
        super(context, "bestshot_provider.db", null, 3);
    }

    /*
     * Returns the shared Type ID database
     */
    public static TypeIDDatabase get(Context context) {
        if (mHelper == null) {
            synchronized (TypeIDDatabase.class) {
                if (mHelper == null) {
                    // The context passed on the first call is the one kept for all later calls.
                    mHelper = new TypeIDDatabase(context);
                }
            }
        }
        return mHelper;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE special_types_mapper (media_store_id INTEGER PRIMARY KEY, special_type_id TEXT NOT NULL)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS special_types_mapper");
        db.execSQL("CREATE TABLE special_types_mapper (media_store_id INTEGER PRIMARY KEY, special_type_id TEXT NOT NULL)");
    }
}
