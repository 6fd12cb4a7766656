/*
 * Base binding for one control-bar setting button. It holds the ImageButton along with the
 * click-listener and item variables, which subclasses assign in setVariable and read when they
 * rebind or handle a click.
 */
package com.motorola.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.motorola.camera.ui.controls_2020.DataBindingClickListener;
import com.motorola.camera3.R;
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarSettingItem;

public abstract class ControlBarSettingItemBinding extends ViewDataBinding {
    public static final int clinitFlag;
    /**
     * Set through variable id 2 in the subclasses. While it is null, clicks on the button do
     * nothing.
     */
    public DataBindingClickListener mClickListener;
    /**
     * Set through variable id 3 and observed, so a field-0 change on it re-renders the icon,
     * description and alpha.
     */
    public ControlBarSettingItem mItem;
    public final ImageButton controlBarItemBtn;

    static {
        clinitFlag = 0;
    }

    public ControlBarSettingItemBinding(View rootView, ImageButton imageButton) {
        super(1, rootView);
        this.controlBarItemBtn = imageButton;
    }

    /** Inflates control_bar_setting_item and returns its binding (the variant picked by DataBinderMapperImpl). */
    public static ControlBarSettingItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.control_bar_setting_item, root, attachToRoot);
    }
}
