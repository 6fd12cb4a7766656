package com.motorola.camera.fsm.camera;

import android.util.ArraySet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Builder class for {@link StateKey} {@link Collection}s.
 */
public final class StateKeyCollectionBuilder {
    /**
     * A set, so adding the same key twice keeps a single entry.
     */
    public final ArraySet<StateKey> mKeys = new ArraySet<>();

    /**
     * Adds StateKeys to the set that will be built by this instance.
     */
    public final StateKeyCollectionBuilder add(StateKey... keys) {
        mKeys.addAll(Arrays.asList(keys));
        return this;
    }

    /**
     * Adds StateKeys to the set that will be built by this instance.
     */
    public final StateKeyCollectionBuilder add(Collection<StateKey> keys) {
        mKeys.addAll(keys);
        return this;
    }

    /**
     * Builds a read-only {@link Collection} of {@link StateKey}s.
     */
    public final Collection<StateKey> build() {
        // The result is a read-only view over the builder's set, not a copy, so later add calls on
        // this builder show through in it.
        return Collections.unmodifiableCollection(mKeys);
    }
}
