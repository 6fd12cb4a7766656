/*
 * Holds the image of one dual capture layout entry in a RecyclerView, along with the LiveData
 * fields that selectedObserver reads to choose the bitmap. The constructor leaves index, bitmap
 * and selectedBitmap unset. The code that binds the holder must fill them and register
 * selectedObserver before the image will change.
 */
package com.motorola.camera.ui.controls_2020.dualcapture;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.camera3.R;

import kotlin.jvm.internal.Intrinsics;

public final class DualCaptureLayoutViewHolder extends RecyclerView.ViewHolder {
    public LiveData bitmap;
    public Integer index;
    public ImageView imageView;
    public LiveData selected;
    public LiveData selectedBitmap;
    // Shows the selected picture of this layout while it is the selected one, else the plain one.
    public final Observer<Object> selectedObserver = selectedIndex -> {
        // A null index never equals the selected index, so the plain bitmap is shown.
        LiveData source = (this.index != null && this.index.equals(selectedIndex)) ? this.selectedBitmap : this.bitmap;
        // A null source, or a LiveData with no value yet, clears the image.
        this.imageView.setImageBitmap(source != null ? (Bitmap) source.getValue() : null);
    };

    public DualCaptureLayoutViewHolder(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.filter_item_image);
        Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.filter_item_image)");
        ImageView imageView2 = (ImageView) findViewById;
        this.imageView = imageView2;
        // Removes any background the layout gives the image view, so only the bitmap is drawn.
        imageView2.setBackground(null);
    }
}
