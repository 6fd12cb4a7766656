/*
 * Holds the vertex buffer ids of one GL surface: a map from each shared quad type to its buffer,
 * plus static helpers that create and delete buffers. generateVbo copies a float array into a new
 * static array buffer and leaves it bound, so a draw right after it can set up its attribute
 * pointers without binding again. deleteVbo lets a texture hand back any id and deletes only ids
 * that are not in the shared map. Every GLES20 call here needs the surface's GL context to be
 * current on the calling thread.
 */
package com.motorola.camera.ui.widgets.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.EnumMap;

/**
 * The vertex buffers of one GL surface: one shared buffer per {@link VboType}, made on the first
 * frames and deleted when the textures are unloaded, plus the buffers textures make for their own
 * vertices.
 */
public final class VboManager {

    /**
     * The shared unit quads, drawn as a triangle strip of four vertices from -1 to 1.
     */
    public enum VboType {
        /** Positions only: x, y, z per vertex (stride 12). */
        VERTICES(new float[]{
                -1.0f, -1.0f, 0.0f,
                1.0f, -1.0f, 0.0f,
                -1.0f, 1.0f, 0.0f,
                1.0f, 1.0f, 0.0f}),
        /** Positions and texture coordinates (stride 20) for bitmaps, whose first row is the top. */
        VERTICES_NORMALS(new float[]{
                -1.0f, -1.0f, 0.0f, 0.0f, 1.0f,
                1.0f, -1.0f, 0.0f, 1.0f, 1.0f,
                -1.0f, 1.0f, 0.0f, 0.0f, 0.0f,
                1.0f, 1.0f, 0.0f, 1.0f, 0.0f}),
        /**
         * Positions and texture coordinates (stride 20) for frame buffers and the preview, whose
         * first row is the bottom; the v of the two bottom vertices sits at indices 4 and 9.
         */
        FBO_VERTICES_NORMALS(new float[]{
                -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
                1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
                -1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
                1.0f, 1.0f, 0.0f, 1.0f, 1.0f}),
        /** Positions and texture coordinates (stride 20) for YUV frames, first row on top. */
        YUV_VERTICES_NORMALS(new float[]{
                -1.0f, -1.0f, 0.0f, 0.0f, 1.0f,
                1.0f, -1.0f, 0.0f, 1.0f, 1.0f,
                -1.0f, 1.0f, 0.0f, 0.0f, 0.0f,
                1.0f, 1.0f, 0.0f, 1.0f, 0.0f});

        /**
         * VERTICES holds 12 floats (4 vertices × 3); the other types hold 20 (4 × 5).
         */
        private final float[] mData;

        VboType(float[] data) {
            mData = data;
        }

        /**
         * The shared array itself, not a copy: an edit is seen by every later user.
         */
        public float[] getData() {
            return mData;
        }
    }

    /**
     * Empty until the shared buffers are made; getVboId turns a missing type into 0, and deleteVbo
     * checks its values to spare the shared buffers.
     */
    public final EnumMap<VboType, Integer> mVbos = new EnumMap<>(VboType.class);

    /**
     * Makes a static vertex buffer holding the data and returns its id; the buffer stays bound.
     */
    public static int generateVbo(float[] data) {
        // glGenBuffers writes the new names into an array, so a one-element array carries the
        // single id back.
        int[] vbo = new int[1];
        GLES20.glGenBuffers(1, vbo, 0);
        GlToolBox.checkGlError("glGenBuffers");
        // GL reads the data from native memory, so the buffer is direct and in native byte order;
        // at 4 bytes a float, VERTICES_NORMALS needs 20 × 4 = 80 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end, so it is reset to 0 for GL to read from the first
        // float.
        buffer.put(data).position(0);
        GlToolBox.bindBuffer(vbo[0]);
        // The size is given in bytes again, and GL_STATIC_DRAW suits data written once and drawn
        // many times.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * 4, buffer,
                GLES20.GL_STATIC_DRAW);
        GlToolBox.checkGlError("glBufferData");
        return vbo[0];
    }

    public static void deleteBuffer(int vbo) {
        // 0 is never a generated buffer name, so it stands for "no buffer" here and nothing is
        // deleted.
        if (vbo != 0) {
            GLES20.glDeleteBuffers(1, new int[]{vbo}, 0);
            GlToolBox.checkGlError("glDeleteBuffers");
        }
    }

    /**
     * The shared buffer of the type, or 0 before the buffers are made.
     */
    public int getVboId(VboType type) {
        Integer vbo = mVbos.get(type);
        return vbo != null ? vbo : 0;
    }

    /**
     * Deletes a buffer a texture made for itself. Textures hand back whatever id they hold, so a
     * shared buffer is kept: it lives until the textures are unloaded.
     */
    public void deleteVbo(int vbo) {
        // A 0 id, or an id equal to any shared buffer, returns without deleting anything.
        if (vbo == 0 || mVbos.containsValue(vbo)) {
            return;
        }
        deleteBuffer(vbo);
    }
}
