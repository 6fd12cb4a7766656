/*
 * Indexed by ShaderType ordinal; get returns null for a type whose program has not been built yet.
 */
package com.motorola.camera.ui.widgets.gl;

import android.util.SparseArray;

/**
 * The programs of one GL surface, one per shader type, filled by ordinal on the first frames and
 * cleared when the textures are unloaded.
 */
public final class ShaderFactory {
    public final SparseArray<Shader> mShaders = new SparseArray<>();
}
