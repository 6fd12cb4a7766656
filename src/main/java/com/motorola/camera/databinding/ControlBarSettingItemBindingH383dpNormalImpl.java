/*
 * Renders a ControlBarSettingItem into one ImageButton and forwards clicks to a
 * DataBindingClickListener. setVariable stores the listener (id 2) or the item (id 3), sets a
 * dirty bit and requests a rebind; onFieldChange sets the item bit when the observed item reports
 * field 0. executeBindings swaps out the bits under the lock and applies only what changed. Bit 1
 * marks the item, bit 2 the listener and bit 4 the constructor's one-time click hookup.
 */
package com.motorola.camera.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.motorola.camera.generated.callback.OnClickListener;
import com.motorola.camera.ui.controls_2020.DataBindingClickListener;
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarSettingItem;
import com.motorola.camera3.R;

import kotlin.jvm.internal.Intrinsics;

public final class ControlBarSettingItemBindingH383dpNormalImpl extends ControlBarSettingItemBinding implements OnClickListener.Listener {
    public final OnClickListener mCallback4;
    public long mDirtyFlags;

    public ControlBarSettingItemBindingH383dpNormalImpl(View root) {
        this(root, ViewDataBinding.mapBindings(root, 2, null));
    }

    private ControlBarSettingItemBindingH383dpNormalImpl(View root, Object[] bindings) {
        super(root, (ImageButton) bindings[1]);
        this.mDirtyFlags = -1;
        this.controlBarItemBtn.setTag(null);
        ((FrameLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Source id 1 is echoed back to _internalCallbackOnClick, which ignores it because the
        // button is the only clickable view.
        this.mCallback4 = new OnClickListener(this, 1, 0);
        synchronized (this) {
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId) {
        DataBindingClickListener dataBindingClickListener = this.mClickListener;
        ControlBarSettingItem controlBarSettingItem = this.mItem;
        if (dataBindingClickListener != null) {
            // The item is read at click time and may be null if none has been set.
            dataBindingClickListener.onClick(controlBarSettingItem);
        }
    }

    @Override
    public final void executeBindings() {
        float alpha;
        String description;
        int icon;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Copying and then zeroing under the lock lets updates that arrive mid-pass set fresh
            // bits for the next pass.
            this.mDirtyFlags = 0;
        }
        ControlBarSettingItem controlBarSettingItem = this.mItem;
        // Mask 5 includes the initial bit 4, so the first pass applies item values even with no
        // item. For a null item that means image resource 0, a null description and alpha 0.
        long itemDirtyFlags = dirtyFlags & 5;
        if (itemDirtyFlags == 0 || controlBarSettingItem == null) {
            icon = 0;
            alpha = 0.0f;
            description = null;
        } else {
            icon = controlBarSettingItem.icon;
            alpha = controlBarSettingItem.getAlpha();
            description = controlBarSettingItem.description;
        }
        if (itemDirtyFlags != 0) {
            ImageView btn = this.controlBarItemBtn;
            Intrinsics.checkNotNullParameter(btn, "button");
            btn.setImageResource(icon);
            if (ViewDataBinding.SDK_INT >= 4) {
                this.controlBarItemBtn.setContentDescription(description);
            }
            if (ViewDataBinding.SDK_INT >= 11) {
                this.controlBarItemBtn.setAlpha(alpha);
            }
        }
        // The listener is attached only on the constructor's pass. A later bit-2 change needs no
        // rewiring, since the callback reads mClickListener at click time.
        if ((dirtyFlags & 4) != 0) {
            this.controlBarItemBtn.setOnClickListener(this.mCallback4);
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
        boolean z;
        if (localFieldId != 0) {
            return false;
        }
        ControlBarSettingItem controlBarSettingItem = (ControlBarSettingItem) obj;
        // Only field id 0 on local field 0 marks the item dirty; anything else returns false and
        // triggers no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
                z = true;
            }
        } else {
            z = false;
        }
        return z;
    }

    @Override
    public final boolean setVariable(int variableId, Object obj) {
        // Ids other than 2 and 3 return false, telling the caller this layout has no such
        // variable.
        if (2 == variableId) {
            this.mClickListener = (DataBindingClickListener) obj;
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            notifyPropertyChanged(2);
            requestRebind();
        } else {
            if (3 != variableId) {
                return false;
            }
            ControlBarSettingItem controlBarSettingItem = (ControlBarSettingItem) obj;
            // Moves the property listener to the new item, so only the current item's changes
            // reach onFieldChange.
            updateRegistration(0, controlBarSettingItem, ViewDataBinding.CREATE_PROPERTY_LISTENER);
            this.mItem = controlBarSettingItem;
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            notifyPropertyChanged(3);
            requestRebind();
        }
        return true;
    }
}
