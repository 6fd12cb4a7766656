package com.motorola.camera.ui.widgets.gl.textures;

import android.util.SizeF;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;

/**
 * The texture that draws the stencils over the preview
 */
public final class PreviewStencilTexture extends Texture {

    // vbo id or 0 if not created
    public int mVboId = 0;

    // set by thread (ui or gl) to indicate update to vbo
    public boolean mUpdateVbo;

    // vertices defining the stencil
    public float[] mVertices;

    // size of the stencil being drawn
    public SizeF mStencilSize;

    /**
     * constructor
     * @param renderer the parent renderer
     */
    public PreviewStencilTexture(iRenderer renderer) {
        super(renderer);
    }

    /**
     * Method called to do the work of drawing
     * the stencil texture
     *
     * @param viewMatrix view matrix
     * @param projMatrix proj matrix
     */
    @Override
    public final void onDraw(float[] viewMatrix, float[] projMatrix) {
        // was the vertices updated
        if(mUpdateVbo && (mVertices != null)) {
            // free existing vbo
            ((SurfaceTextureRenderer) mRenderer).getVboManager().deleteVbo(mVboId);

            // generate the gl vbo
            mVboId = ((SurfaceTextureRenderer) mRenderer).getVboManager().generateVbo(mVertices);

            // reset flag
            mUpdateVbo = false;
        }

        // nothing more to do if unable to create vbo
        if(mVboId == 0) {
            // Without a vbo there is nothing to bind. This holds before the first setSize and
            // after unload.
            return;
        }

        // get the stencil drawing shader
        Shader shader = ((SurfaceTextureRenderer) mRenderer).getShader(17);

        // use it
        shader.use();

        // set the position attribute
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(2, 8, 0, mVboId);

        // and push the attributes
        shader.pushAttributes();

        // multiply the matrix by view matrix and projection matrix
        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix, projMatrix);

        // set the view matrix
        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);

        // make the draw call as a triangle strip
        GlToolBox.drawArrays(5, 0, 4);

        // clear the vbo pointer
        GlToolBox.bindBuffer(0);
    }

    /**
     * Method called to perform any action
     * needed on load of the texture data
     */
    @Override
    public final void loadTexture() { }

    /**
     * Method called to free the opengl resources
     * for the texture.
     */
    @Override
    public final void unloadTexture() {
        // free the vbo
        ((SurfaceTextureRenderer) mRenderer).getVboManager().deleteVbo(mVboId);

        // reset vbo id
        mVboId = 0;
    }

    /**
     * Method to set the size of the stencil
     * @param width stencil width
     * @param height stencil height
     */
    public final synchronized void setSize(float width, float height) {
        // create the size
        mStencilSize = new SizeF(width, height);

        // calculate the parameters defining the stencil
        float left = -width / 2;
        // Centred on the origin. Example: 200 x 100 gives left -100, right 100, bottom -50, top
        // 50.
        float right = width / 2;
        float bottom = -height / 2;
        float top = height / 2;

        // create the rectangle representing the edges of the stencil
        mRect = new RectWrapper(left, top, right, bottom);

        // create the vertices at the center of the screen
        mVertices = new float[] {
            left, bottom,
            right, bottom,
            left, top,
            right, top,
        };

        // set flag to indicate vbo is dirty
        mUpdateVbo = true;

        // set flag to indicate rect is dirty
        mRectDirty = true;
    }
}
