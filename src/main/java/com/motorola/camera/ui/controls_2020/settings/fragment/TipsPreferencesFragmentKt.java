package com.motorola.camera.ui.controls_2020.settings.fragment;

import com.motorola.camera.ai.model.TipsModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class TipsPreferencesFragmentKt {
    /**
     * A synchronized lazy: the initializer runs once, on first access, even with concurrent
     * callers.
     */
    public static final Lazy supportedTipsLazy;

    static {
        // The tips whose feature this device supports, in the order TipsModel declares them.
        supportedTipsLazy = LazyKt.lazy(() -> {
            List<TipsModel> supported = new ArrayList<>();
            for (TipsModel tip : TipsModel.values()) {
                if (tip.isFeatureSupported().invoke()) {
                    supported.add(tip);
                }
            }
            return supported;
        });
    }

    /** The supported tips, read through supportedTipsLazy. */
    @SuppressWarnings("unchecked")
    public static List<TipsModel> getSupportedTips() {
        return (List<TipsModel>) supportedTipsLazy.getValue();
    }
}
