/*
 * Two static lookups turn small int codes into fixed names by testing one value at a time; name
 * covers 1 to 5 and stringValueOf covers 1 and 2.
 */
package com.motorola.camera.fsm.camera.modes;

/**
 * Maps int codes to names for two unrelated sets; valid codes start at 1, so 0 is never a valid
 * input to either method.
 */
public final class StateCodeNames {
    /**
     * For example, name(3) returns PROCESSING, while name(6) or name(0) reaches the throw below.
     */
    public static String name(int value) {
        if (value == 1) {
            return "IDLE";
        }

        if (value == 2) {
            return "INITIALIZED";
        }

        if (value == 3) {
            return "PROCESSING";
        }

        if (value == 4) {
            return "CANCEL";
        }

        if (value == 5) {
            return "COMPLETE";
        }

        // Unknown ordinal: fails with a NullPointerException
        throw null;
    }

    /**
     * Unlike name, an unknown code here returns the text "null" rather than throwing.
     */
    public static String stringValueOf(int value) {
        if (value == 1) {
            return "SUPERTYPE";
        }

        if (value == 2) {
            return "COMMON";
        }

        return "null";
    }
}
