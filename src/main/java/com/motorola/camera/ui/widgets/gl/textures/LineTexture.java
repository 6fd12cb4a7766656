/*
 * Draws one line segment between two 3D points in a solid RGBA color using shader 2. The endpoints
 * live in mVertices; setVerts, setVertices and setPoints rewrite them and, once loadTexture has
 * created the direct buffer, copy them into it. onProgramSetup sets a blend function and selects
 * the shader. onRender feeds mVertices as the position attribute, sets the MVP, opacity and color
 * uniforms, applies the line width and draws the two vertices, and onPostDraw resets the
 * renderer's blend function.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class LineTexture
extends BatchDrawTexture {
    /**
     * Null until loadTexture, which is why the setters check it before writing.
     */
    public FloatBuffer mVertexBuffer;
    /**
     * The start x, y, z followed by the end x, y, z; both points sit at the origin until set.
     */
    public final float[] mVertices;
    public final float[] mColor;
    /**
     * Applied with glLineWidth on every render, so a new width shows on the next frame.
     */
    public float mLineWidth;
    public synchronized void setColor(final int color) {
        // Each 8-bit channel is scaled into 0..1, so 0xFF becomes 1.0.
        mColor[0] = Color.red(color) / 255.0f;
        mColor[1] = Color.green(color) / 255.0f;
        mColor[2] = Color.blue(color) / 255.0f;
        mColor[3] = Color.alpha(color) / 255.0f;
    }

    public synchronized void setColor(final GlToolBox.Color color) {
        // Copies the values, so later writes to mColor leave the shared color constant unchanged.
        mColor[0] = color.mValue[0];
        mColor[1] = color.mValue[1];
        mColor[2] = color.mValue[2];
        mColor[3] = color.mValue[3];
    }

    public LineTexture(iRenderer renderer, int color) {
        super(renderer);
        mVertices = new float[]{0.f, 0.f, 0f, 0.f, 0.f, 0f};
        mColor = new float[4];
        mLineWidth = 1.f;
        // This has to run after mColor is allocated, because setColor writes into that array.
        setColor(color);
    }

    public LineTexture(iRenderer renderer, GlToolBox.Color color) {
        super(renderer);
        mVertices = new float[]{0.f, 0.f, 0f, 0.f, 0.f, 0f};
        mColor = new float[4];
        mLineWidth = 1.f;
        setColor(color);
    }

    @Override
    public synchronized void loadTexture() {
        // Six floats × 4 bytes gives 24 bytes, in native order so the floats keep the platform's
        // byte layout.
        mVertexBuffer = ByteBuffer.allocateDirect(mVertices.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
        // Rewinding to position 0 makes the buffer read from the first float; the endpoints set
        // before loading are copied here.
        mVertexBuffer.put(mVertices).position(0);
        // The model matrix is reset to identity, so the vertices are drawn at their given
        // coordinates unless mMMatrix is changed later.
        Matrix.setIdentityM(mMMatrix, 0);
    }

    /**
     * loadTexture creates no GL objects, so there is nothing to release here.
     */
    @Override
    public void unloadTexture() {

    }

    @Override
    public boolean onPreDraw() {
        return true;
    }

    @Override
    public Shader onProgramSetup() {
        // This blend function stays in effect until onPostDraw calls resetBlendFunc.
        GlToolBox.blendFunc(
            770, 771);

        // Setup the program
        Shader shader = ((SurfaceTextureRenderer) mRenderer)
            .getShader(2);
        shader.use();
        return shader;
    }

    @Override
    public void onRender(Shader shader, float[] viewMatrix, float[] projectionMatrix) {
        // Set the vertex uniforms
        final float[] mvpMatrix = mMvpMatrix;
        Matrix.setIdentityM(mvpMatrix, 0);
        multiplyMatrix(mvpMatrix, mMMatrix, viewMatrix, projectionMatrix);

        ProgramAttribute position = shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION);
        // The attribute is fed from the mVertices array itself, three floats per vertex with a
        // 12-byte stride, not from mVertexBuffer.
        position.set(3, 12, mVertices);
        shader.pushAttributes();

        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
        shader.setUniformValue(ProgramUniform.UniformKey.COLOR, mColor);
        GLES20.glLineWidth(mLineWidth);
        GlToolBox.checkGlError("glLineWidth");
        // The vertex count is 6 / 3 = 2, the start and end points.
        GlToolBox.drawArrays(1, 0, mVertices.length / 3);
    }

    @Override
    public void onPostDraw() {
        ((SurfaceTextureRenderer) mRenderer).resetBlendFunc();
    }

    /**
     * The z values are set as well; before loading, only mVertices changes, and loadTexture copies
     * it into the buffer later.
     */
    public synchronized void setVerts(Vector3F start, Vector3F end) {
        mVertices[0] = start.x;
        mVertices[1] = start.y;
        mVertices[2] = start.z;
        mVertices[3] = end.x;
        mVertices[4] = end.y;
        mVertices[5] = end.z;
        if (mVertexBuffer != null) {
            mVertexBuffer.put(mVertices).position(0);
        }
    }

    /**
     * Same as setVerts for a segment given as its end coordinates.
     */
    public synchronized void setVertices(float startX, float startY, float endX, float endY,
            float startZ, float endZ) {
        // The z values come last, so setVertices(0, 0, 10, 0, 0, 0) gives a segment from (0, 0, 0)
        // to (10, 0, 0).
        setPoints(new float[]{startX, startY, startZ}, new float[]{endX, endY, endZ});
    }

    /**
     * Same as setVerts for points given as {x, y, z} arrays.
     */
    public synchronized void setPoints(float[] start, float[] end) {
        // Only the first three elements of each array are read, and an array with fewer than three
        // throws.
        System.arraycopy(start, 0, mVertices, 0, 3);
        System.arraycopy(end, 0, mVertices, 3, 3);
        if (mVertexBuffer != null) {
            mVertexBuffer.put(mVertices).position(0);
        }
    }

    public synchronized void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }
}
