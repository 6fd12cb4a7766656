/*
 * Shows a setting's options as a row of single images in a RecyclerView, and lets ListAdapter diff
 * each submitted list with ControlPanelOptionDiffUtil. Each bound image takes its icon, selected
 * state, activated state and spoken description from a ControlPanelSettingOption. A click goes to
 * a ControlPanelOptionClickListener built from the option, this adapter and the position. The
 * three constructor callbacks are stored as public fields for that listener, and this class never
 * calls them itself.
 */
package com.motorola.camera.ui.controls_2020.controlpanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.camera3.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import android.view.View;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class ControlPanelOptionsAdapter extends ListAdapter {
    public final Function0 canChangeValue;
    public final Function0 disabledToast;
    public final Function1 onItemSelected;

    /**
     * The argument order differs from the field order: onItemSelected comes second and
     * disabledToast third.
     */
    public ControlPanelOptionsAdapter(Function0 canChangeValue, Function1 onItemSelected, Function0 disabledToast) {
        super(new ControlPanelOptionDiffUtil());
        this.canChangeValue = canChangeValue;
        this.onItemSelected = onItemSelected;
        this.disabledToast = disabledToast;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ControlPanelOptionsAdapter.SingleImageViewHolder singleImageViewHolder = (ControlPanelOptionsAdapter.SingleImageViewHolder) viewHolder;
        ControlPanelSettingOption controlPanelSettingOption = (ControlPanelSettingOption) getItem(position);
        ImageView imageView = (ImageView) singleImageViewHolder.imageView$delegate.getValue();
        Number number = controlPanelSettingOption.icon;
        // When icon is null, the image keeps whatever drawable an earlier bind left on this
        // recycled view.
        if (number != null) {
            imageView.setImageResource(number.intValue());
        }
        imageView.setSelected(controlPanelSettingOption.selected);
        // Enabled maps to the activated state, not to View.setEnabled, so a disabled option still
        // receives clicks and reaches the listener.
        imageView.setActivated(controlPanelSettingOption.enabled);
        imageView.setOnClickListener(new ControlPanelOptionClickListener(controlPanelSettingOption, this, position));
        imageView.setContentDescription(controlPanelSettingOption.contentDescription);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Context context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ControlPanelOptionsAdapter.SingleImageViewHolder(LayoutInflater.from(context).inflate(R.layout.control_panel_option_layout, parent, false));
    }

public static final class SingleImageViewHolder extends RecyclerView.ViewHolder {
    /**
     * The image view is found on the first getValue and then cached for the life of the holder.
     */
    public final Lazy imageView$delegate = LazyKt.lazy(() -> itemView.findViewById(R.id.image_view));

    public SingleImageViewHolder(View view) {
        super(view);
    }
}
}
