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
    public final void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // The offsets are copied into the out-rect. The stored rect is never handed out.
        outRect.set(this.rect);
    }

    public SpaceAroundItemDecorator(int left, int top, int right, int bottom) {
        this.rect = new Rect(left, top, right, bottom);
    }

    public SpaceAroundItemDecorator(int spacing) {
        // Half the spacing goes on each side, so adjacent items end up about spacing apart. Integer
        // division drops the remainder for odd values.
        this(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
    }
}
