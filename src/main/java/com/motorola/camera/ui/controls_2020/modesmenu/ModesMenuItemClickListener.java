/*
 * Click listener for one modes-menu row. A click makes the row's mode the adapter's selected mode,
 * rebinds the previously selected and newly selected rows, then reports the click to the adapter's
 * optional onItemClickListener.
 */
package com.motorola.camera.ui.controls_2020.modesmenu;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

public final class ModesMenuItemClickListener implements View.OnClickListener {
    public final ModesMenuAdapter adapter;
    public final int mode;
    public final ModesMenuViewHolder holder;
    public final int position;

    public ModesMenuItemClickListener(ModesMenuAdapter modesMenuAdapter, int mode, ModesMenuViewHolder modesMenuViewHolder, int position) {
        this.adapter = modesMenuAdapter;
        this.mode = mode;
        this.holder = modesMenuViewHolder;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ModesMenuAdapter modesMenuAdapter = this.adapter;
        Intrinsics.checkNotNullParameter(modesMenuAdapter, "this$0");
        ModesMenuViewHolder modesMenuViewHolder = this.holder;
        Intrinsics.checkNotNullParameter(modesMenuViewHolder, "$holder");
        // The old mode is read before overwriting so both the previous and the new rows are
        // rebound.
        int previousMode = modesMenuAdapter.selectedMode;
        modesMenuAdapter.selectedMode = this.mode;
        // If the previous mode is not in items, indexOf gives -1 and that index is passed on as
        // is.
        modesMenuAdapter.notifyItemChanged(modesMenuAdapter.items.indexOf(Integer.valueOf(previousMode)));
        // When the clicked mode was already selected, both calls refresh the same row.
        modesMenuAdapter.notifyItemChanged(modesMenuAdapter.items.indexOf(Integer.valueOf(modesMenuAdapter.selectedMode)));
        Function2 listener = modesMenuAdapter.onItemClickListener;
        // With no listener set, the click only changes the selection and rebinds rows.
        if (listener != null) {
            // The listener gets the name view and the position from bind time.
            listener.invoke(modesMenuViewHolder.nameTextView, Integer.valueOf(this.position));
        }
    }
}
