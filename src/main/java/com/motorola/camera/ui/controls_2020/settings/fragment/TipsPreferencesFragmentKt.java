package com.motorola.camera.ui.controls_2020.settings.fragment;

import com.motorola.camera.ai.model.TipsModel$1;

import kotlin.SynchronizedLazyImpl;

public abstract class TipsPreferencesFragmentKt {
    /**
     * A synchronized lazy: the initializer runs once, on first access, even with concurrent
     * callers.
     */
    public static final SynchronizedLazyImpl supportedTips$delegate;

    static {
        TipsModel$1 supportedTipsInitializer = TipsModel$1.INSTANCE$20;
        supportedTips$delegate = new SynchronizedLazyImpl(supportedTipsInitializer);
    }
}
