/*
 * Property delegate that reacts after each assignment to the property it backs, with the reaction
 * chosen by kind. Kind 0 invokes every callback in an ImageRendition's pending list. Kind 1
 * cancels and releases the ViewerController's current PageRequest when it is for a different page.
 * Any other kind forwards a boundary-detector state change to a PageBoundaryDetector's callback,
 * but only when the state object actually changed. The target must be the class that kind expects,
 * or the cast in afterChange fails.
 */
package app.render;

import app.live.PageBoundaryDetector;
import app.pager.PageRequest;
import app.pager.ViewerController;


import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

import kotlinx.coroutines.sync.Mutex;
import com.adobe.scan.sdk.ScanSession;

/**
 * Observable property whose reaction depends on {@code kind}: 0 runs the rendition's pending callbacks,
 * 1 cancels a page request that no longer matches the new page, any other value forwards boundary state changes.
 */
public final class ChangeObserver<T> extends ObservableProperty<T> {
    /**
     * Fixed at construction, and selects the branch that afterChange runs.
     */
    public final int kind;
    /**
     * Cast inside afterChange to ImageRendition, ViewerController or PageBoundaryDetector,
     * depending on kind.
     */
    public final Object target;

    public ChangeObserver(int kind, T initialValue, Object target) {
        super(initialValue);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Shortcut for kind 0 with a null initial value, used to back a File property of an
     * ImageRendition.
     */
    public ChangeObserver(ImageRendition receiver) {
        super(null);
        this.kind = 0;
        this.target = receiver;
    }

    @Override
    public final void afterChange(KProperty<?> property, T oldValue, T newValue) {
        // Copied into locals once so that every branch reads the same values.
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    Intrinsics.checkNotNullParameter(property, "property");
                    File newFile = (File) newValue;
                    File oldFile = (File) oldValue;
                    // Runs the callbacks in list order on every assignment, including when the
                    // same file is assigned again; the old and new files are not compared.
                    for (Function0<Unit> callback : ((ImageRendition) target).pending) {
                        callback.invoke();
                    }
                    return;
                }
            case 1:
                {
                    Intrinsics.checkNotNullParameter(property, "property");
                    // The page values must be Numbers; a null or a non-Number value makes this
                    // cast throw.
                    int newPage = ((Number) newValue).intValue();
                    ((Number) oldValue).intValue();
                    PageRequest request = ((ViewerController) target).owner;
                    // A request for the page that was just set is left running. When no request
                    // exists, nothing happens.
                    if (request != null && request.pageIndex != newPage) {
                        // Cancels the request's deferred job with no cause, then releases its
                        // mutex so that anything waiting on it can proceed.
                        request.deferredJob.cancel((CancellationException) null);
                        Mutex mutex = request.mutex;
                        // In kotlinx coroutines, unlocking a mutex that is not locked throws an
                        // IllegalStateException; any exception raised here is swallowed, so a
                        // request whose mutex is already free still counts as cancelled.
                        try {
                            mutex.unlock(null);
                        } catch (Exception ignored) {}
                    }
                    return;
                }
            default:
                {
                    Intrinsics.checkNotNullParameter(property, "property");
                    ScanSession.BoundaryDetector.State state = (ScanSession.BoundaryDetector.State) newValue;
                    // Compares by reference, which is enough for enum-style state values.
                    // Assigning the same state again fires no callback.
                    if ((ScanSession.BoundaryDetector.State) oldValue != state) {
                        ((PageBoundaryDetector) target).getCallbacks().getOnBoundaryStateChange().invoke(state);
                    }
                    return;
                }
        }
    }
}
