/*
 * Draws a rectangle through its own perspective projection shifted by the sum of two translations,
 * rebuilt on the next onDraw after mUpdateProjectMatrix is set while mPreviewSize is known.
 * set3dTranslationX overwrites the inherited vertex positions in place so the rectangle follows an
 * arc.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.opengl.Matrix;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iRenderer;

/**
 * Rectangle texture drawn with its own frustum projection.
 */
public final class SelfieRectangleTexture extends RectangleTexture {

    public final Vector3F[] mTranslation = new Vector3F[] {
            new Vector3F(0f, 0f, 0f),
            new Vector3F(0f, 0f, 0f)
    };
    public final float[] mProjectMatrix = new float[16];
    public PreviewSize mPreviewSize;
    public boolean mUpdateProjectMatrix = false;

    public SelfieRectangleTexture(iRenderer renderer) {
        super(renderer);
    }

    @Override
    public final synchronized void onDraw(float[] stMatrix, float[] vPMatrix) {
        // Both entries of mTranslation add up and the frustum moves opposite to the sum; the flag
        // is cleared so later draws reuse the matrix.
        if (mUpdateProjectMatrix && (mPreviewSize != null)) {
            final float xOffset = mTranslation[1].x + mTranslation[0].x;
            final float yOffset = mTranslation[1].y + mTranslation[0].y;
            final float zOffset = mTranslation[1].z + mTranslation[0].z;
            Matrix.setIdentityM(mProjectMatrix, 0);
            final int width = mPreviewSize.width;
            final int height = mPreviewSize.height;
            Matrix.frustumM(mProjectMatrix, 0, -width / 2f - xOffset, width / 2f - xOffset,
                    -height / 2f - yOffset, height / 2f - yOffset, 19.99f + zOffset, 100f);
            mUpdateProjectMatrix = false;
        }
        // The caller's vPMatrix is dropped here; the parent draws with mProjectMatrix instead.
        super.onDraw(stMatrix, mProjectMatrix);
    }

    /**
     * Bend the rectangle along an arc according to the x translation and update the vertices.
     *
     * @param tx User translation x.
     */
    public final void set3dTranslationX(float tx, float width, float height, float zUnit) {
        final float maximumDegrees = 4f;
        // Same arc as the live preview quad: 4 degrees when tx equals width, radius about 14.3
        // times width, and tx 0 gives a flat edge from x = -height/2 to height/2 at z 0.
        final double angle = Math.toRadians(tx * maximumDegrees / width);
        final double radius = width / Math.toRadians(maximumDegrees);
        final double ptAX = radius * Math.sin(angle) - height * Math.cos(angle) / 2d;
        final double ptAZ = height * Math.sin(angle) / 2d + radius * Math.cos(angle) - radius;
        final double ptBX = radius * Math.sin(angle) + height * Math.cos(angle) / 2d;
        final double ptBZ = radius * Math.cos(angle) - height * Math.sin(angle) / 2d - radius;
        // Three floats per corner in perimeter order A bottom, B bottom, B top, A top, with zUnit
        // setting the span in y.
        mVertices[0] = (float) ptAX;
        mVertices[1] = -zUnit / 2f;
        mVertices[2] = (float) ptAZ;
        mVertices[3] = (float) ptBX;
        mVertices[4] = -zUnit / 2f;
        mVertices[5] = (float) ptBZ;
        mVertices[6] = (float) ptBX;
        mVertices[7] = zUnit / 2f;
        mVertices[8] = (float) ptBZ;
        mVertices[9] = (float) ptAX;
        mVertices[10] = zUnit / 2f;
        mVertices[11] = (float) ptAZ;
    }
}
