/*
 * Draws the camera preview as a textured quad sized to the preview's aspect ratio. setSizes
 * compares the content and surface aspect ratios and may write cropped texture coordinates into a
 * private vertex copy. It also sets mPreviewScale and mPreviewRotation. The new vertex buffer is
 * built only by updateVbo, on the next onDraw or in loadTexture, and unloadTexture frees it and
 * resets the id to 0.
 */
package com.motorola.camera.ui.widgets.gl.textures.viewfinders;

import android.opengl.Matrix;

import com.motorola.camera.ui.layoutmanager.PreviewFitTransform;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.PreviewSize.AspectRatio;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.widgets.gl.Rotation;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.VboManager;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

public final class DefaultViewfinder extends Texture
{
    public boolean mIsLoaded;
    public final float[] mSTMatrix;
    public boolean mUpdateVbo;
    public int mVbo;
    /**
     * Null means drawing uses the shared default vertex buffer instead of a private one.
     */
    public float[] mVerticesData;
    public Vector3F mPreviewScale;
    public int mPreviewRotation;

    public DefaultViewfinder(final iRenderer iRenderer) {
        super(iRenderer);
        this.mSTMatrix = new float[16];
        this.mPreviewRotation = 0;

        this.mVbo = 0;
        Matrix.setIdentityM(this.mMMatrix, 0);
    }

    @Override
    public final void loadTexture() {
        this.mIsLoaded = true;
        this.updateVbo();
    }

    @Override
    public final void onDraw(final float[] array, final float[] array2) {
        // setSizes only raises this flag, so the buffer is rebuilt here on the draw path.
        if (this.mUpdateVbo) {
            this.updateVbo();
        }
        final Shader shader = ((SurfaceTextureRenderer)this.mRenderer).getShader(1);
        shader.use();
        // Each vertex holds five floats (20 bytes): three position values at offset 0 and two
        // texture coordinates starting at byte 12.
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(3, 20, 0, this.mVbo);
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.TEXTURE_COORD).set(2, 20, 12, this.mVbo);
        shader.pushAttributes();
        final float[] mvpMatrix = this.mMvpMatrix;
        multiplyMatrix(mvpMatrix, this.mMMatrix, array, array2);
        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.ST_MATRIX, this.mSTMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.ALPHA, this.mAlpha);
        shader.setUniformValue(ProgramUniform.UniformKey.TEXTURE, 1);
        GlToolBox.drawArrays(5, 0, 4);
        // Binding 0 leaves no vertex buffer bound for later draws.
        GlToolBox.bindBuffer(0);
    }
    
    public final void setSizes(PreviewSize contentSize, PreviewSize surfaceRenderer) {
        float n = contentSize.getTrueAspectRatio();
        final float trueAspectRatio2 = surfaceRenderer.getTrueAspectRatio();
        final boolean b = !SettingsHelper.isSensorOrientationSameAsScreen();
        if (Util.isDeviceOnLandscapeOnDesktopMode()) {
            // In landscape desktop mode, width and height are swapped so the ratio matches the
            // rotated content.
            contentSize = new PreviewSize(contentSize.height, contentSize.width);
            n = contentSize.getTrueAspectRatio();
        }
        if (b) {
            // Sensor and screen orientations differ, so the content ratio is inverted to compare
            // it in screen terms.
            n = 1.0f / n;
        }
        final iRenderer mRenderer = this.mRenderer;
        if (n < trueAspectRatio2) {
            // Anamorphic video sizes keep the default vertex data
            if (SettingsHelper.isCurrentVideoFamilyMode() ^ true || !VideoHelper.ANAMORPHIC_VIDEO_SIZES.contains(((VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue).mVideoSize)) {
                // Crop amount from the ratio gap, e.g. content 0.5 against surface 0.75 gives 1 -
                // 0.667 = 0.333.
                final float n2 = 1.0f - n / trueAspectRatio2;
                final float[] data = VboManager.VboType.FBO_VERTICES_NORMALS.getData();
                if (!((SurfaceTextureRenderer)mRenderer).isCliDisplay() || !PreviewSize.isTrueAspectRatio(surfaceRenderer, AspectRatio.SQUARE)) {
                    // With five floats per vertex, indices 4 and 9 are the second texture
                    // coordinate of the first two vertices. The write is skipped for a square
                    // surface on the CLI display.
                    data[4] = n2;
                    data[9] = n2;
                }
                if (!((SurfaceTextureRenderer)mRenderer).isCliDisplay()) {
                    // On the CLI display no copy is made, and mVerticesData keeps its previous
                    // value.
                    this.mVerticesData = new float[data.length];
                    System.arraycopy(data, 0, this.mVerticesData, 0, data.length);
                    this.mUpdateVbo = true;
                }
            }
        }
        float n4;
        // A 0.03 tolerance treats nearly equal ratios as equal. Example: content 1.78 against
        // surface 1.33 gives n4 = 0.75 and n3 = 1, so only the y scale shrinks.
        if (trueAspectRatio2 < n - 0.03f) {
            n4 = trueAspectRatio2 / n;
        }
        else {
            n4 = 1.0f;
        }
        float n3;
        if (n < trueAspectRatio2 - 0.03f) {
            n3 = n / trueAspectRatio2;
        }
        else {
            n3 = 1.0f;
        }

        final PreviewFitTransform previewFitTransform = ((SurfaceTextureRenderer)mRenderer).getLayoutManager().getPreviewFitTransform(contentSize, surfaceRenderer);
        if (CameraApp.sInstance.mDesktopMode) {
            // Desktop mode uses a fresh clone of the default vertices, replacing any cropped
            // coordinates set above.
            this.mVerticesData = VboManager.VboType.FBO_VERTICES_NORMALS.getData().clone();
            this.mUpdateVbo = true;
            this.mPreviewScale = new Vector3F(contentSize.width / 2.0f * n3, contentSize.height / 2.0f * n4, 1.0f);
        } else {
            // Split mode takes its scale straight from the fit transform and returns early with
            // rotation 0.
            if (LayoutManagerUtil.isSplitMode(((SurfaceTextureRenderer)mRenderer).getLayoutManager())) {
                this.mPreviewRotation = 0;
                this.mPreviewScale = (Vector3F) previewFitTransform.format;
                return;
            }
            this.mPreviewScale = new Vector3F(contentSize.width / 2.0f * n3, contentSize.height / 2.0f * n4, 1.0f);
        }
        this.mPreviewRotation = (int)((Rotation)previewFitTransform.drmSession).mRot;
    }


    @Override
    public final void unloadTexture() {
        this.mIsLoaded = false;
        ((SurfaceTextureRenderer)this.mRenderer).getVboManager().deleteVbo(this.mVbo);
        this.mVbo = 0;
    }

    public final void updateVbo() {
        ((SurfaceTextureRenderer)this.mRenderer).getVboManager().deleteVbo(this.mVbo);
        final VboManager vboManager = ((SurfaceTextureRenderer)this.mRenderer).getVboManager();
        // Generates a buffer from mVerticesData when present; otherwise it takes the id the
        // manager holds for the default vertices.
        this.mVbo = ((this.mVerticesData != null) ? VboManager.generateVbo(this.mVerticesData) : vboManager.getVboId(VboManager.VboType.FBO_VERTICES_NORMALS));
        this.mUpdateVbo = false;
    }
}
