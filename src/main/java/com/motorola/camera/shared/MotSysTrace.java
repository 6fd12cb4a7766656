package com.motorola.camera.shared;

import kotlin.jvm.internal.Intrinsics;

public abstract class MotSysTrace {
    /**
     * Only rejects a null name; no trace section is opened here.
     */
    public static final void begin(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
    }

    /**
     * Same as begin: only the null check has any effect.
     */
    public static final void beginAsync(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
    }

    /**
     * Ends what beginAsync began; like it, only the null check has any effect.
     */
    public static final void endAsync(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
    }
}
