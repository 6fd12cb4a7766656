package com.motorola.camera;

/**
 * Holder class: the JVM builds INSTANCE once, on first access, and does so thread-safely.
 */
public abstract class AppFeatures$LazyLoader {
    public static final AppFeatures INSTANCE = new AppFeatures();
}
