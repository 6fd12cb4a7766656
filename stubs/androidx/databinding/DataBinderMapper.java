// Stand-in for the androidx data binding runtime (androidx.databinding:databinding-runtime, not served here):
// maps an inflated layout to its generated binding; each module's generated mapper extends it.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    /** The binding for a view inflated from layoutId, or null when this mapper doesn't know the layout. */
    public abstract ViewDataBinding getDataBinder(View view, int layoutId);

    /** The mappers of the modules this one depends on. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
