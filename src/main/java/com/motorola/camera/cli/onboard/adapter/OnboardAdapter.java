/*
 * Feeds a ViewPager with one page per Onboard item from the list it was given. instantiateItem
 * builds a centred vertical LinearLayout holding the item's image and text, adds it to the
 * container and returns that same layout as the page key. Because the key is the view itself,
 * isViewFromObject compares by identity and destroyItem removes the key as a view.
 */
package com.motorola.camera.cli.onboard.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.motorola.camera.cli.onboard.model.Onboard;

import java.util.List;

/**
 * The adapter for cli onboard.
 */
public final class OnboardAdapter extends PagerAdapter {
    /**
     * Held by reference and read on every getCount and instantiateItem call; a position outside
     * 0..size-1 throws from get.
     */
    public final List onboardList;

    public OnboardAdapter(List onboardList) {
        super();
        this.onboardList = onboardList;
    }

    @Override
    public final int getCount() {
        return this.onboardList.size();
    }

    /**
     * One page per Onboard item: its image (a looping Lottie animation when isAnimation) above its
     * text, centred.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Onboard onboard = (Onboard) this.onboardList.get(position);
        Context context = container.getContext();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        ImageView image;
        // isAnimation decides how image is read: as an animation resource for Lottie, or as a
        // drawable resource otherwise. The animation loops forever and starts as soon as the page
        // is built, not when it becomes the current page.
        if (onboard.isAnimation) {
            LottieAnimationView animation = new LottieAnimationView(context);
            animation.setAnimation(onboard.image);
            animation.setRepeatCount(LottieDrawable.INFINITE);
            animation.playAnimation();
            image = animation;
        } else {
            image = new ImageView(context);
            image.setImageResource(onboard.image);
        }
        page.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        text.setText(onboard.text);
        text.setGravity(Gravity.CENTER);
        page.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The pager only keeps the returned object, so the page must be attached to the container
        // here to be drawn.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity is enough because instantiateItem returns the page view itself as its key.
        return view == object;
    }
}
