package com.motorola.camera.ui.widgets.gl.textures;

import android.opengl.Matrix;

import com.motorola.camera.ui.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;

/**
 * Curved Bitmap Texture class will render a bitmap on curved surface.
 */
public final class CurvedBitmapTexture extends BitmapTexture {

    /** An identity projection matrix used to render the texture.*/
    public final float[] mProjectMatrix = new float[16];

    /**
     * Create a new CurvedBitmapTexture.
     * @param renderer The renderer for this texture.
     */
    public CurvedBitmapTexture(final iRenderer renderer) {
        super(renderer);

        Matrix.setIdentityM(mProjectMatrix, 0);
    }

    @Override
    public final void draw(final float[] vpMatrix, float[] mvpMatrix) {
        // The caller's mvp matrix is replaced by an identity projection, so the curved shader
        // receives unprojected positions.
        super.draw(vpMatrix, mProjectMatrix);
    }

    @Override
    public final synchronized Shader onProgramSetup() {
        // Each vertex is 20 bytes: three position floats at offset 0 followed by two texture
        // floats at offset 12.
        Shader shader = ((SurfaceTextureRenderer) mRenderer).getShader(4);
        shader.use();
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(3, 20, 0, mVbo);
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.TEXTURE_COORD).set(2, 20, 12, mVbo);
        shader.pushAttributes();
        return shader;
    }
}
