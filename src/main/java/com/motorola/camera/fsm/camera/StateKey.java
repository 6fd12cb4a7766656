package com.motorola.camera.fsm.camera;

import java.util.Arrays;

/**
 * This class is for key of a transition table, which is an ordered sequence of
 * keywords.
 */
public final class StateKey {
    /* The keywords array */
    public final StateKey$Key[] mKey;

    public StateKey(StateKey$Key... key) {
        // Copy the varargs array so that later changes to the caller's array cannot alter the hash
        // of a key already in a table.
        mKey = new StateKey$Key[key.length];
        System.arraycopy(key, 0, mKey, 0, key.length);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        StateKey key = (StateKey) o;

        return Arrays.equals(mKey, key.mKey);

    }

    @Override
    public final int hashCode() {
        // mKey is set to a non-null array in the constructor, so the zero branch is never taken.
        return mKey != null ? Arrays.hashCode(mKey) : 0;
    }

    @Override
    public final String toString() {
        return Arrays.toString(mKey);
    }
}
