package com.motorola.camera.ui.controls_2020.modesmenu;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

public final class ModesMenuItemClickListener implements View.OnClickListener {
    public final ModesMenuAdapter f$0;
    public final int f$1;
    public final ModesMenuViewHolder f$2;
    public final int f$3;

    public ModesMenuItemClickListener(ModesMenuAdapter modesMenuAdapter, int mode, ModesMenuViewHolder modesMenuViewHolder, int position) {
        this.f$0 = modesMenuAdapter;
        this.f$1 = mode;
        this.f$2 = modesMenuViewHolder;
        this.f$3 = position;
    }

    @Override
    public final void onClick(View view) {
        ModesMenuAdapter modesMenuAdapter = this.f$0;
        Intrinsics.checkNotNullParameter(modesMenuAdapter, "this$0");
        ModesMenuViewHolder modesMenuViewHolder = this.f$2;
        Intrinsics.checkNotNullParameter(modesMenuViewHolder, "$holder");
        // The old mode is read before overwriting so both the previous and the new rows are
        // rebound.
        int previousMode = modesMenuAdapter.selectedMode;
        modesMenuAdapter.selectedMode = this.f$1;
        // If the previous mode is not in items, indexOf gives -1 and that index is passed on as
        // is.
        modesMenuAdapter.notifyItemChanged(modesMenuAdapter.items.indexOf(Integer.valueOf(previousMode)));
        modesMenuAdapter.notifyItemChanged(modesMenuAdapter.items.indexOf(Integer.valueOf(modesMenuAdapter.selectedMode)));
        Function2 listener = modesMenuAdapter.onItemClickListener;
        if (listener != null) {
            // The listener gets the name view and the position from bind time.
            listener.invoke(modesMenuViewHolder.nameTextView, Integer.valueOf(this.f$3));
        }
    }
}
