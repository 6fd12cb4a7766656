// Stand-in for the androidx data binding runtime (androidx.databinding:databinding-runtime, not served here):
// a listener on one observed field that holds its binding weakly, so a dropped binding stops listening.
package androidx.databinding;

import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class WeakListener extends WeakReference<ViewDataBinding> {
    private final ObservableReference mObservable;
    protected final int mLocalFieldId;
    private Object mTarget;

    WeakListener(ViewDataBinding binder, int localFieldId, ObservableReference observable,
            ReferenceQueue<Object> referenceQueue) {
        super(binder, referenceQueue);
        mLocalFieldId = localFieldId;
        mObservable = observable;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        mObservable.setLifecycleOwner(lifecycleOwner);
    }

    public void setTarget(Object object) {
        mTarget = object;
        if (mTarget != null) {
            mObservable.addListener(mTarget);
        }
    }

    public boolean unregister() {
        boolean unregistered = false;
        if (mTarget != null) {
            mObservable.removeListener(mTarget);
            unregistered = true;
        }
        mTarget = null;
        return unregistered;
    }

    public Object getTarget() {
        return mTarget;
    }

    /** The binding, or null once it was collected; a collected binding unregisters this listener. */
    protected ViewDataBinding getBinder() {
        ViewDataBinding binder = get();
        if (binder == null) {
            unregister();
        }
        return binder;
    }
}
