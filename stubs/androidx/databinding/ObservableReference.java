// Stand-in for the androidx data binding runtime (androidx.databinding:databinding-runtime, not served here):
// the part of a weak listener that knows how to listen to one kind of observable.
package androidx.databinding;

import androidx.lifecycle.LifecycleOwner;

interface ObservableReference {
    WeakListener getListener();

    /** Starts listening to target, an object of the kind this reference knows. */
    void addListener(Object target);

    void removeListener(Object target);

    void setLifecycleOwner(LifecycleOwner lifecycleOwner);
}
