/*
 * Creates and maintains the SQLite file that holds the single "events" table, into which KPI rows
 * are inserted through InstrumentReportDBAccessor. SQLiteOpenHelper calls onCreate when the file
 * has no schema yet, and onUpgrade or onDowngrade when the stored version differs from
 * DATABASE_VERSION. Both of those drop the table and rebuild it, so any version change discards
 * every stored row.
 */
package com.motorola.camera.instrumentreport;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.motorola.camera.CameraApp;

/**
 * Helper class to create/manage the KPI and current drain DB.
 */
public final class InstrumentReportDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "InstrumentReportDBHelper";

    // DB version number
    private static final int DATABASE_VERSION = 13;

    // DB table name
    private static final String TABLE_NAME = "events";

    // Coloumn in DB
    private static final String COLUMN_ID = "_id";

    private static final String DATABASE_NAME = "KPIAndCurrentDrain.db";

    public InstrumentReportDBHelper(CameraApp context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The timestamp column name comes from the accessor constant so its inserts match; keytag
        // and keytype are NOT NULL, so an insert lacking either is rejected by SQLite.
        String query = "CREATE TABLE " + TABLE_NAME + " ( " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", keytag TEXT NOT NULL" + ", keyvalue DOUBLE" + ", keytype TEXT NOT NULL" + ", taglevel INTEGER" + ", parenttag TEXT" + ", usecaseduration LONG" + ", hdr TEXT" + ", flash TEXT" + ", panorama BOOLEAN" + ", focus TEXT" + ", geotag BOOLEAN" + ", shutterttone BOOLEAN" + ", videomode TEXT" + ", camera TEXT" + ", mode INTEGER" + ", resolution TEXT" + ", coldstart BOOLEAN" + ", launchtype TEXT" + ", " + InstrumentReportDBAccessor.COLUMN_TIMESTAMP + " long,calbrtnvalue TEXT,calibrationkeytype BOOLEAN" + ", batterytemp TEXT" + ", batterylevel TEXT" + ", mediaserver TEXT" + ", qcdaemon TEXT" + ", motcam TEXT" + ", currentdrain TEXT" + " );";
        try {
            db.execSQL(query);
        } catch (SQLException e) {
            // A failure is only logged, leaving a database without the events table.
            Log.e(TAG, "Error " + e + " creating sql database using query " + query);
        }
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is attempted: the table is dropped and recreated empty.
        db.execSQL("DROP TABLE IF EXISTS events");
        onCreate(db);
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Same drop-and-recreate as a downgrade, so stored rows do not survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS events");
        onCreate(db);
    }
}
