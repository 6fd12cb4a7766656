/*
 * Builds a blurred copy of the camera preview, or of a bitmap in bitmap mode, in off-screen
 * framebuffers and shows the last blurred layer as this texture. Each onDrawFbo call first draws
 * the source into mPreviewOffScreen at half size. It then runs six blur passes through
 * mOffScreenBlurTexList, each reading the previous pass's render texture; onDraw shows only the
 * sixth buffer. setBlurRect and onPreviewChanged only set mUpdateVbo and mSetupFbo, which the next
 * onDrawFbo acts on. loadTexture must run first because it creates every buffer that later calls
 * use.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.CameraPreview;
import com.motorola.camera.ui.widgets.gl.DrawOrder;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.TextureManager;
import com.motorola.camera.ui.widgets.gl.VboManager;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.iTextureManager;
import com.motorola.camera.ui.widgets.gl.textures.viewfinders.DefaultViewfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BlurPreviewTexture extends Texture {
    /**
     * Normalized source region; setupFbo takes its width as right minus left and its height as top
     * minus bottom, so top is expected above bottom. Null means the whole preview.
     */
    public RectF mBlurArea = null;
    public OffScreenTexture mPreviewCopy;
    public int mPreviewVboId = 0;
    public Texture mPreviewTexture;
    public OffScreenTexture mPreviewOffScreen;
    public BitmapTexture mBitmapTexture;
    public final boolean mBitmapBlurMode;
    public final iGlComponent mComponent;
    public BlurTexture mBlurTexture;
    public int mVboId;
    public boolean mUpdateVbo;
    public boolean mReusePreview;
    public boolean mSetupFbo = true;
    public final float[] mIdentityMatrix = new float[16];
    /**
     * Full-screen triangle-strip quad with 3 position and 2 texture-coordinate floats per vertex.
     * setBlurRect rewrites only the texture coordinates, and onDrawFbo uploads them as
     * mPreviewVboId.
     */
    public final float[] mVerticesData = {
            -1.0f,-1.0f,0.0f, 0f,0f,
             1.0f,-1.0f,0.0f, 1f,0f,
            -1.0f, 1.0f,0.0f, 0f,1f,
             1.0f, 1.0f,0.0f, 1f,1f
    };
    /**
     * Six blur buffers. setupFbo gives indices 0-1 a quarter, 2-3 an eighth and 4-5 a sixteenth of
     * the blur area's size.
     */
    public final List<OffScreenTexture> mOffScreenBlurTexList = Collections.synchronizedList(new ArrayList<OffScreenTexture>());
    public final iTextureManager mTextureManager;

    public BlurPreviewTexture(iGlComponent component, iRenderer renderer, iTextureManager textureManager, boolean bitmapBlurMode) {
        super(renderer);
        mTextureManager = textureManager;
        mComponent = component;
        Matrix.setIdentityM(mIdentityMatrix, 0);
        mBitmapBlurMode = bitmapBlurMode;
    }

    @Override
    public final synchronized void loadTexture() {
        // Blur
        mVboId = ((SurfaceTextureRenderer)mRenderer).getVboManager().getVboId(VboManager.VboType.FBO_VERTICES_NORMALS);
        // The blur pass draws with the renderer's shared vertex buffer, whose id is also deleted
        // in unloadTexture.
        mBlurTexture = new BlurTexture(mRenderer);
        mBlurTexture.mVboId = mVboId;

        // Vbo for preview
        mPreviewVboId = VboManager.generateVbo(VboManager.VboType.FBO_VERTICES_NORMALS.getData());

        // Off screen for preview
        mPreviewOffScreen = new OffScreenTexture(mRenderer);
        // Holds the full preview at half size when the processing route in onDrawPreviewFbo is
        // taken.
        mPreviewCopy = new OffScreenTexture(mRenderer);

        // Off screen blur
        mOffScreenBlurTexList.clear();
        // The count of six matters, because setupFbo and onDraw reach index 5 directly.
        for (int i = 0; i < 6; i++) {
            mOffScreenBlurTexList.add(new OffScreenTexture(mRenderer));
        }
        // The buffers are created without a size, so the next onDrawFbo must size them before
        // drawing.
        mSetupFbo = true;

        mBitmapTexture = new BitmapTexture(mRenderer);
        mBitmapTexture.loadTexture();
        mBitmapTexture.setPostScale(1.0f, 1.0f, 1.0f);
    }

    /**
     * Sizes every buffer. Width is the smaller preview side and height the larger. For a 1920x1080
     * preview with a blur area half as wide as the frame and full height, mPreviewCopy is 540x960
     * and mPreviewOffScreen is 270x480. The blur pairs are then 135x240, 67x120 and 33x60, since
     * integer division truncates.
     */
    public final void setupFbo() {
        PreviewSize previewSize;
        if (SettingsHelper.isDualCaptureMode()) {
            previewSize = SettingsManager.getDualCapturePreviewFboSize();
        } else {
            previewSize = new PreviewSize((Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue);
        }
        int width = previewSize.getMin();
        int height = previewSize.getMax();

        mPreviewCopy.setSize(width / 2, height / 2);
        mPreviewCopy.resizeTexture();
        int previewHeight;
        int previewWidth;
        if (mBlurArea != null) {
            previewWidth = (int)(width * (mBlurArea.right - mBlurArea.left));
            previewHeight = (int)(height * (mBlurArea.top - mBlurArea.bottom));
        } else {
            previewWidth = width;
            previewHeight = height;
        }
        mPreviewOffScreen.setSize(previewWidth / 2, previewHeight / 2);
        mPreviewOffScreen.resizeTexture();

        for (int i = 0; i < mOffScreenBlurTexList.size(); i++) {
            if (i < 2) {
                mOffScreenBlurTexList.get(i).setSize(previewWidth / 4, previewHeight / 4);
            } else if (i < 4) {
                mOffScreenBlurTexList.get(i).setSize(previewWidth / 8, previewHeight / 8);
            } else {
                mOffScreenBlurTexList.get(i).setSize(previewWidth / 16, previewHeight / 16);
            }

            mOffScreenBlurTexList.get(i).resizeTexture();
        }

        // The sixth buffer is the one onDraw shows, so here it is made visible with its darkness
        // set to 1.
        OffScreenTexture lastFrame = mOffScreenBlurTexList.get(5);
        lastFrame.mDarkness = 1.0f;
        lastFrame.setVisibility(true);
    }

    /**
     * Frees every framebuffer and the bitmap, and deletes both vertex buffers through the
     * renderer's VboManager. BlurTexture holds nothing of its own to free.
     */
    @Override
    public final synchronized void unloadTexture() {
        // Unload off screen
        mPreviewOffScreen.unloadTexture();
        mPreviewCopy.unloadTexture();

        // Unload off screen blur
        for (OffScreenTexture texture : mOffScreenBlurTexList) {
            texture.unloadTexture();
        }

        mBitmapTexture.unloadTexture();

        ((SurfaceTextureRenderer)mRenderer).getVboManager().deleteVbo(mVboId);
        ((SurfaceTextureRenderer)mRenderer).getVboManager().deleteVbo(mPreviewVboId);
    }

    @Override
    public final PointF getLayoutSize() {
        return new PointF(getScaledWidth(), getScaledHeight());
    }

    /**
     * Runs one blur pass into tex. It clears to transparent and samples textureId along (1,0) when
     * hrz is set and (0,1) otherwise, with a texel step of 1/width and 1/height of the target. A
     * 135x240 target gives steps of about 0.0074 and 0.0042. The default framebuffer is bound
     * again afterwards.
     */
    public final void onDrawBlurFbo(OffScreenTexture tex, int textureId, boolean hrz, float width, float height) {
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, tex.getFb());
        GlToolBox.blendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GlToolBox.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GlToolBox.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        tex.setViewPort();
        mBlurTexture.mTextureId = textureId;
        mBlurTexture.mBlurDirection[0] = hrz ? 1.0f : 0.0f;
        mBlurTexture.mBlurDirection[1] = hrz ? 0.0f : 1.0f;
        mBlurTexture.mFboSize[0] = 1.0f/width;
        mBlurTexture.mFboSize[1] = 1.0f/height;
        mBlurTexture.onDraw(mIdentityMatrix, mIdentityMatrix);
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public final void onDrawPreviewFbo(OffScreenTexture fbo, Texture preview) {
        // Clearing the translation and scale lets the preview fill the framebuffer under the
        // identity matrices used below.
        preview.clearTranslation();
        preview.clearScale();
        GlToolBox.clearColor(0.0f, 0.0f, 0.0f, 1.0f);

        // The two-step route applies only to a processing preview that has processing enabled and
        // a blur rectangle set.
        boolean processing = preview instanceof CameraPreviewProcessingTexture
                && ((CameraPreviewProcessingTexture)preview).mProcessingEnable
                && mBlurArea != null;
        if (processing) {
            // First the full preview is drawn into mPreviewCopy. Then mPreviewCopy is drawn into
            // fbo through mPreviewVboId, whose texture coordinates crop it to the blur area.
            GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, mPreviewCopy.getFb());
            GlToolBox.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            mPreviewCopy.setViewPort();
            preview.draw(mIdentityMatrix, mIdentityMatrix);
            GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            mPreviewCopy.mVbo = mPreviewVboId;
            GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.getFb());
            GlToolBox.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            fbo.setViewPort();
            mPreviewCopy.draw(mIdentityMatrix, mIdentityMatrix);
        }
        else {
            // For a camera preview, the viewfinder is given the cropped vertex buffer and marked
            // loaded with no pending update. This is done under the preview's lock, so its own
            // draw uses these coordinates instead of rebuilding its buffer.
            if (preview instanceof CameraPreviewTexture) {
                CameraPreviewTexture cameraPreview = (CameraPreviewTexture)preview;
                int previewVboId = mPreviewVboId;
                synchronized (cameraPreview) {
                    DefaultViewfinder viewfinder = cameraPreview.mViewfinderTexture;
                    viewfinder.mVbo = previewVboId;
                    viewfinder.mUpdateVbo = false;
                    viewfinder.mIsLoaded = true;
                }
            }
            GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.getFb());
            GlToolBox.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            fbo.setViewPort();
            preview.draw(mIdentityMatrix, mIdentityMatrix);
        }

        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Renders a quad with a image attached
     */
    @Override
    public final synchronized void onDraw(float[] projection, float[] orientation) {
        // Draw preview quad...
        Matrix.setIdentityM(mMvpMatrix, 0);
        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, projection);
        // Only the last blur buffer reaches the screen, positioned by this texture's model matrix
        // combined with the projection.
        mOffScreenBlurTexList.get(5).draw(mMvpMatrix, orientation);
    }

    @Override
    public final synchronized void onDrawFbo(float[] projection, float[] orientation) {
        // Buffers are resized here on the rendering thread rather than in onPreviewChanged.
        if (mSetupFbo) {
            setupFbo();
            mSetupFbo = false;
        }

        // Replaces the preview vertex buffer with the coordinates last written by setBlurRect.
        if (mUpdateVbo) {
            VboManager vboManager = ((SurfaceTextureRenderer)mRenderer).getVboManager();
            vboManager.deleteVbo(mPreviewVboId);
            mPreviewVboId = VboManager.generateVbo(mVerticesData);
            mUpdateVbo = false;
        }

        // Only the texture id is read here, and it stays the same while the source is drawn, so
        // the first blur pass reads the freshly drawn source.
        int previewTexId = mPreviewOffScreen.mRenderTex;
        if (mBitmapBlurMode) {
            mBitmapTexture.clearScale();
            GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, mPreviewOffScreen.getFb());
            GlToolBox.clearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GlToolBox.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            mPreviewOffScreen.setViewPort();
            mBitmapTexture.draw(mIdentityMatrix, mIdentityMatrix);
            GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        } else {
            if (mPreviewTexture == null) {
                // Takes a copy of the preview from the camera preview component. Unless
                // mReusePreview is set, the copy is dropped after drawing, so it is fetched again
                // on the next frame.
                mPreviewTexture = ((CameraPreview) ((TextureManager) mTextureManager).getComponent(DrawOrder.CAMERA_PREVIEW)).getCameraPreviewTexCopy(mComponent, false);
            }
            onDrawPreviewFbo(mPreviewOffScreen, mPreviewTexture);
            mPreviewTexture = mReusePreview ? mPreviewTexture : null;
        }

        // Off screen blur
        OffScreenTexture fbo;
        // Even indices blur vertically and odd ones horizontally, so each same-sized pair gives a
        // full two-axis blur before the chain drops to a smaller size. The step size comes from
        // the target buffer's dimensions.
        for (int i = 0; i < mOffScreenBlurTexList.size(); i++) {
            fbo = mOffScreenBlurTexList.get(i);
            onDrawBlurFbo(fbo, previewTexId, i%2==1, (float)fbo.getSize().x, (float)fbo.getSize().y);
            previewTexId = fbo.mRenderTex;
        }
    }

    @Override
    public final synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // The blur buffers take the alpha as well, since the last of them is what onDraw shows.
        for (OffScreenTexture texture : mOffScreenBlurTexList) {
            texture.setAlpha(alpha);
        }
    }

    public final synchronized void setBlurRect(RectF rect) {
        // Null restores the default full-frame coordinates from the shared vertex data.
        if (rect == null) {
            System.arraycopy(VboManager.VboType.FBO_VERTICES_NORMALS.getData(), 0, mVerticesData, 0, mVerticesData.length);
            mBlurArea = null;
        } else {
            mBlurArea = rect;
            float left = mBlurArea.left;
            float right = mBlurArea.right;
            float bottom = mBlurArea.bottom;
            float top = mBlurArea.top;

            // The corners in strip order get (left,bottom), (right,bottom), (left,top) and
            // (right,top). Buffer sizes follow mBlurArea only when mSetupFbo is next set, by
            // loadTexture or onPreviewChanged.
            mVerticesData[3] = left;
            mVerticesData[4] = bottom;
            mVerticesData[8] = right;
            mVerticesData[9] = bottom;
            mVerticesData[13] = left;
            mVerticesData[14] = top;
            mVerticesData[18] = right;
            mVerticesData[19] = top;
        }
        mUpdateVbo = true;
    }

    public final synchronized void onPreviewChanged() {
        mSetupFbo = true;
    }

    /**
     * Draws one blur pass with renderer shader 7 from texture unit 5. It owns no GL resources,
     * which is why its load and unload methods do nothing.
     */
    public static final class BlurTexture extends Texture {
        public int mTextureId;
        public final float[] mBlurDirection = new float[]{0.0f, 0.0f};
        public final float[] mFboSize = new float[]{0.0f, 0.0f};
        public int mVboId;

        public BlurTexture(iRenderer renderer) {
            super(renderer);
        }

        @Override
        public final void loadTexture() {
        }

        @Override
        public final void unloadTexture() {
        }

        @Override
        public final void onDraw(float[] orientation, float[] projection) {
            Shader shader = ((SurfaceTextureRenderer)mRenderer).getShader(7);
            shader.use();

            GlToolBox.activeTexture(GLES20.GL_TEXTURE5);
            // The texture goes on unit 5 to match the TEXTURE uniform value set below.
            GlToolBox.bindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            // Interleaved vertices: 3 position floats and 2 texture coordinate floats
            shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(3, 20, 0, mVboId);
            // The texture coordinates start 12 bytes in, after the three position floats.
            shader.getProgramAttribute(ProgramAttribute.AttributeKey.TEXTURE_COORD).set(2, 20, 12, mVboId);
            shader.pushAttributes();
            shader.setUniformValue(ProgramUniform.UniformKey.DIRECTION, mBlurDirection);
            shader.setUniformValue(ProgramUniform.UniformKey.SIZE, mFboSize);
            shader.setUniformValue(ProgramUniform.UniformKey.TEXTURE, 5);
            GlToolBox.drawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GlToolBox.bindBuffer(0);
        }
    }
}
