/*
 * Pairs a caller-supplied scrollTo function with a fixed onZoom action, giving the pair value
 * equality, hashing and a readable toString.
 */
package app.pager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class ZoomableContentCallbacks {
    public final Function1 onZoom;
    public final Function1 scrollTo;

    /**
     * onZoom is always the shared DefaultZoomAction.INSTANCE, so equality between two instances
     * depends only on scrollTo.
     */
    public ZoomableContentCallbacks(Function1 scrollTo) {
        DefaultZoomAction defaultZoomAction = DefaultZoomAction.INSTANCE;
        this.onZoom = defaultZoomAction;
        this.scrollTo = scrollTo;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ZoomableContentCallbacks)) {
            return false;
        }
        ZoomableContentCallbacks zoomableContentCallbacks = (ZoomableContentCallbacks) obj;
        return Intrinsics.areEqual(this.onZoom, zoomableContentCallbacks.onZoom) && Intrinsics.areEqual(this.scrollTo, zoomableContentCallbacks.scrollTo);
    }

    public final int hashCode() {
        // hashCode dereferences scrollTo, which the constructor stores without a null check, so it
        // must be non-null.
        return this.scrollTo.hashCode() + (this.onZoom.hashCode() * 31);
    }

    public final String toString() {
        return "ZoomableContentCallbacks(onZoom=" + this.onZoom + ", scrollTo=" + this.scrollTo + ")";
    }
}
