/*
 * Routes taps on the banner prompt's buttons to the callbacks in the component's bannerData. The
 * callbacks are looked up at click time, not when the listener is attached, so a banner replaced
 * later still gets its own callbacks. A tap while no banner is set does nothing.
 */
package com.motorola.camera.ui.controls_2020;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * One click listener class for both buttons: id 0 runs the positive callback, any other id the
 * negative one.
 */
public final class BannerPromptButtonClickListener implements View.OnClickListener {
    public final int $r8$classId;
    public final BannerPromptComponent component;

    public BannerPromptButtonClickListener(BannerPromptComponent component, int classId) {
        this.$r8$classId = classId;
        this.component = component;
    }

    public final void onClick(View view) {
        int classId = this.$r8$classId;
        BannerPromptComponent bannerPromptComponent = this.component;
        switch (classId) {
            case 0:
                // checkNotNullParameter throws if the component is null, before bannerData is
                // read.
                Intrinsics.checkNotNullParameter(bannerPromptComponent, "this$0");
                BannerPromptComponent.BannerData bannerData = bannerPromptComponent.bannerData;
                // A missing banner or a null callback makes the click do nothing.
                BannerPromptComponent.OnClickListener positiveCallback = bannerData != null ? bannerData.positiveCallback : null;
                if (positiveCallback != null) {
                    // The callback gets the component, so it can dismiss or change the banner
                    // itself.
                    positiveCallback.onClick(bannerPromptComponent);
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(bannerPromptComponent, "this$0");
                BannerPromptComponent.BannerData bannerData2 = bannerPromptComponent.bannerData;
                // Read fresh on each click, as in the positive branch.
                BannerPromptComponent.OnClickListener negativeCallback = bannerData2 != null ? bannerData2.negativeCallback : null;
                if (negativeCallback != null) {
                    negativeCallback.onClick(bannerPromptComponent);
                    return;
                }
                return;
        }
    }
}
