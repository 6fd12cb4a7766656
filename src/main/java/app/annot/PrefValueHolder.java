/*
 * Keeps a fixed initial value and a changeable current one. Equality, hash and text use initialVal
 * alone, so changing currentValue never changes whether two holders are equal or what their hash
 * is.
 */
package app.annot;

import kotlin.jvm.internal.Intrinsics;

public final class PrefValueHolder {
    public final Object initialVal;
    public Object currentValue;

    public PrefValueHolder(Object initialVal) {
        this.initialVal = initialVal;
        currentValue = initialVal;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrefValueHolder)) {
            return false;
        }
        PrefValueHolder other = (PrefValueHolder) o;
        // A null-safe comparison, so two holders whose initial values are both null are equal.
        if (!Intrinsics.areEqual(initialVal, other.initialVal)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object initialVal = this.initialVal;
        // A null initial value hashes to 0.
        return initialVal == null ? 0 : initialVal.hashCode();
    }

    @Override
    public final String toString() {
        return "CoreHelperPrefValueHolder(initialVal=" + initialVal + ")";
    }
}
