package com.motorola.camera.settings;

/**
 * Holder class: INSTANCE is built on first access to this class, and the JVM makes that
 * initialization thread-safe.
 */
public abstract class FastSettingsManager$LazyLoader {
    public static final FastSettingsManager INSTANCE = new FastSettingsManager();
}
