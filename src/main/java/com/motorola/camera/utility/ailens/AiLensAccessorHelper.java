package com.motorola.camera.utility.ailens;

import com.motorola.camera.ai.model.TipsModel$1;

import kotlin.SynchronizedLazyImpl;

public final class AiLensAccessorHelper {
    public static final AiLensAccessorHelper INSTANCE = new AiLensAccessorHelper();
    public static boolean isAiLensAvailable;

    /**
     * Created once on first access; the lazy holder synchronizes initialization.
     */
    public static final SynchronizedLazyImpl copilotAccessor$delegate;

    static {
        TipsModel$1 initializer = TipsModel$1.INSTANCE$29;
        copilotAccessor$delegate = new SynchronizedLazyImpl(initializer);
    }

    /**
     * Synchronized on the helper instance, but the static field itself is written without this
     * lock.
     */
    public final synchronized boolean isAiLensAvailable() {
        return isAiLensAvailable;
    }
}
