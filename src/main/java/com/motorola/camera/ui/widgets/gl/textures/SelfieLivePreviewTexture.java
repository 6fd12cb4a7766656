/*
 * Draws the mini camera preview through its own perspective projection, shifted by the sum of two
 * translations, and can bend its quad into an arc. Setting mPreviewSize, mTranslation and
 * mUpdateProjectMatrix makes the next onDraw rebuild mProjectMatrix once and hand it to the parent
 * draw in place of the caller's view-projection matrix.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.opengl.Matrix;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.ui.widgets.gl.Matrices;
import com.motorola.camera.ui.widgets.gl.TextureManager;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.iTextureManager;

/**
 * Camera preview texture for the mini preview, drawn with its own frustum projection.
 */
public final class SelfieLivePreviewTexture extends CameraPreviewTexture {

    public final float[] mProjectMatrix = new float[16];
    public final Vector3F[] mTranslation = new Vector3F[] {
            new Vector3F(0f, 0f, 0f),
            new Vector3F(0f, 0f, 0f)
    };
    public PreviewSize mPreviewSize;
    public boolean mUpdateProjectMatrix = false;
    public final iTextureManager mTextureManager;

    public SelfieLivePreviewTexture(iRenderer renderer, iTextureManager textureManager) {
        super(renderer, true, SurfaceManager.SurfaceType.MINI_PREVIEW, textureManager, null);
        mTextureManager = textureManager;
        Matrix.setIdentityM(mProjectMatrix, 0);
    }

    @Override
    public final synchronized void onDraw(float[] stMatrix, float[] vPMatrix) {
        if (mUpdateProjectMatrix && (mPreviewSize != null)) {
            final float xOffset = mTranslation[1].x + mTranslation[0].x;
            final float yOffset = mTranslation[1].y + mTranslation[0].y;
            final float zOffset = mTranslation[1].z + mTranslation[0].z;
            Matrix.setIdentityM(mProjectMatrix, 0);
            final int width = mPreviewSize.width;
            final int height = mPreviewSize.height;
            // The frustum moves opposite to the summed offset: width 1080 with xOffset 40 gives
            // left -580 and right 500, and a positive zOffset pushes the near plane further out.
            Matrix.frustumM(mProjectMatrix, 0, -width / 2f - xOffset, width / 2f - xOffset,
                    -height / 2f - yOffset, height / 2f - yOffset, 19.99f + zOffset, 100f);
            mUpdateProjectMatrix = false;
        }
        // Refreshed on every draw from the texture manager's camera preview matrix; the cast
        // requires the manager passed to the constructor to be a TextureManager.
        mSTMatrix = ((TextureManager) mTextureManager).mMatrices.get(Matrices.Type.CAMERA_PREVIEW_ST);
        super.onDraw(stMatrix, mProjectMatrix);
    }

    /**
     * Bend the quad along an arc according to the x translation and update the vertices.
     *
     * @param tx User translation x.
     * @return the z offset of the arc at its visible edge.
     */
    public final double set3dTranslationX(float tx, float width, float height, float zUnit) {
        final float maximumDegrees = 4f;
        final float[] vertices = new float[20];
        // The angle grows linearly with tx and reaches 4 degrees when tx equals width; radius is
        // chosen so a 4 degree arc is width long, about 14.3 times width.
        final double angle = Math.toRadians(tx * maximumDegrees / width);
        final double radius = width / Math.toRadians(maximumDegrees);
        // A and B sit height/2 either side of the arc point at angle, along its tangent; with tx 0
        // they land at x = -height/2 and x = height/2, both at z 0, giving a flat quad.
        final double ptAX = radius * Math.sin(angle) - height * Math.cos(angle) / 2d;
        final double ptAZ = height * Math.sin(angle) / 2d + radius * Math.cos(angle) - radius;
        final double ptBX = radius * Math.sin(angle) + height * Math.cos(angle) / 2d;
        final double ptBZ = radius * Math.cos(angle) - height * Math.sin(angle) / 2d - radius;
        // Each vertex holds x, y, z followed by the texture coordinates u, v
        vertices[0] = (float) ptAX;
        // Vertices go A bottom, B bottom, A top, B top with texture corners (0,0), (1,0), (0,1),
        // (1,1), the zigzag order of a triangle strip; zUnit sets the span in y.
        vertices[1] = -zUnit / 2f;
        vertices[2] = (float) ptAZ;
        vertices[3] = 0f;
        vertices[4] = 0f;
        vertices[5] = (float) ptBX;
        vertices[6] = -zUnit / 2f;
        vertices[7] = (float) ptBZ;
        vertices[8] = 1f;
        vertices[9] = 0f;
        vertices[10] = (float) ptAX;
        vertices[11] = zUnit / 2f;
        vertices[12] = (float) ptAZ;
        vertices[13] = 0f;
        vertices[14] = 1f;
        vertices[15] = (float) ptBX;
        vertices[16] = zUnit / 2f;
        vertices[17] = (float) ptBZ;
        vertices[18] = 1f;
        vertices[19] = 1f;
        setVerticesData(vertices);
        setEnabled(true);
        final double maxAngle = Math.toRadians(maximumDegrees);
        // The returned value ignores tx: while unclamped it equals the square root of radius
        // squared plus height squared over 4, minus radius, and the 4 degree clamp applies only
        // once height exceeds about twice width.
        final double midAngle = Math.min(Math.atan(height / (radius * 2d)), maxAngle);
        final double midX = radius * Math.cos(midAngle) + height * Math.sin(midAngle) / 2d;
        final double midZ = midX - radius;
        return (float) midZ;
    }
}
