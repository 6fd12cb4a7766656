/*
 * Wraps the exception behind a failed page as one PageResult kind, the counterpart of
 * SuccessResult; equals, hashCode and toString depend on that exception alone.
 */
package app.pdf;

import kotlin.jvm.internal.Intrinsics;

public final class FailedResult implements PageResult {
    public final Exception ex;

    public FailedResult(Exception ex) {
        this.ex = ex;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FailedResult)) {
            return false;
        }
        FailedResult other = (FailedResult) o;
        // The comparison is null-safe, so two results with a null ex are equal. Exceptions compare
        // by identity, so two separately thrown exceptions make unequal results.
        if (!Intrinsics.areEqual(ex, other.ex)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Exception current = ex;
        return current == null ? 0 : current.hashCode();
    }

    @Override
    public final String toString() {
        return "Failed(ex=" + ex + ")";
    }
}
