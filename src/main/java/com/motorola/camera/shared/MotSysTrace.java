package com.motorola.camera.shared;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class MotSysTrace {
    /**
     * Only rejects a null name; no trace section is opened here.
     */
    public static final void begin(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
    }

    /**
     * Same as begin: only the null check has any effect.
     */
    public static final void beginAsync(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
    }

    /**
     * Ends what beginAsync began; like it, only the null check has any effect.
     */
    public static final void endAsync(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
    }
}
