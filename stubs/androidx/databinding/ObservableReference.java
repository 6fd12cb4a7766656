// Stand-in for the androidx data binding runtime (androidx.databinding:databinding-runtime, not served here):
// the part of a weak listener that knows how to listen to one kind of observable.
package androidx.databinding;

import androidx.lifecycle.LifecycleOwner;

interface ObservableReference<T> {
    WeakListener<T> getListener();

    void addListener(T target);

    void removeListener(T target);

    void setLifecycleOwner(LifecycleOwner lifecycleOwner);
}
