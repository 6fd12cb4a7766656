/*
 * Supplies the per-field step that value classes chain inside hashCode: each call adds one field's
 * hash to the running total and multiplies by 31, and each result feeds the next call. The int
 * forms take the value first and the total second; the boolean forms take them the other way
 * round.
 */
package app.pdf;

/**
 * One step of the 31-based hash chain the value classes of the scanner build in hashCode: the
 * field's hash is added to the running result and the sum is multiplied by 31, so the next field
 * lands in a new slot. The order of the calls is the order of the fields.
 */
public final class HashCodes {

    private HashCodes() {
    }

    /** Folds a boolean field into the running hash {@code result}. */
    public static int addBoolean(int result, boolean value) {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so addBoolean(0, true) = 1231 *
        // 31 = 38161; int overflow wraps silently.
        return (Boolean.hashCode(value) + result) * 31;
    }

    /** Folds an int field into the running hash {@code result}. */
    public static int addInt(int value, int result) {
        return (Integer.hashCode(value) + result) * 31;
    }

    /** Same step as {@link #addBoolean}, for classes whose last slots are booleans. */
    public static int mixBoolean(int result, boolean value) {
        return addBoolean(result, value);
    }

    /** Same step as {@link #addInt}, for classes that mix an int in the middle of the chain. */
    public static int mixInt(int value, int result) {
        return addInt(value, result);
    }
}
