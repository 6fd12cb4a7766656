/*
 * Binds one thumbnail row. The constructor finds the row's image view, and two observers let the
 * adapter push a bitmap into that view and mark the row selected while the selected position
 * equals the row's index.
 */
package com.motorola.camera.ui.controls_2020.sliderbar;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Objects;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.camera3.R;

import kotlin.jvm.internal.Intrinsics;

public final class LongExposureViewHolder extends RecyclerView.ViewHolder {
    public final Observer<Bitmap> bitmapObserver = bitmap -> this.imageView.setImageBitmap(bitmap);
    public LiveData bitmap;
    public ImageView imageView;
    /**
     * Null until set. While it is null, the row matches no integer selection.
     */
    public Integer index;
    public LiveData selected;
    public final Observer<Object> selectedObserver;

    public LongExposureViewHolder(View view) {
        super(view);
        // The row shows as selected while the adapter's selected position is this row's index.
        this.selectedObserver = selectedIndex -> view.setSelected(Objects.equals(selectedIndex, index));
        View findViewById = view.findViewById(R.id.lp_item_image);
        // Throws at once if the layout has no such view, before the cast is reached.
        Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.lp_item_image)");
        this.imageView = (ImageView) findViewById;
    }
}
