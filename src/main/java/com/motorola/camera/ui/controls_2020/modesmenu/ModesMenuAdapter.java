/*
 * Lists camera modes by integer id in a RecyclerView. Each row shows the mode's name and icon,
 * taken from the MODE setting in SettingsManager. The row whose id equals selectedMode is tinted
 * with the primary color and every other row white. Clicks go to a ModesMenuItemClickListener
 * built from the adapter, the mode id, the holder and the position. items starts as an empty list,
 * so no rows show until it is replaced. Assigning items or selectedMode does not notify the
 * RecyclerView on its own.
 */
package com.motorola.camera.ui.controls_2020.modesmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

import java.util.Collection;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

public final class ModesMenuAdapter extends RecyclerView.Adapter {
    public Function2 onItemClickListener;
    public int selectedMode;
    public List items = EmptyList.INSTANCE;

    @Override
    public final int getItemCount() {
        return ((Collection) this.items).size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ModesMenuViewHolder modesMenuViewHolder = (ModesMenuViewHolder) viewHolder;
        // Each entry in items must be a Number holding a mode id.
        int intValue = ((Number) this.items.get(position)).intValue();
        Resources resources = modesMenuViewHolder.nameTextView.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "holder.nameTextView.resources");
        // Mode 36 borrows the name string of mode 12, and every other mode uses its own name. A
        // null string id would fail when it is unboxed.
        String string = resources.getString(SettingsManager.get(SettingsManager.MODE).getString(intValue == 36 ? 12 : intValue).intValue());
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(Sett…_SELECT_COLOR else mode))");
        Context context = modesMenuViewHolder.itemView.getContext();
        // The same name serves as both the spoken description and the visible label.
        modesMenuViewHolder.itemParentView.setContentDescription(string);
        modesMenuViewHolder.nameTextView.setText(string);
        modesMenuViewHolder.itemView.setOnClickListener(new ModesMenuItemClickListener(this, intValue, modesMenuViewHolder, position));
        Intrinsics.checkNotNullExpressionValue(context, "context");
        ImageView imageView = modesMenuViewHolder.iconImageView;
        // The icon lookup uses the raw mode id, so mode 36 keeps its own icon even though it
        // shares its name with mode 12.
        imageView.setImageDrawable(ContextCompat.getDrawable(context, SettingsManager.get(SettingsManager.MODE).getAndroidIcon(intValue).intValue()));
        // Example: with selectedMode 5, the row for mode 5 gets primary_main and a row for mode 7
        // gets white.
        int color = ContextCompat.getColor(modesMenuViewHolder.itemView.getContext(), intValue == this.selectedMode ? R.color.primary_main : R.color.white);
        ColorStateList valueOf = ColorStateList.valueOf(color);
        Intrinsics.checkNotNullExpressionValue(valueOf, "valueOf(tintColor)");
        modesMenuViewHolder.nameTextView.setTextColor(color);
        // The same color tints both the label and the icon, so they change together when the
        // selection moves.
        imageView.setImageTintList(valueOf);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        return new ModesMenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.modes_menu_item, parent, false));
    }

    /**
     * Selecting the name while the row is attached lets a TextView set to marquee ellipsizing
     * scroll its text.
     */
    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        ((ModesMenuViewHolder) viewHolder).nameTextView.setSelected(true);
    }

    /**
     * Clearing the selection on detach stops that scrolling for recycled rows.
     */
    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        ((ModesMenuViewHolder) viewHolder).nameTextView.setSelected(false);
    }
}
