package com.motorola.camera.ui.controls_2020;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that keeps a data binding and the item bound to it.
 */
public final class DataBindingViewHolder extends RecyclerView.ViewHolder {

    /** Binding of this view holder. */
    public final ViewDataBinding binding;

    /** Object that contains data of this view holder. */
    public Object item;

    /**
     * Constructor of the view holder.
     *
     * @param binding Binding of this view holder.
     */
    public DataBindingViewHolder(ViewDataBinding binding) {
        // The holder's view is the binding's root, so the binding has to exist before the holder
        // is created.
        super(binding.getRoot());
        this.binding = binding;
    }
}
