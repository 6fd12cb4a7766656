/*
 * Binds a ControlBarSettingValueItem to a FrameLayout wrapping one ImageButton, with the same
 * logic as ControlBarSettingValueItemBindingH383dpNormalImpl. The item's icon and description
 * become the button's image and content description, and lock state chooses its alpha. Clicks pass
 * the current item to mClickListener. Setters and change events only mark bits in mDirtyFlags and
 * request a rebind. executeBindings consumes those bits atomically and refreshes only what they
 * cover: bit 1 item set or fully changed, 2 listener, 4 field 1 changed, 8 initial pass.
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

public final class ControlBarSettingValueItemBindingImpl extends ControlBarSettingValueItemBinding implements OnClickListener.Listener {
    /**
     * Guarded by synchronized(this); bit 2 triggers a rebind that changes no view, because the
     * listener is looked up only when a click occurs.
     */
    public long mDirtyFlags;
    /**
     * Sole click callback, id 1; the id passed back is not used.
     */
    public final OnClickListener mCallback7;
    public final ImageButton mboundView1;

    public ControlBarSettingValueItemBindingImpl(View view) {
        // Index 0 of the mapped array is the root FrameLayout, index 1 the ImageButton.
        this(view, ViewDataBinding.mapBindings(view, 2, null));
    }

    private ControlBarSettingValueItemBindingImpl(View view, Object[] boundViews) {
        super(view);
        this.mDirtyFlags = -1;
        ((FrameLayout) boundViews[0]).setTag(null);
        ImageButton imageButton = (ImageButton) boundViews[1];
        this.mboundView1 = imageButton;
        imageButton.setTag(null);
        // Stores this binding on the root view so later binding lookups for that view find it.
        view.setTag(R.id.dataBinding, this);
        this.mCallback7 = new OnClickListener(this, 1, 0);
        synchronized (this) {
            // Only bit 8 is left set, so the first pass applies icon, description, alpha and the
            // click listener together.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
            // Clearing the bits inside the lock keeps a concurrent change from being dropped; it
            // marks new bits for another pass.
            this.mDirtyFlags = 0;
        }
        ControlBarSettingValueItem controlBarSettingValueItem = this.mItem;
        String contentDescription = null;
        int icon = 0;
        // Mask 13 (1|4|8) selects the alpha cases. A change to field 1 alone gives dirtyFlags 4
        // and itemDirty 4, while 4 & 9 is 0, so only setAlpha runs.
        long itemDirty = 13 & dirtyFlags;
        if (itemDirty != 0) {
            // A null item, or a pass with only bit 4, yields icon 0 and a null description.
            if ((dirtyFlags & 9) == 0 || controlBarSettingValueItem == null) {
                description = null;
                iconRes = 0;
            } else {
                icon = controlBarSettingValueItem.icon;
                description = controlBarSettingValueItem.description;
            }
            if (controlBarSettingValueItem != null) {
                float itemAlpha;
                // Example: an item that is locked but not permanently locked gets lockState 2,
                // which selects the enabled alpha.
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
                // A null item gives alpha 0, so the button cannot be seen.
                alpha = 0.0f;
                iconRes = icon;
                icon = iconRes;
            }
        } else {
            alpha = 0.0f;
        }
        if ((9 & dirtyFlags) != 0) {
            this.mboundView1.setImageResource(icon);
            // setContentDescription is guarded to API level 4 and setAlpha below to level 11.
            if (ViewDataBinding.SDK_INT >= 4) {
                this.mboundView1.setContentDescription(contentDescription);
            }
        }
        if ((dirtyFlags & 8) != 0) {
            // The callback object is fixed, so attaching it once on the first pass is enough.
            this.mboundView1.setOnClickListener(this.mCallback7);
        }
        if (itemDirty != 0 && ViewDataBinding.SDK_INT >= 11) {
            this.mboundView1.setAlpha(alpha);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (2 == variableId) {
            // No view depends on this field; the next click picks up the new value.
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
            // Registers the item as observable local field 0 and stops observing the previous
            // item, so this item's changes reach onFieldChange.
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
        if (localFieldId != 0) {
            return false;
        }
        // Field id 0 (whole object) marks bit 1 and id 1 marks bit 4; other ids return false and
        // trigger no rebind.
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
        // The item may be null when passed on; without a listener the click does nothing.
        DataBindingClickListener dataBindingClickListener = this.mClickListener;
        ControlBarSettingValueItem controlBarSettingValueItem = this.mItem;
        if (dataBindingClickListener != null) {
            dataBindingClickListener.onClick(controlBarSettingValueItem);
        }
    }
}
