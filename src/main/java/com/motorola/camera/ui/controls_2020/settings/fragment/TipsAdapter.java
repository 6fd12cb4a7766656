/*
 * Feeds a ViewPager2 one TipsObjectFragment per supported tip, and passes each page that tip's
 * image, title and description resource ids as arguments.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.motorola.camera.ai.model.TipsModel;

import java.util.List;

public final class TipsAdapter extends FragmentStateAdapter {
    public TipsAdapter(Fragment fragment) {
        // Pages belong to the host fragment's child fragment manager and follow the host's
        // lifecycle.
        super(fragment.getChildFragmentManager(), fragment.getLifecycle());
    }

    @Override
    public final Fragment createFragment(int position) {
        TipsObjectFragment tipsObjectFragment = new TipsObjectFragment();
        // Each page gets a fresh bundle, and all three values come from the same entry of the lazy
        // list.
        Bundle bundle = new Bundle();
        // Index position must be below getItemCount(); otherwise get(position) throws.
        bundle.putInt("imgDrawable", ((TipsModel) ((List) TipsPreferencesFragmentKt.supportedTipsLazy.getValue()).get(position)).imgDrawable);
        bundle.putInt("title", ((TipsModel) ((List) TipsPreferencesFragmentKt.supportedTipsLazy.getValue()).get(position)).title);
        bundle.putInt("description", ((TipsModel) ((List) TipsPreferencesFragmentKt.supportedTipsLazy.getValue()).get(position)).description);
        tipsObjectFragment.setArguments(bundle);
        return tipsObjectFragment;
    }

    @Override
    public final int getItemCount() {
        // The lazy list is built on first access and reused after that, so this count and the
        // entries createFragment reads stay in step.
        return ((List) TipsPreferencesFragmentKt.supportedTipsLazy.getValue()).size();
    }
}
