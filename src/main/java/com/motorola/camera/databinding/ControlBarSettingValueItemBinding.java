/*
 * Base binding for a control-bar setting value entry. Unlike the setting-item binding, it exposes
 * no child views, only the click listener and ControlBarSettingValueItem variables that a layout
 * subclass assigns and renders.
 */
package com.motorola.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.motorola.camera.ui.controls_2020.DataBindingClickListener;
import com.motorola.camera3.R;
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarSettingValueItem;

public abstract class ControlBarSettingValueItemBinding extends ViewDataBinding {
    public static final int clinitFlag;
    public DataBindingClickListener mClickListener;
    public ControlBarSettingValueItem mItem;

    static {
        clinitFlag = 0;
    }

    public ControlBarSettingValueItemBinding(View rootView) {
        // Passes 1, as ControlBarSettingItemBinding does for its single observed item.
        super(1, rootView);
    }

    /** Inflates control_bar_setting_value_item and returns its binding (the variant picked by DataBinderMapperImpl). */
    public static ControlBarSettingValueItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.control_bar_setting_value_item, root, attachToRoot);
    }
}
