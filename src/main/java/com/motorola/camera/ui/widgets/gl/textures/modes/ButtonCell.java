/*
 * Draws a single text label as a GL table cell with no icon or background; drawing, loading,
 * visibility and alpha calls all go to that one TextTexture. Its size is the text width plus 32 dp
 * by a fixed 64 dp, and updateRes picks the text colour and shadow from the selected and
 * reverse-colour states.
 */
package com.motorola.camera.ui.widgets.gl.textures.modes;

import android.graphics.PointF;
import android.opengl.Matrix;

import com.motorola.camera.ui.widgets.gl.Rotation;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

public final class ButtonCell extends TableCell {
    public final TextTexture mText;

    public ButtonCell(iRenderer renderer, TextTexture text) {
        super(renderer);
        this.mText = text;
        // Starts with a zero-radius, colour-0 shadow, so the text has no visible shadow until
        // updateRes sets one.
        this.mText.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
    }

    @Override
    public void onPreDraw(float[] viewMatrix, float[] projectMatrix) {
        this.mText.onPreDraw();
    }

    @Override
    public void onDraw(float[] viewMatrix, float[] projectMatrix) {
        Matrix.setIdentityM(this.mMvpMatrix, 0);
        Texture.multiplyMatrix(this.mMvpMatrix, this.mMMatrix, viewMatrix);
        this.mText.draw(this.mMvpMatrix, projectMatrix);
    }

    @Override
    public void drawFbo(float[] viewMatrix, float[] projectMatrix) {
        super.drawFbo(viewMatrix, projectMatrix);
        this.mText.drawFbo(viewMatrix, projectMatrix);
    }

    @Override
    public void loadTexture() {
        this.mText.loadTexture();
    }

    @Override
    public void unloadTexture() {
        this.mText.unloadTexture();
    }

    @Override
    public void setPreRotation(float degree, float vecX, float vecY, float vecZ) {
        this.mText.setPreRotation(degree, 0.0f, 0.0f, vecZ);
    }

    @Override
    public void setDisplayOrientation(int degrees) {
        this.mDisplayOrientation = degrees;
        setPreRotation(new Rotation(degrees, 0.0f, 0.0f, 1.0f));
    }

    /**
     * In Android colour ints -1 is opaque white. Selected wins over reverse colour; only the plain
     * unselected case gets a blurred shadow, with a radius equal to the surface density.
     */
    public void updateRes() {
        if (this.mSelected) {
            this.mText.setTextColor(-1);
            this.mText.setShadowLayer(0.0f, 0.0f, 0.0f, -1);
        } else if (this.mReverseColor) {
            this.mText.setTextColor(((SurfaceTextureRenderer) this.mRenderer).getColors().onPrimary);
            this.mText.setShadowLayer(0.0f, 0.0f, 0.0f, -1);
        } else {
            this.mText.setTextColor(-1);
            this.mText.setShadowLayer(((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity(), 0.0f, 0.0f, ((SurfaceTextureRenderer) this.mRenderer).getColors().sliderShadow);
        }
    }

    @Override
    public PointF getLayoutSize() {
        return getContentSize();
    }

    @Override
    public PointF getContentSize() {
        return new PointF(this.mText.getLayoutSize().x + DP(32.0f), DP(64.0f));
    }

    @Override
    public void updateContentBox(float w, float h) {
        super.updateContentBox(w, h);
        this.mText.setPostTranslation(0.0f, 0.0f, 0.0f);
    }

    @Override
    public void setSelected(boolean selected) {
        if (this.mSelected != selected) {
            this.mSelected = selected;
            updateRes();
        }
    }

    @Override
    public void setPress() {
        updateRes();
    }

    @Override
    public synchronized void setVisibility(boolean visible) {
        super.setVisibility(visible);
        this.mText.setVisibility(visible);
    }

    @Override
    public synchronized void setAlpha(float value) {
        super.setAlpha(value);
        if (this.mText != null) {
            this.mText.setAlpha(value);
        }
    }
}
