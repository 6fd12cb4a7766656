package com.motorola.camera.ui.controls_2020.dualcapture;

import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.camera.superslowmotion.SuperSlowMotionViewModel$2;
import com.motorola.camera3.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holder for one dual capture layout tile; the LiveData and index fields are filled after
 * creation.
 */
public final class DualCaptureLayoutViewHolder extends RecyclerView.ViewHolder {
    public LiveData bitmap;
    public Integer index;
    public final ImageView imageView;
    public LiveData selected;
    public LiveData selectedBitmap;
    public final SuperSlowMotionViewModel$2 selectedObserver = new SuperSlowMotionViewModel$2(this, 2);

    public DualCaptureLayoutViewHolder(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.filter_item_image);
        Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.filter_item_image)");
        ImageView imageView2 = (ImageView) findViewById;
        this.imageView = imageView2;
        // The background is cleared so only the image and the selection drawn by the observer
        // show.
        imageView2.setBackground(null);
    }
}
