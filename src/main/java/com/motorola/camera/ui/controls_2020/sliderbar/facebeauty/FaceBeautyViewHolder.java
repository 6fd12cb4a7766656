/*
 * Caches the row's content container, icon and label views, each looked up once by id from the
 * inflated item, so FaceBeautyAdapter can bind without further lookups. Every lookup is
 * null-checked and then cast. A layout that lacks one of these ids, or uses another view type for
 * it, fails as soon as the holder is built.
 */
package com.motorola.camera.ui.controls_2020.sliderbar.facebeauty;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.camera3.R;

import kotlin.jvm.internal.Intrinsics;

public final class FaceBeautyViewHolder extends RecyclerView.ViewHolder {
    public final ConstraintLayout contentLayout;
    public final ImageView imageView;
    public final TextView textView;

    public FaceBeautyViewHolder(View view) {
        super(view);
        View contentView = view.findViewById(R.id.face_beauty_item_content);
        Intrinsics.checkNotNullExpressionValue(contentView, "itemView.findViewById(R.…face_beauty_item_content)");
        this.contentLayout = (ConstraintLayout) contentView;
        View imageItemView = view.findViewById(R.id.face_beauty_item_image);
        Intrinsics.checkNotNullExpressionValue(imageItemView, "itemView.findViewById(R.id.face_beauty_item_image)");
        this.imageView = (ImageView) imageItemView;
        View textItemView = view.findViewById(R.id.face_beauty_item_text);
        Intrinsics.checkNotNullExpressionValue(textItemView, "itemView.findViewById(R.id.face_beauty_item_text)");
        this.textView = (TextView) textItemView;
    }
}
