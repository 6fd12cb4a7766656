/*
 * Holds a logging tag made from the class's Kotlin simple name and a white list that is always
 * empty, both set when the class loads.
 */
package com.motorola.camera.tuning.content;

import java.util.HashMap;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Reflection;

public abstract class TuningProviderHelper {
    private static final String TAG = Reflection.getOrCreateKotlinClass(TuningProviderHelper.class).getSimpleName();
    public static final EmptySet WHITE_LIST;

    static {
        WHITE_LIST = EmptySet.INSTANCE;
        new HashMap();
    }
}
