package com.motorola.camera.ui.controls_2020.controlpanel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView$ViewHolder;
import androidx.window.core.Version$bigInteger$2;

import kotlin.SynchronizedLazyImpl;

public final class ControlPanelOptionsAdapter$SingleImageViewHolder extends RecyclerView$ViewHolder {
    /**
     * The image view is looked up lazily on first access and then kept for this holder.
     */
    public final SynchronizedLazyImpl imageView$delegate = new SynchronizedLazyImpl(new Version$bigInteger$2(this, 19));

    public ControlPanelOptionsAdapter$SingleImageViewHolder(View view) {
        super(view);
    }
}
