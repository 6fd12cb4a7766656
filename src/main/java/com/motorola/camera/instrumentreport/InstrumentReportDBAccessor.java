package com.motorola.camera.instrumentreport;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;

/**
 * DB Accessor class to query/delete the records of the events table.
 */
public final class InstrumentReportDBAccessor {
    private static final String COLUMN_ID = "_id";

    public static final String COLUMN_TIMESTAMP = "timestamp";

    public static final String INSERTQUERY_COLUMNS[] = {COLUMN_ID, COLUMN_TIMESTAMP};

    // {@SQLiteDatabase} for getting writableDB.
    public SQLiteDatabase mDB;

    // Helper that creates the DB for the first time.
    public final InstrumentReportDBHelper mInstrumentReportDBHelper;

    /**
     * Volatile so a stop flag set on another thread is seen by the synchronized methods here.
     */
    public volatile boolean mStopped;

    public InstrumentReportDBAccessor() {
        mInstrumentReportDBHelper = new InstrumentReportDBHelper(CameraApp.sInstance);
    }

    /**
     * Method to Delete a record from the DB.
     *
     * @param data {@link Bundle} containing whereClause/whereArgs.
     */
    public final synchronized void deleteData(Bundle data) {
        // Once stopped, deletes are dropped silently rather than reopening the database.
        if (this.mStopped) return;
        // Reopens lazily, so a connection closed elsewhere is replaced on the next call.
        if (mDB == null || !mDB.isOpen()) {
            try {
                mDB = mInstrumentReportDBHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                Log.e("InstrumentReportDBAccessor", "Exception getting DB connection:" + e);
                return;
            }
        }
        // A null WHERE_CLAUSE in the bundle deletes every row of the events table.
        mDB.delete(
                "events",
                data.getString("WHERE_CLAUSE"),
                data.getStringArray("WHERE_ARGS"));
    }

    /**
     * Adds one row to the events table; dropped once stopped, like deleteData.
     *
     * @param values the column values of the row.
     */
    public final synchronized void insertData(android.content.ContentValues values) {
        if (this.mStopped) return;
        if (mDB == null || !mDB.isOpen()) {
            try {
                mDB = mInstrumentReportDBHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                Log.e("InstrumentReportDBAccessor", "Exception getting DB connection:" + e);
                return;
            }
        }
        mDB.insert("events", null, values);
    }

    /**
     * Method to return {@link Cursor} for the query passed.
     *
     * @param data {@link Bundle} containing the raw SQL and its selection args.
     * @return {@link Cursor} for the DB query.
     */
    public final synchronized Cursor rawQueryData(Bundle data) {
        Cursor cursor;
        // Callers must handle null, which is returned when stopped, on connection failure or on a
        // bad query.
        if (this.mStopped) return null;
        if (mDB == null || !mDB.isOpen()) {
            try {
                mDB = mInstrumentReportDBHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                Log.e("InstrumentReportDBAccessor", "Exception getting DB connection:" + e);
                return null;
            }
        }
        // Any exception from the query, including malformed SQL, is logged and turned into a null
        // cursor.
        try {
            cursor = mDB.rawQuery(data.getString("RAW_SQL"), data.getStringArray("SELECTION_ARGS"));
        } catch (Exception e) {
            Log.e("InstrumentReportDBAccessor", "Exception getting cursor: " + e);
            return null;
        }
        return cursor;
    }

/**
 * Holder class, so the accessor is built on first use of INSTANCE.
 */
public static abstract class LazyLoader {

    public static final InstrumentReportDBAccessor INSTANCE = new InstrumentReportDBAccessor();
}
}
