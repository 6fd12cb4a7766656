/*
 * Lists the selectable values of one setting, and each row is bound to a value item, its selected
 * state and a shared click listener of kind 1. Diffing uses the value-item callback. Accepted
 * clicks pass the setting together with the clicked value to the function given to the
 * constructor.
 */
package com.motorola.camera.ui.controls_2020.controlbar;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;

import com.motorola.camera.databinding.ControlBarSettingValueItemBinding;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.ui.controls_2020.DataBindingViewHolder;
import com.motorola.camera3.BR;
import com.motorola.camera3.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Adapter for showing the possible values a setting can assume. Notified when the user clicks on a
 * setting value.
 */
public final class ControlBarSettingValueAdapter extends ListAdapter<ControlBarSettingValueItem,
        DataBindingViewHolder> {

    /**
     * Receives the setting and the clicked item's value.
     */
    public final Function2<Setting, Object, Unit> clickListener;
    /**
     * Incremented by the click listener before clickListener runs.
     */
    public int controlBarInteractions = 0;
    /**
     * The constructor sets this to true, so value rows accept clicks immediately.
     */
    public boolean clickEnabled;

    /**
     * Kind 1 makes the listener cast back to this adapter type and call the two-argument callback.
     */
    public final ControlBarItemClickListener adapterClickListener = new ControlBarItemClickListener(this, 1);


    public ControlBarSettingValueAdapter(Function2<Setting, Object, Unit> clickListener) {
        super(ControlBarSettingValueItem.DIFF_UTIL);
        this.clickListener = clickListener;
        clickEnabled = true;
    }

    @NonNull
    @Override
    public DataBindingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ControlBarSettingValueItemBinding binding = ControlBarSettingValueItemBinding
                .inflate(layoutInflater, parent, false);
        return new DataBindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull DataBindingViewHolder dataBindingViewHolder, int position) {
        // The holder keeps the item as well as the binding variable.
        ControlBarSettingValueItem value = getItem(position);
        dataBindingViewHolder.binding.setVariable(BR.item, value);
        dataBindingViewHolder.item = value;

        // Set the view as selected if this is the current value.
        dataBindingViewHolder.itemView.setSelected(value.isSelected);

        // Every row shares this one listener instance.
        dataBindingViewHolder.binding.setVariable(BR.clickListener, adapterClickListener);
    }

}
