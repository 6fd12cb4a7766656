package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;

/**
 * This texture draws the outline of a rectangle.
 *
 */
public class RectangleTexture extends Texture {

    // Current rectangle
    public RectWrapper mRect;

    // The vertices of the rectangle
    public final float[] mVertices = new float[12];

    // The color/alpha of the rectangle
    public final float[] mColor = new float[4];

    // The width of the line used to draw the rectangle
    public float mLineWidth = 1;

    /**
     * constructor
     *
     * @param renderer the renderer
     */
    public RectangleTexture(iRenderer renderer) {
        // Starts as opaque white with an identity model matrix, and hidden until made visible.
        super(renderer);

        // set initial color
        synchronized (this) {
            float[] value = GlToolBox.Color.WHITE.mValue;
            mColor[0] = value[0];
            mColor[1] = value[1];
            mColor[2] = value[2];
            mColor[3] = value[3];
        }

        // hidden at the outset
        mVisible = false;

        // set as identity
        Matrix.setIdentityM(mMMatrix, 0);
    }

    // no textures to load
    @Override
    public final synchronized void loadTexture() { }

    // no textures to unload
    @Override
    public final void unloadTexture() { }

    /**
     * Method to set the dimensions of the
     * rectangle. Note this method will always
     * set the rectangle centered on the origin.
     *
     * @param width horizontal dimension of rectangle
     * @param height vertical dimension of rectangle
     */
    public final synchronized void setSize(float width, float height) {
        // set the rect
        setRect(new RectWrapper(-width / 2, height / 2, width / 2, -height / 2));
    }

    /**
     * Method to set the current rectangle.
     * This method will reset any current size and position
     * of the rectangle.
     *
     * @param rect rect describing rectangle
     */
    public final synchronized void setRect(RectWrapper rect) {
        // set the rect
        mRect = rect;

        // update the vertices
        mVertices[ 0] = mVertices[ 3] = mRect.mRectF.left;
        // Twelve floats hold four xyz vertices: left-top, left-bottom, right-bottom, right-top.
        // The z slots are never written and stay 0.
        mVertices[ 1] = mVertices[10] = mRect.mRectF.top;
        mVertices[ 4] = mVertices[ 7] = mRect.mRectF.bottom;
        // The x of the right-side vertices. Only the fields of the new rect are copied, so later
        // changes to it are not seen until setRect is called again.
        mVertices[ 6] = mVertices[ 9] = mRect.mRectF.right;
    }

    /**
     * Method to get the current rect.
     *
     * @return RectWrapper the rect in world coordinates.
     */
    @Override
    public final synchronized RectWrapper getRect() {
        return mRect;
    }

    /**
     * Method to set the color of the rectangle
     * @param color the color/alpha value
     */
    public final synchronized void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public final synchronized void setColor(int color) {
        // set the color
        mColor[0] = Color.red(color) / 255f;
        // Converts 0..255 channels to 0..1. Example: 0x80FF0000 gives r 1, g 0, b 0, a 0.502.
        mColor[1] = Color.green(color) / 255f;
        mColor[2] = Color.blue(color) / 255f;
        mColor[3] = Color.alpha(color) / 255f;
    }

    /**
     * Method to perform the renderer.
     * @param viewMatrix view matrix
     * @param projMatrix proj matrix
     */
    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] projMatrix) {
        // set to identity to not duplicate model transforms...
        Matrix.setIdentityM(mMvpMatrix, 0);

        // standard alpha blending (src alpha, one minus src alpha)
        GlToolBox.blendFunc(770, 771);

        // get the basic shader
        Shader shader = ((SurfaceTextureRenderer) mRenderer).getShader(2);

        // use it
        shader.use();

        // set the position attribute
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(3, 12, mVertices);

        // and push the attributes
        shader.pushAttributes();

        // multiply the matrix by model matrix and projection matrix
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix, projMatrix);

        // set the view matrix
        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);

        // set the alpha
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);

        // set the color
        shader.setUniformValue(ProgramUniform.UniformKey.COLOR, mColor);

        // set the line width
        GLES20.glLineWidth(mLineWidth);

        // check for error in case device or gles does not support drawing
        // lines > 1 pixel
        GlToolBox.checkGlError("glLineWidth");

        // make the draw call as a line loop
        GlToolBox.drawArrays(2, 0, 4);
    }
}
