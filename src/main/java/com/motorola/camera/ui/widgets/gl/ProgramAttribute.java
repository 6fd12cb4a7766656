/*
 * Tracks one vertex attribute's source and hands it to GL lazily. Either set overload records the
 * layout and marks the attribute dirty. push, which Shader.pushAttributes calls on the GL thread,
 * then binds the right buffer, points GL at the data and enables the array before clearing the
 * flag. A VBO source and a float-array source exclude each other, since each set overwrites the
 * other's fields.
 */
package com.motorola.camera.ui.widgets.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One vertex attribute of a linked shader program. A texture sets where the attribute reads from
 * (a VBO or a float array) and {@link Shader#pushAttributes()} hands the pending ones to GL.
 */
public final class ProgramAttribute {

    /**
     * The attributes the texture shaders declare, by their GLSL names.
     */
    public enum AttributeKey {
        POSITION("aPosition"),
        TEXTURE_COORD("aTextureCoord"),
        COLOR("aColor");

        public final String mName;

        AttributeKey(String name) {
            mName = name;
        }
    }

    public final AttributeKey mKey;
    /**
     * Looked up once, at construction; it is -1 when the linked program has no attribute of this
     * name, and push then does nothing.
     */
    public final int mLocation;
    public int mSize;
    public int mStride;
    public int mOffset;
    public int mVbo;
    public FloatBuffer mData;
    /**
     * True from a set call until the next push; an attribute that is not dirty is not sent again.
     */
    public boolean mDirty;

    public ProgramAttribute(int program, AttributeKey key) {
        mKey = key;
        mLocation = GLES20.glGetAttribLocation(program, key.mName);
    }

    /**
     * Reads size floats per vertex from the VBO, stride bytes apart, starting offset bytes in.
     */
    public void set(int size, int stride, int offset, int vbo) {
        mSize = size;
        mStride = stride;
        mOffset = offset;
        mVbo = vbo;
        // Dropping the array is what makes push take the VBO path.
        mData = null;
        mDirty = true;
    }

    /**
     * Reads size floats per vertex from the array, stride bytes apart.
     */
    public void set(int size, int stride, float[] data) {
        mSize = size;
        mStride = stride;
        mOffset = 0;
        mVbo = 0;
        // The direct buffer is reused while the float count stays the same and is reallocated
        // otherwise; data must not be null. For 8 floats (four x,y vertices) it holds 32 bytes in
        // native order, the layout GL reads client arrays in.
        if (mData == null || mData.capacity() != data.length) {
            mData = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        mData.clear();
        // The position goes back to 0 so that GL reads from the first float.
        mData.put(data).position(0);
        mDirty = true;
    }

    /**
     * Hands a pending attribute to GL; a clean one, or one the program does not declare, is left.
     */
    public void push() {
        if (!mDirty || mLocation < 0) return;
        if (mData != null) {
            // Buffer 0 is bound so that the pointer call reads mData from client memory, not from
            // whichever VBO was bound last.
            GlToolBox.bindBuffer(0);
            GLES20.glVertexAttribPointer(mLocation, mSize, GLES20.GL_FLOAT, false, mStride, mData);
        } else {
            GlToolBox.bindBuffer(mVbo);
            // With a VBO bound, the last argument is a byte offset: offset 8 with stride 16 reads
            // from byte 8 of the VBO and from every 16 bytes after it.
            GLES20.glVertexAttribPointer(mLocation, mSize, GLES20.GL_FLOAT, false, mStride, mOffset);
        }
        GlToolBox.checkGlError("glVertexAttribPointer " + mKey);
        GLES20.glEnableVertexAttribArray(mLocation);
        GlToolBox.checkGlError("glEnableVertexAttribArray");
        mDirty = false;
    }
}
