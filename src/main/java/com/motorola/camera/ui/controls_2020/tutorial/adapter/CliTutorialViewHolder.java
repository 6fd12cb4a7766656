/*
 * Finds the image, title and text views of one tutorial item once, when the holder is created, so
 * that each bind can set them without searching the view tree again. Each lookup is checked for
 * null and then cast, so a layout that lacks one of these ids fails at creation rather than when
 * it is bound.
 */
package com.motorola.camera.ui.controls_2020.tutorial.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.camera3.R;

import kotlin.jvm.internal.Intrinsics;

public final class CliTutorialViewHolder extends RecyclerView.ViewHolder {
    public final ImageView contentImage;
    public final TextView contentHeader;
    public final TextView contentText;

    public CliTutorialViewHolder(View view) {
        super(view);
        View imageView = view.findViewById(R.id.tutorial_content_image);
        // Throws with this message if the id is absent from the inflated layout.
        Intrinsics.checkNotNullExpressionValue(imageView, "itemView.findViewById(R.id.tutorial_content_image)");
        this.contentImage = (ImageView) imageView;
        View titleView = view.findViewById(R.id.tutorial_content_title);
        Intrinsics.checkNotNullExpressionValue(titleView, "itemView.findViewById(R.id.tutorial_content_title)");
        this.contentHeader = (TextView) titleView;
        View textView = view.findViewById(R.id.tutorial_content_text);
        Intrinsics.checkNotNullExpressionValue(textView, "itemView.findViewById(R.id.tutorial_content_text)");
        this.contentText = (TextView) textView;
    }
}
