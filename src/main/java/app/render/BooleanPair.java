/*
 * Immutable holder for two boolean flags, with no equality or hashing of its own.
 */
package app.render;

public final class BooleanPair {
    public final boolean first;
    public final boolean second;

    public BooleanPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
