package com.motorola.camera.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.motorola.camera.ui.controls_2020.DataBindingClickListener;
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarSettingValueItem;

/**
 * Binding for one control bar value item, holding the item and the listener notified on click.
 */
public abstract class ControlBarSettingValueItemBinding extends ViewDataBinding {
    public static final int clinitFlag;
    public DataBindingClickListener mClickListener;
    public ControlBarSettingValueItem mItem;

    static {
        clinitFlag = 0;
    }

    public ControlBarSettingValueItemBinding(View rootView) {
        // One observable field is tracked so changes to the item can trigger a rebind.
        super(1, rootView);
    }
}
