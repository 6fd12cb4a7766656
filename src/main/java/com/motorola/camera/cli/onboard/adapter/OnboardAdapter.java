package com.motorola.camera.cli.onboard.adapter;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * The adapter for cli onboard.
 */
public final class OnboardAdapter extends PagerAdapter {
    public final List onboardList;

    public OnboardAdapter(List onboardList) {
        super();
        this.onboardList = onboardList;
    }

    @Override
    public final int getCount() {
        // Page count follows the list's current size, so the list must not be null; changes to it
        // only show after the pager is told the data changed.
        return this.onboardList.size();
    }
}
