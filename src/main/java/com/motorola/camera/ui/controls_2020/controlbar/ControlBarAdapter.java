/*
 * Feeds the main control bar list with one row per setting, and diffing uses the shared
 * setting-item callback. Each bound row gets its item, a selected state for auto-trigger or
 * always-on settings, a background tint and the adapter's single click listener. That listener
 * checks clickEnabled and the item's own rules, counts the interaction, and then invokes the
 * constructor's function with the row's setting.
 */
package com.motorola.camera.ui.controls_2020.controlbar;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ListAdapter;

import com.motorola.camera.databinding.ControlBarSettingItemBinding;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.ui.controls_2020.DataBindingViewHolder;
import com.motorola.camera3.BR;
import com.motorola.camera3.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ControlBarAdapter extends ListAdapter<ControlBarSettingItem, DataBindingViewHolder> {

    public final Function1<Setting, Unit> clickListener;
    /**
     * Starts false, so clicks are dropped until the owner enables them; the value adapter starts
     * at true instead.
     */
    public boolean clickEnabled;
    /**
     * Incremented by the click listener each time a click gets through its checks.
     */
    public int controlBarInteractions = 0;

    /**
     * Kind 0 makes the listener cast back to this adapter and call the one-argument callback.
     */
    public final ControlBarItemClickListener adapterClickListener = new ControlBarItemClickListener(this, 0);

    public ControlBarAdapter(Function1<Setting, Unit> clickListener) {
        super(ControlBarSettingItem.DIFF_UTIL);
        this.clickListener = clickListener;
    }

    /**
     * The id comes from the setting key's hash, the same key the diff callback uses to decide that
     * two items are the same row.
     */
    @Override
    public long getItemId(int position) {
        ControlBarSettingItem item = getItem(position);
        return item.setting.mKey.hashCode();
    }

    @NonNull
    @Override
    public DataBindingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ControlBarSettingItemBinding binding = ControlBarSettingItemBinding
                .inflate(layoutInflater, parent, false);
        return new DataBindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull DataBindingViewHolder dataBindingViewHolder, int position) {
        ControlBarSettingItem value = getItem(position);
        dataBindingViewHolder.binding.setVariable(BR.item, value);
        // The holder keeps the item as well as the binding variable.
        dataBindingViewHolder.item = value;

        // Set the view as selected if auto-trigger or always-on.
        boolean isSelected = value.isAutoTrigger || value.isAlwaysOn;
        dataBindingViewHolder.itemView.setSelected(isSelected);

        // Tint the button background with the item's colour.
        ImageButton iconBtn =
                dataBindingViewHolder.itemView
                        .findViewById(R.id.control_bar_item_btn);
        // backgroundTint is a colour resource id resolved on every bind, so a changed field takes
        // effect on the next bind.
        ColorStateList color = ContextCompat
                .getColorStateList(iconBtn.getContext(), value.backgroundTint);
        iconBtn.setBackgroundTintList(color);

        // All rows share one listener instance, which routes clicks back to this adapter.
        dataBindingViewHolder.binding.setVariable(BR.clickListener, adapterClickListener);
    }

}
