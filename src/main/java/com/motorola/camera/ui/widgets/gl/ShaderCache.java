/*
 * A process-wide map from raw resource id to shader text, filled by loadShaders and read by
 * Shader.readSource. Several threads may load at once, because the lock is held only for the
 * lookup and the store and never while a resource is read.
 */
package com.motorola.camera.ui.widgets.gl;

import android.util.SparseArray;

/**
 * The sources of the shaders held in res/raw, read ahead of the first frame. The activity starts
 * {@link #loadShaders()} on a thread of its own while it is created, and CloseAppRunnable starts
 * it again when the app closes, so the GL thread finds the text here when it builds the
 * {@link Shader}s of each {@link ShaderType} instead of reading the resources itself.
 */
public final class ShaderCache {
    private static final ShaderCache sInstance = new ShaderCache();

    // Source text by raw resource id; guarded by itself (loader threads and the GL thread).
    private final SparseArray<String> mSources = new SparseArray<>();

    private ShaderCache() {
    }

    public static ShaderCache getInstance() {
        return sInstance;
    }

    /**
     * Reads the vertex and fragment sources of every shader type that are not cached yet. Types
     * share sources, so each resource is read once.
     */
    public void loadShaders() {
        for (ShaderType type : ShaderType.values()) {
            load(type.getMVshaderSourceId());
            load(type.getMFshaderSourceId());
        }
    }

    private void load(int resId) {
        synchronized (mSources) {
            // The lock is released before the read, so two loaders may read the same id at once;
            // the later put stores the same text again.
            if (mSources.get(resId) != null) {
                return;
            }
        }
        String source = Shader.readSource(resId);
        // An unreadable resource comes back empty; it is left out so a later load tries again.
        if (source.isEmpty()) {
            return;
        }
        synchronized (mSources) {
            mSources.put(resId, source);
        }
    }

    /**
     * The cached source of a raw resource, or null while it has not been loaded.
     */
    public String getSource(int resId) {
        synchronized (mSources) {
            return mSources.get(resId);
        }
    }
}
