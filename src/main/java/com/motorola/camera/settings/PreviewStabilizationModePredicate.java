/*
 * Keeps its comparison value in a final field set once by the no-argument constructor, so an
 * instance tests against the same value on every call.
 */
package com.motorola.camera.settings;

import java.util.function.IntPredicate;

/**
 * True only for 2, the only value the constructor sets.
 */
public final /* synthetic */ class PreviewStabilizationModePredicate
implements IntPredicate {
    public final /* synthetic */ int f$0;

    @Override
    public final boolean test(int n) {
        return n == this.f$0;
    }

    public /* synthetic */ PreviewStabilizationModePredicate() {
        this.f$0 = 2;
    }
}
