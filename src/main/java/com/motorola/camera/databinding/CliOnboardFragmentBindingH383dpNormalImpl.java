/*
 * Concrete binding for one onboarding layout variant. mapBindings locates the root and four
 * id-tagged views, and the typed ones are handed to the base class. Because the layout binds no
 * variables, the only state is a dirty flag. The constructor marks it dirty and requests a rebind;
 * executeBindings just clears it, so hasPendingBindings turns false after the first pass.
 */
package com.motorola.camera.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;
import com.motorola.camera.cli.onboard.CliOnboardViewPager;
import com.motorola.camera3.R;

public final class CliOnboardFragmentBindingH383dpNormalImpl extends CliOnboardFragmentBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long mDirtyFlags;

    static {
        // The numbers are slots in the array mapBindings returns; slot 0 is the root
        // ConstraintLayout, hence the array size of 5.
        sViewsWithIds.put(R.id.viewPager, 1);
        sViewsWithIds.put(R.id.tabLayout, 2);
        sViewsWithIds.put(R.id.smallCliOnboardClose, 3);
        sViewsWithIds.put(R.id.buttonNavigation, 4);
    }

    public CliOnboardFragmentBindingH383dpNormalImpl(View rootView) {
        this(rootView, ViewDataBinding.mapBindings(rootView, 5, sViewsWithIds));
    }

    private CliOnboardFragmentBindingH383dpNormalImpl(View rootView, Object[] bindings) {
        // Slots follow sViewsWithIds: 4 is the navigation button, 3 the close button and 1 the
        // pager.
        super(rootView, (Button) bindings[4], (ImageButton) bindings[3], (CliOnboardViewPager) bindings[1]);
        // type check on the tab layout binding
        TabLayout tabLayout = (TabLayout) bindings[2];
        // -1 sets every bit while the views are wired; it is narrowed to 1 before the rebind is
        // requested.
        this.mDirtyFlags = -1;
        ((ConstraintLayout) bindings[0]).setTag(null);
        rootView.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean onFieldChange(Object obj, int localFieldId, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object obj) {
        // Any variable id is accepted and nothing is stored, since the layout declares no
        // variables.
        return true;
    }
}
