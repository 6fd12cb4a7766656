package com.motorola.camera.ui.widgets.gl;

import android.opengl.Matrix;

import java.util.EnumMap;

/**
 * Holds the matrices used for rendering, one per type, initialised to identity.
 */
@SuppressWarnings("javadoc")
public final class Matrices {
    public enum Type {
        CAMERA_PERSPECTIVE,
        CAMERA_ORTHO,
        HUD_PERSPECTIVE,
        HUD_ORTHO,
        CAMERA_PREVIEW_ST,
    }

    /**
     * One 4x4 column-major matrix of 16 floats per type. The arrays are shared and changed in
     * place by callers.
     */
    public final EnumMap<Type, float[]> mTypeMap = new EnumMap<Type, float[]>(Type.class);

    public Matrices() {
        for (final Type type : Type.values()) {
            final float[] matrix = new float[16];
            Matrix.setIdentityM(matrix, 0);
            mTypeMap.put(type, matrix);
        }
    }

    /**
     * Returns the matrix for the given type.
     */
    public final float[] get(Type type) {
        // Never null for a non-null type, because the constructor fills every enum constant.
        return mTypeMap.get(type);
    }
}
