/*
 * Pairs a ViewPager2 with a RecyclerView adapter under the PagerAdapter type. Both are fixed at
 * construction, and a page-change callback slot is held alongside them.
 */
package com.motorola.camera.ui.controls_2020.widget.pager;

import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.viewpager2.widget.ViewPager2;

public final class PagerConnectorAdapter implements PagerAdapter {

    public final ViewPager2 viewPager2;
    public final Adapter<?> adapter;
    /**
     * The constructor does not set this, so it is null until a caller assigns it.
     */
    public ViewPager2.OnPageChangeCallback onPageChangeCallback;

    public PagerConnectorAdapter(ViewPager2 viewPager2, Adapter<?> adapter) {
        this.viewPager2 = viewPager2;
        this.adapter = adapter;
    }
}
