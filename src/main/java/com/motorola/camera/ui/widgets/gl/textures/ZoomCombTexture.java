/*
 * Combines a zoom-value text and a lens text into one texture, arranged by mStyle. DISPLAY_ZOOM
 * centres the zoom text and DISPLAY_LENS centres the lens text. Any other value stacks the zoom
 * text above the lens text. loadTexture loads both children and then calls layout, which records
 * the height that getScaledHeight returns. Drawing multiplies the model matrix with the parent's
 * and draws both children.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.opengl.Matrix;

import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.utility.ZoomHelper;

public final class ZoomCombTexture extends Texture {
    public final float mDensity;
    public final TextTexture mLensTexture;
    public float mTexHeight;

    public static final int DISPLAY_ZOOM = 1;
    public static final int DISPLAY_LENS = 2;
    public final TextTexture mZoomTexture;
    public int mStyle;
    private static final float LENS_TEXT_SIZE = 12;
    /**
     * Wrap width in density units, scaled to pixels in the constructor.
     */
    private static final int TXT_WRAP_WIDTH = 120;
    private static final float BASE_SPACING = 20;
    public ZoomCombTexture(iRenderer renderer) {
        super(renderer);
        mDensity = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
        mZoomTexture = new TextTexture(mRenderer, "1.0x", 34, ((SurfaceTextureRenderer)renderer).getColors().primaryMain, 0);
        ZoomHelper.checkAddingTextPadding(mZoomTexture);
        mLensTexture = new TextTexture(mRenderer, null, LENS_TEXT_SIZE, ((SurfaceTextureRenderer)renderer).getColors().primaryMain,
                1, null);
        int scaledWrapWidth = (int) (TXT_WRAP_WIDTH * mDensity);
        mLensTexture.setWordWrapWidth(scaledWrapWidth);
        mStyle = DISPLAY_ZOOM;
        Matrix.setIdentityM(mMMatrix, 0);
    }

    public void layout() {
        // mTexHeight is only refreshed here, so it must be rerun after mStyle or a text changes.
        switch(mStyle) {
            case DISPLAY_ZOOM:
                mZoomTexture.setPostTranslation(0, 0, 0);
                mTexHeight = mZoomTexture.getScaledHeight();
                break;
            case DISPLAY_LENS:
                mLensTexture.setPostTranslation(0, 0, 0);
                mTexHeight = mLensTexture.getScaledHeight();
                break;
            default:
                // Stacked layout: with density 2, zoom height 80 and lens height 30, the zoom text
                // sits at y = 40, the lens at -15, and the height is 40 + 40 + 30 = 110.
                mZoomTexture.setPostTranslation(0, BASE_SPACING * mDensity, 0);
                mLensTexture.setPostTranslation(0, - mLensTexture.getScaledHeight() / 2, 0);
                float h = BASE_SPACING * mDensity + mZoomTexture.getScaledHeight() / 2;
                h += mLensTexture.getScaledHeight();
                mTexHeight = h;
                break;
        }
    }

    @Override
    public synchronized void loadTexture() {
        mZoomTexture.loadTexture();
        mLensTexture.loadTexture();

        layout();
    }

    @Override
    public float getScaledHeight() {
        return mTexHeight;
    }

    @Override
    public void onDraw(float[] parentM, float[] projM) {
        float[] mvpM = mMvpMatrix;

        // Work out mvp matrix
        Matrix.setIdentityM(mvpM, 0);
        // combine model matrix with parent's
        Texture.multiplyMatrix(mvpM, mMMatrix, parentM);

        // Draw children
        mZoomTexture.draw(mvpM, projM);
        mLensTexture.draw(mvpM, projM);
    }

    @Override
    public synchronized void unloadTexture() {
        mZoomTexture.unloadTexture();
        mLensTexture.unloadTexture();
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void setAlpha (float alpha) {
        super.setAlpha(alpha);
        // Alpha is passed to both children, because each draws with its own alpha.
        mZoomTexture.setAlpha(alpha);
        mLensTexture.setAlpha(alpha);
    }
}
