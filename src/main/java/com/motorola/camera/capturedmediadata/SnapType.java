package com.motorola.camera.capturedmediadata;

import android.util.SparseArray;

import androidx.annotation.Keep;

/**
 * Type of snapshot captured.
 */
@Keep
public enum SnapType {
    /**
     * mIdx values are unique, so each one maps to exactly one constant in the lookup table.
     */
    NORMAL(0, ""),
    BEST_SHOT(1, "_TOP"),
    ALT_BEST_SHOT_2(2, "_TP2"),
    ALT_BEST_SHOT_3(3, "_TP3"),
    ALT_BEST_SHOT_4(4, "_TP4"),
    ALT_BEST_SHOT_5(5, "_TP5"),
    VIDEO_HDR(6, "_HDR"),
    COMP_SHOT(7, "_COMP"),
    AI_LLS(8, "_AI"),
    AI_IST(9, "_IS"),
    AI_CUD(10, "_CUD"),
    UNKNOWN(-1, "");

    // Lookup table
    private final static SparseArray<SnapType> mLookup = new SparseArray<>();
    static {
        // Fills the lookup from every constant, UNKNOWN under -1 included.
        for (final SnapType type : SnapType.values()) {
            mLookup.put(type.mIdx, type);
        }
    }
    // Accessors
    public boolean hasSuffix() {
        // NORMAL and UNKNOWN have an empty suffix, so this is false for them.
        return mSuffix != null && !mSuffix.isEmpty();
    }
    // Instance properties
    public final int mIdx;
    public final String mSuffix;

    SnapType(int i, String s) {
        mIdx = i;
        mSuffix = s;
    }
}
