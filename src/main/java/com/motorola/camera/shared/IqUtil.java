/*
 * Holds only TAG, the simple class name resolved through Kotlin reflection.
 */
package com.motorola.camera.shared;

import kotlin.jvm.internal.Reflection;

public abstract class IqUtil {
    public static final String TAG = Reflection.getOrCreateKotlinClass(IqUtil.class).getSimpleName();
}
