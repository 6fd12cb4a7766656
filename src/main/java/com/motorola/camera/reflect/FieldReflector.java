/*
 * Reads a static int constant by reflection and falls back to a default supplied by the caller, so
 * callers work whether or not the framework class declares the field.
 */
package com.motorola.camera.reflect;

import android.util.Log;

/**
 * Reads framework constants that only the phone maker's builds declare.
 */
public final class FieldReflector {
    private static final String TAG = "FieldReflector";

    private FieldReflector() {
    }

    /**
     * Returns the static int field {@code name} declared by {@code clazz}, or defaultValue when the
     * framework does not declare it or it cannot be read.
     */
    public static int getDeclaredInt(int defaultValue, Class<?> clazz, String name) {
        try {
            // getDeclaredField finds only fields declared by clazz itself, not inherited ones.
            // getInt(null) reads the static value; an instance field, a type that can't widen to
            // int or an inaccessible field throws, which ends in the default.
            return clazz.getDeclaredField(name).getInt(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "Field " + clazz.getSimpleName() + "." + name + " not available: " + e);
            return defaultValue;
        }
    }
}
