/*
 * Spaces the items of a horizontal or vertical RecyclerView list so that neighbours are a fixed
 * gap apart, with no extra space outside the first and last items. getItemOffsets gives each inner
 * edge half the spacing and changes only the offsets along the list's axis, leaving the other two
 * edges of the incoming rect as they are.
 */
package com.motorola.camera.ui.controls_2020;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecorator extends RecyclerView.ItemDecoration {
    public final int orientation;
    public final int spacing;

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int left;
        int top;
        int right;
        int bottom;
        int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
        // Without an adapter itemCount stays 0, so no position matches the last-item check.
        int itemCount = 0;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            itemCount = adapter.getItemCount();
        }
        int orientation = this.orientation;
        // Orientation 0 lays items left to right and 1 top to bottom; any other value leaves the
        // rect untouched. With spacing 10 and three items the offsets are 0 and 5, then 5 and 5,
        // then 5 and 0, so neighbours end up 10 apart. An odd spacing loses one pixel to integer
        // division.
        if (orientation == 0) {
            if (childAdapterPosition == 0) {
                left = 0;
            } else {
                left = this.spacing / 2;
            }
            if (childAdapterPosition != itemCount - 1) {
                right = this.spacing / 2;
            } else {
                right = 0;
            }
            // Layout direction 0 is left-to-right; otherwise the two values swap, so in
            // right-to-left layouts the first item's zero offset lands on its right edge.
            if (recyclerView.getLayoutDirection() == 0) {
                rect.set(left, rect.top, right, rect.bottom);
            } else {
                rect.set(right, rect.top, left, rect.bottom);
            }
        } else if (orientation == 1) {
            if (childAdapterPosition == 0) {
                top = 0;
            } else {
                top = this.spacing / 2;
            }
            if (childAdapterPosition != itemCount - 1) {
                bottom = this.spacing / 2;
            } else {
                bottom = 0;
            }
            rect.set(rect.left, top, rect.right, bottom);
        }
    }

    public SpacingItemDecorator(int spacing, int orientation) {
        this.spacing = spacing;
        this.orientation = orientation;
    }
}
