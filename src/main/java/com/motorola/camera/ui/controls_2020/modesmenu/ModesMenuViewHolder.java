/*
 * Finds the three views of one modes menu row once, when the holder is created, so that
 * ModesMenuAdapter can bind a mode's description, name and icon on every bind without searching
 * the view tree. Each lookup fails at once through a null check if the inflated layout lacks that
 * id.
 */
package com.motorola.camera.ui.controls_2020.modesmenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.camera3.R;

import kotlin.jvm.internal.Intrinsics;

public final class ModesMenuViewHolder extends RecyclerView.ViewHolder {
    public final View itemParentView;
    public final ImageView iconImageView;
    public final TextView nameTextView;

    public ModesMenuViewHolder(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.modes_menu_item);
        Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.modes_menu_item)");
        // The adapter sets the content description on this parent view, while the click listener
        // goes on itemView.
        this.itemParentView = findViewById;
        View findViewById2 = view.findViewById(R.id.modes_menu_item_name);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.modes_menu_item_name)");
        this.nameTextView = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.modes_menu_item_icon);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "itemView.findViewById(R.id.modes_menu_item_icon)");
        this.iconImageView = (ImageView) findViewById3;
    }
}
