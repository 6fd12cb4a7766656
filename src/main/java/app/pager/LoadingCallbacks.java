/*
 * Holds a start callback and a stop callback for loading, typed as Function2 and Function3, with
 * value equality over both.
 */
package app.pager;

import app.live.DocumentContentLambda;
import app.live.PageClearLambda;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class LoadingCallbacks {
    public final Function2 loadingStart;
    public final Function3 loadingStop;

    /**
     * The fields are declared with the broader Function2 and Function3 interfaces, but this
     * constructor accepts only DocumentContentLambda and PageClearLambda, so those are the only
     * function types stored.
     */
    public LoadingCallbacks(DocumentContentLambda loadingStart, PageClearLambda loadingStop) {
        this.loadingStart = loadingStart;
        this.loadingStop = loadingStop;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoadingCallbacks)) {
            return false;
        }
        LoadingCallbacks loadingCallbacks = (LoadingCallbacks) obj;
        return Intrinsics.areEqual(this.loadingStart, loadingCallbacks.loadingStart) && Intrinsics.areEqual(this.loadingStop, loadingCallbacks.loadingStop);
    }

    /**
     * hashCode dereferences both callbacks, and the constructor does not check them, so each must
     * be non-null.
     */
    public final int hashCode() {
        return this.loadingStop.hashCode() + (this.loadingStart.hashCode() * 31);
    }

    public final String toString() {
        return "LoadingCallbacks(loadingStart=" + this.loadingStart + ", loadingStop=" + this.loadingStop + ")";
    }
}
