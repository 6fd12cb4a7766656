package com.motorola.camera.editor.ui;

import com.motorola.camera3.R;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Document filter choices; mId is the value stored in button tags and mText the label string.
 */
public enum FilterButtonView$Mode {
    ORIGINAL(1, R.string.document_original),
    MONO(2, R.string.document_mono),
    ENHANCED(3, R.string.document_enhance);

    // Filter id to mode.
    public static final HashMap<Integer, FilterButtonView$Mode> mLookUp = new HashMap<>();
    public final int mId;
    public final int mText;

    static {
        // Ids must be unique; a duplicate would overwrite an earlier mode in mLookUp.
        for (FilterButtonView$Mode mode : EnumSet.allOf(FilterButtonView$Mode.class)) {
            mLookUp.put(mode.mId, mode);
        }
    }

    private FilterButtonView$Mode(int id, int text) {
        this.mId = id;
        this.mText = text;
    }
}
