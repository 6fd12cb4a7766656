package com.motorola.camera.fragments;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Keeps a tag beside the cursor so binders can tell group cursors (1) from child cursors (2).
 */
public final class ReportFragment$ReportCursorWrapper extends CursorWrapper {
    public final int mTag;

    public ReportFragment$ReportCursorWrapper(Cursor cursor, int tag) {
        super(cursor);
        this.mTag = tag;
    }
}
