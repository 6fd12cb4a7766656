/*
 * Supplies tutorial pages to a RecyclerView. Each item inflates tutorial_item with a width chosen
 * from degree, and each bind fills in one ScreenConfig's icon, header and description. The width
 * is set only when a holder is created, so degree must be set before the views are created.
 */
package com.motorola.camera.ui.controls_2020.tutorial.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.camera.ui.controls_2020.tutorial.ScreenConfig;
import com.motorola.camera3.R;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class CliTutorialAdapter extends RecyclerView.Adapter {
    /**
     * Rotation in degrees; only 0, 90, 180 and 270 change the width, and any other value keeps the
     * width from the layout file.
     */
    public int degree;
    /**
     * Starts empty, so getItemCount returns 0 and nothing is shown until the list is replaced.
     */
    public List screenList = EmptyList.INSTANCE;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Passing parent with attachToRoot false gives the view layout params of the parent's type
        // without adding it, which leaves adding it to RecyclerView.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.tutorial_item, parent, false);
        int degree = this.degree;
        // Portrait angles (0, 180) take the vertical width and landscape ones (90, 270) the
        // horizontal one; for example, degree 270 falls through to the last branch and reads
        // cli_tutorial_page_horizontal_width.
        if (degree == 0) {
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            Resources resources = parent.getResources();
            int widthRes = R.dimen.cli_tutorial_page_vertical_width;
            layoutParams.width = resources.getDimensionPixelSize(widthRes);
        } else if (degree == 90) {
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            Resources resources = parent.getResources();
            int widthRes = R.dimen.cli_tutorial_page_horizontal_width;
            layoutParams.width = resources.getDimensionPixelSize(widthRes);
        } else if (degree == 180) {
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            Resources resources = parent.getResources();
            int widthRes = R.dimen.cli_tutorial_page_vertical_width;
            layoutParams.width = resources.getDimensionPixelSize(widthRes);
        } else if (degree == 270) {
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            Resources resources = parent.getResources();
            int widthRes = R.dimen.cli_tutorial_page_horizontal_width;
            layoutParams.width = resources.getDimensionPixelSize(widthRes);
        }
        Intrinsics.checkNotNullExpressionValue(layout, "layout");
        return new CliTutorialViewHolder(layout);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CliTutorialViewHolder cliTutorialViewHolder = (CliTutorialViewHolder) holder;
        // Indexes screenList directly; this holds because getItemCount reports the same list's
        // size.
        ScreenConfig screenConfig = (ScreenConfig) this.screenList.get(position);
        // Clears any background a recycled holder may still carry, so only the bound icon shows.
        cliTutorialViewHolder.contentImage.setBackgroundResource(0);
        cliTutorialViewHolder.contentImage.setImageResource(screenConfig.mTitleIconRes);
        cliTutorialViewHolder.contentHeader.setText(screenConfig.mHeaderRes);
        cliTutorialViewHolder.contentText.setText(screenConfig.mDescriptionRes);
    }

    @Override
    public final int getItemCount() {
        return this.screenList.size();
    }
}
