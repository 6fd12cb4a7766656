/*
 * Binds one ControlBarSettingValueItem to a FrameLayout holding a single ImageButton. The item's
 * icon and description go to the button's image and content description, its lock state picks the
 * button's alpha, and a click hands the item to the DataBindingClickListener. setVariable and
 * onFieldChange only set bits in mDirtyFlags and ask for a rebind. executeBindings later takes and
 * clears those bits under the object lock and updates only the views whose bits are set: 1 for
 * item replaced or all its fields changed, 2 for click listener, 4 for item field 1 changed, 8 for
 * the first pass.
 */
package com.motorola.camera.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.databinding.ViewDataBinding;

import com.motorola.camera.generated.callback.OnClickListener;
import com.motorola.camera.ui.controls_2020.DataBindingClickListener;
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarSettingValueItem;
import com.motorola.camera3.R;

public final class ControlBarSettingValueItemBindingH383dpNormalImpl extends ControlBarSettingValueItemBinding implements OnClickListener.Listener {
    /**
     * Pending-change bits, always read and written inside synchronized(this); bit 2 is set but no
     * view update reads it, because the click path looks up mClickListener when the click happens.
     */
    public long mDirtyFlags;
    public final ImageButton mboundView1;
    /**
     * The only click callback, created with id 1; _internalCallbackOnClick ignores the id it
     * reports.
     */
    public final OnClickListener mCallback1;

    public ControlBarSettingValueItemBindingH383dpNormalImpl(View view) {
        // mapBindings collects the layout's two tagged views into an array: index 0 is the root
        // FrameLayout and index 1 the ImageButton.
        this(view, ViewDataBinding.mapBindings(view, 2, null));
    }

    private ControlBarSettingValueItemBindingH383dpNormalImpl(View view, Object[] boundViews) {
        super(view);
        this.mDirtyFlags = -1;
        ((FrameLayout) boundViews[0]).setTag(null);
        ImageButton imageButton = (ImageButton) boundViews[1];
        this.mboundView1 = imageButton;
        // Clearing the tag removes the marker mapBindings used to find this view.
        imageButton.setTag(null);
        // Lets later binding lookups on this root view return this instance.
        view.setTag(R.id.dataBinding, this);
        this.mCallback1 = new OnClickListener(this, 1, 0);
        synchronized (this) {
            // Narrows the all-ones start value to bit 8 alone, which lies inside both masks 13 and
            // 9, so the first executeBindings sets icon, description, alpha and the click listener
            // once.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any change bit is waiting; this binding has no child bindings to check.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void executeBindings() {
        long lockState;
        long dirtyFlags;
        String description;
        float alpha;
        int iconRes;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Taking and clearing under the lock means a change that arrives during binding sets
            // fresh bits for the next pass instead of being lost.
            this.mDirtyFlags = 0;
        }
        ControlBarSettingValueItem controlBarSettingValueItem = this.mItem;
        String contentDescription = null;
        int icon = 0;
        // 13 is 1|4|8, the cases that need alpha recomputed. Example: only field 1 changed, so
        // dirtyFlags is 4 and itemDirty is 4, but (4 & 9) == 0, so icon and description stay as
        // they are and only alpha is set.
        long itemDirty = 13 & dirtyFlags;
        if (itemDirty != 0) {
            // Icon and description are read only when bit 1 or 8 is set; with a null item they
            // fall back to 0 and null.
            if ((dirtyFlags & 9) == 0 || controlBarSettingValueItem == null) {
                description = null;
                iconRes = 0;
            } else {
                icon = controlBarSettingValueItem.icon;
                description = controlBarSettingValueItem.description;
            }
            if (controlBarSettingValueItem != null) {
                float itemAlpha;
                // Example: isLocked true with isPermanentLock false gives lockState 2 and the
                // enabled alpha; only both true gives 1.
                if (controlBarSettingValueItem.isLocked && controlBarSettingValueItem.isPermanentLock) {
                    lockState = 1;
                } else {
                    lockState = 2;
                }
                // Permanently locked items are drawn with the disabled alpha
                if (lockState == 2) {
                    itemAlpha = controlBarSettingValueItem.context.getResources().getFloat(R.dimen.control_icon_enabled);
                } else {
                    itemAlpha = controlBarSettingValueItem.context.getResources().getFloat(R.dimen.control_icon_disabled);
                }
                alpha = itemAlpha;
                contentDescription = description;
                iconRes = icon;
                icon = iconRes;
            } else {
                contentDescription = description;
                // With no item the alpha is 0, so the button is fully transparent.
                alpha = 0.0f;
                iconRes = icon;
                icon = iconRes;
            }
        } else {
            alpha = 0.0f;
        }
        if ((9 & dirtyFlags) != 0) {
            // Resource 0 leaves the button without an image when the item is null.
            this.mboundView1.setImageResource(icon);
            if (ViewDataBinding.SDK_INT >= 4) {
                this.mboundView1.setContentDescription(contentDescription);
            }
        }
        if ((dirtyFlags & 8) != 0) {
            // Only the first pass attaches the listener, because mCallback1 never changes;
            // swapping mClickListener needs no view update.
            this.mboundView1.setOnClickListener(this.mCallback1);
        }
        if (itemDirty != 0 && ViewDataBinding.SDK_INT >= 11) {
            this.mboundView1.setAlpha(alpha);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (2 == variableId) {
            // The new listener takes effect on the next click without a rebind, since
            // _internalCallbackOnClick reads this field at that moment.
            this.mClickListener = (DataBindingClickListener) variable;
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            notifyPropertyChanged(2);
            requestRebind();
        } else if (3 != variableId) {
            return false;
        } else {
            ControlBarSettingValueItem controlBarSettingValueItem = (ControlBarSettingValueItem) variable;
            // Moves property observation from the previous item to this one under local id 0, so
            // the item's change events reach onFieldChange.
            updateRegistration(0, controlBarSettingValueItem, ViewDataBinding.CREATE_PROPERTY_LISTENER);
            this.mItem = controlBarSettingValueItem;
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            notifyPropertyChanged(3);
            requestRebind();
        }
        return true;
    }

    @Override
    public boolean onFieldChange(Object object, int localFieldId, int fieldId) {
        // Only the item observed as local field 0 is handled.
        if (localFieldId != 0) {
            return false;
        }
        // Field id 0 means the whole object changed, so bit 1 redoes everything tied to the item;
        // field id 1 sets bit 4 and refreshes only alpha; any other id returns false and causes no
        // rebind.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId != 1) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
    }

    @Override
    public void _internalCallbackOnClick(int sourceId) {
        // Both fields are read at click time; the listener may receive a null item, and nothing
        // happens when no listener is set.
        DataBindingClickListener dataBindingClickListener = this.mClickListener;
        ControlBarSettingValueItem controlBarSettingValueItem = this.mItem;
        if (dataBindingClickListener != null) {
            dataBindingClickListener.onClick(controlBarSettingValueItem);
        }
    }
}
