package com.motorola.camera.detector;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps smart camera scan results in a single table of smartcam.db, at schema version 2.
 */
public final class SmartCamResultsDBHelper extends SQLiteOpenHelper {
    public SmartCamResultsDBHelper(Context context) {
        super(context, "smartcam.db", null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The _id column autoincrements, and every other column is NOT NULL. Inserts must
        // therefore supply detection, type, scan_time and frame_file.
        db.execSQL("CREATE TABLE smartcam_results (_id INTEGER PRIMARY KEY AUTOINCREMENT, detection TEXT NOT NULL, type INTEGER NOT NULL, scan_time INTEGER NOT NULL, frame_file TEXT NOT NULL)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Migration to version 2 runs inside the upgrade transaction
        if (oldVersion + 1 == 2) {
            // The version 1 table is dropped and made again with the version 2 schema.
            db.execSQL("DROP TABLE IF EXISTS smartcam_results");
            onCreate(db);
        }
    }
}
