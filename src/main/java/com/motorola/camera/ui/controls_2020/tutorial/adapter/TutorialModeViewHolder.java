/*
 * Resolves the seven views of one tutorial mode item once, when the holder is created: background,
 * icon, title, content, comparison row, card and animation player. Each lookup goes through a
 * Kotlin null check and then a cast, in the order shown. A layout missing one of these ids, or
 * using a different view type for it, therefore fails at construction rather than later when the
 * holder is bound.
 */
package com.motorola.camera.ui.controls_2020.tutorial.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.camera.arch.view.custom.AnimationPlayerView;
import com.motorola.camera3.R;

import kotlin.jvm.internal.Intrinsics;

public final class TutorialModeViewHolder extends RecyclerView.ViewHolder {
    public final CardView itemCard;
    public final LinearLayout itemComparison;
    public final ImageView itemIcon;
    public final TextView itemContent;
    public final ImageView itemBackground;
    public final TextView itemTitle;
    public final AnimationPlayerView itemVideo;

    public TutorialModeViewHolder(View view) {
        super(view);
        View backgroundView = view.findViewById(R.id.tutorial_mode_item_background);
        // Throws with this message if the id is missing; the message is only a label and does not
        // affect the lookup.
        Intrinsics.checkNotNullExpressionValue(backgroundView, "itemView.findViewById(R.…ial_mode_item_background)");
        this.itemBackground = (ImageView) backgroundView;
        View iconView = view.findViewById(R.id.tutorial_mode_item_icon);
        Intrinsics.checkNotNullExpressionValue(iconView, "itemView.findViewById(R.….tutorial_mode_item_icon)");
        this.itemIcon = (ImageView) iconView;
        // The view found under this id is stored as itemTitle and cast to TextView.
        View titleView = view.findViewById(R.id.tutorial_mode_item_tile);
        Intrinsics.checkNotNullExpressionValue(titleView, "itemView.findViewById(R.….tutorial_mode_item_tile)");
        this.itemTitle = (TextView) titleView;
        View contentView = view.findViewById(R.id.tutorial_mode_item_content);
        Intrinsics.checkNotNullExpressionValue(contentView, "itemView.findViewById(R.…torial_mode_item_content)");
        this.itemContent = (TextView) contentView;
        // Cast to LinearLayout, so the layout must declare this id on a LinearLayout or one of its
        // subclasses.
        View comparisonView = view.findViewById(R.id.tutorial_mode_comparison);
        Intrinsics.checkNotNullExpressionValue(comparisonView, "itemView.findViewById(R.…tutorial_mode_comparison)");
        this.itemComparison = (LinearLayout) comparisonView;
        View cardView = view.findViewById(R.id.tutorial_mode_item_card);
        Intrinsics.checkNotNullExpressionValue(cardView, "itemView.findViewById(R.….tutorial_mode_item_card)");
        this.itemCard = (CardView) cardView;
        View videoView = view.findViewById(R.id.tutorial_mode_item_video);
        Intrinsics.checkNotNullExpressionValue(videoView, "itemView.findViewById(R.…tutorial_mode_item_video)");
        // The cast requires the layout to hold an AnimationPlayerView under this id; any other
        // view type throws ClassCastException here.
        this.itemVideo = (AnimationPlayerView) videoView;
    }
}
