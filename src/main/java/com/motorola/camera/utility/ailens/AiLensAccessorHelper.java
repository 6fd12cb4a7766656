package com.motorola.camera.utility.ailens;


import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class AiLensAccessorHelper {
    public static final AiLensAccessorHelper INSTANCE = new AiLensAccessorHelper();
    public static boolean isAiLensAvailable;

    /**
     * Created once on first access; the lazy holder synchronizes initialization.
     */
    public static final Lazy copilotAccessor$delegate;

    static {
        // TODO: the initializer is a Kotlin lambda of the release build (merged into
        // TipsModel$1 as INSTANCE$29) whose body was not recovered.
        Function0 initializer = com.motorola.camera.ai.model.TipsModel$1.INSTANCE$29;
        copilotAccessor$delegate = LazyKt.lazy(initializer);
    }

    /**
     * Synchronized on the helper instance, but the static field itself is written without this
     * lock.
     */
    public final synchronized boolean isAiLensAvailable() {
        return isAiLensAvailable;
    }
}
