package com.motorola.camera.ui.controls_2020;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every item the same fixed inset on all four sides.
 */
public final class SpaceAroundItemDecorator extends RecyclerView.ItemDecoration {
    public final Rect rect;

    @Override
    public final void getItemOffsets(Rect rect2, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // The offsets are copied into the out-rect. The stored rect is never handed out.
        rect2.set(this.rect);
    }

    public SpaceAroundItemDecorator(int i, int i2, int i3, int i4) {
        this.rect = new Rect(i, i2, i3, i4);
    }

    public SpaceAroundItemDecorator(int i) {
        // Half the spacing goes on each side, so adjacent items end up about i apart. Integer
        // division drops the remainder for odd values.
        this(i / 2, i / 2, i / 2, i / 2);
    }
}
