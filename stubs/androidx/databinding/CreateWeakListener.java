// Stand-in for the androidx data binding runtime (androidx.databinding:databinding-runtime, not served here):
// makes the weak listener a binding registers on one observed field.
package androidx.databinding;

import java.lang.ref.ReferenceQueue;

public interface CreateWeakListener {
    WeakListener create(ViewDataBinding viewDataBinding, int localFieldId, ReferenceQueue<Object> referenceQueue);
}
