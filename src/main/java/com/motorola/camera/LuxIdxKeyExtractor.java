package com.motorola.camera;

import java.util.function.ToDoubleFunction;

public final /* synthetic */ class LuxIdxKeyExtractor implements ToDoubleFunction {
    @Override
    public final double applyAsDouble(Object obj) {
        // Any non-LpStarLuxSetting argument throws ClassCastException, and a null argument throws
        // NullPointerException.
        return ((IqConfigManager.LpStarLuxSetting) obj).luxIdx;
    }
}
