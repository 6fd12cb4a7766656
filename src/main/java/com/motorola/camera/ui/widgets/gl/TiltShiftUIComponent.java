/*
 * Draws a tilt-shift axis over the camera preview and handles touches on that axis. Each frame,
 * the axis is rendered into a multisampled off-screen framebuffer and resolved by a blit into a
 * single-sample input texture. That result is then drawn to the default framebuffer through a
 * stencil sized and placed like the preview. onSurfaceChanged pushes preview geometry into the
 * axis and flags the multisample buffers for resize, and the next onDraw reallocates them. Camera
 * state changes switch visibility and the MINIATURE_BOKEH setting together, and loadTextures must
 * run before onDraw because it creates the multisample renderer.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.ArraySet;
import android.view.MotionEvent;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.PhotoStates;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.textures.AxisTexture;
import com.motorola.camera.ui.widgets.gl.textures.OffScreenMultisampleRenderer;
import com.motorola.camera.ui.widgets.gl.textures.OffScreenTexture;
import com.motorola.camera.ui.widgets.gl.textures.PreviewStencilTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.utility.TiltShiftUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

public final class TiltShiftUIComponent extends iGlComponent {
    public final AxisTexture mAxisTexture;
    public final PreviewStencilTexture mPreviewStencilTexture;
    /**
     * Guards loadTextures and unloadTextures, so repeated calls to either do nothing after the
     * first.
     */
    public boolean mTextureLoaded = false;
    /**
     * Null until the first loadTextures; onSurfaceChanged checks for null, but onDraw does not.
     */
    public OffScreenMultisampleRenderer mOffScreenMSAA;

    /**
     * Held as the interface but cast to TextureManager whenever the camera preview component is
     * looked up.
     */
    public final iTextureManager mTextureManager;

    public TiltShiftUIComponent(final iRenderer renderer, final TextureManager textureManager) {
        super(renderer, textureManager);
        mTextureManager = textureManager;
        mAxisTexture = new AxisTexture(mRenderer);
        mPreviewStencilTexture = new PreviewStencilTexture(mRenderer);
        // Starts hidden; only stateChanged turns the axis on.
        setVisibility(false);
    }

    @Override
    public Collection<StateKey> getStatesToListenFor() {
        Set<StateKey> stateKeys = new ArraySet<>();
        stateKeys.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        stateKeys.addAll(StateHelper.STATE_KEYS_APP_INIT);
        stateKeys.addAll(Arrays.asList(
                CameraModeSwitch.MODE_HIDE_UI_KEY,
                CameraModeSwitch.MODE_SHOW_UI_KEY,
                CameraModeSwitch.MODE_CHANGE_KEY,
                CameraModeSwitch.MODE_WAIT_LOADING_KEY,
                PhotoStates.PHOTO_IDLE_KEY
        ));
        return stateKeys;
    }

    @Override
    public String getTag() {
        return "TiltShiftUIComponent";
    }

    public boolean isTapInPreview(final MotionEvent event) {
        final CameraApp cameraApp = CameraApp.sInstance;
        final float x = event.getX();
        final float y = event.getY();
        final PreviewSize viewSize = mViewSize;
        // The event is in GL world coordinates (TextureManager.onMotionEvent); the matrix maps it
        // back to view pixels, the frame of mPreviewRect, as GlToolBox.convertToTouchCoords does.
        // For example, on a 1080x1920 view the centre (0, 0) maps to (540, 960).
        final Matrix matrix = new Matrix();
        matrix.postTranslate(viewSize.width / 2.0f, viewSize.height / 2.0f);
        // preScale applies the y flip before the translation, so GL (0, 100) becomes (0, -100) and
        // then (540, 860) on a 1080x1920 view.
        matrix.preScale(1.0f, -1.0f);
        final float[] src = {x, y};
        final float[] dst = new float[2];
        matrix.mapPoints(dst, src);
        final PointF point = new PointF(dst[0], dst[1]);
        // The mapped point is truncated to int, and Rect.contains excludes the right and bottom
        // edges.
        return cameraApp.mPreviewRect.contains((int) point.x, (int) point.y);
    }

    @Override
    public boolean loadTextures() {
        // Returning false here keeps a second call from creating another multisample renderer.
        if (mTextureLoaded) {
            return false;
        }
        mAxisTexture.loadTexture();
        // A fresh renderer is built on each load; unloadTextures releases its GL resources but
        // keeps the reference.
        mOffScreenMSAA = new OffScreenMultisampleRenderer(mRenderer);
        mOffScreenMSAA.loadTexture();
        // The stencil keeps unit scale because onDraw sets its size directly from the preview's
        // scaled size every frame.
        mPreviewStencilTexture.setPostScale(1.f, 1.f, 1.f);
        mTextureLoaded = true;
        return true;
    }

    @Override
    public void onDraw(float[] mvpMatrix, float[] projMatrix, float[] canvasMatrix) {
        // The preview copy is fetched every frame so the stencil follows the preview's current
        // translation and scaled size.
        final Texture cameraPreviewTexture = ((CameraPreview) ((TextureManager) mTextureManager)
                .getComponent(DrawOrder.CAMERA_PREVIEW)).getCameraPreviewTexCopy(this, false);
        mPreviewStencilTexture.setTranslation(4, cameraPreviewTexture.getPostTranslation());
        mPreviewStencilTexture.setSize(cameraPreviewTexture.getScaledWidth(), cameraPreviewTexture
                .getScaledHeight());

        // Render the axis into the multisampled framebuffer
        if (mOffScreenMSAA.mResize) {
            mOffScreenMSAA.unloadTexture();
            mOffScreenMSAA.loadTexture();
            mOffScreenMSAA.mResize = false;
        }
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, mOffScreenMSAA.mFramebuffer);
        // Clearing to transparent black leaves only the axis pixels visible once the result is
        // composited.
        GlToolBox.clearColor(.0f, .0f, .0f, .0f);
        GlToolBox.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        mAxisTexture.draw(mvpMatrix, canvasMatrix);

        // Resolve the multisampled framebuffer into the input off-screen texture
        if (mOffScreenMSAA.mWidth != 0 && mOffScreenMSAA.mHeight != 0) {
            if (mOffScreenMSAA.mResize) {
                mOffScreenMSAA.unloadTexture();
                mOffScreenMSAA.loadTexture();
                mOffScreenMSAA.mResize = false;
            }
            GlToolBox.bindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, mOffScreenMSAA.mFramebuffer);
            final OffScreenTexture inputOffScreen = mOffScreenMSAA.mInputOffScreen;
            GlToolBox.bindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, inputOffScreen.getFb());
            inputOffScreen.setViewPort();
            final int width = mOffScreenMSAA.mWidth;
            final int height = mOffScreenMSAA.mHeight;
            // Identical source and destination rectangles are needed when the read framebuffer is
            // multisampled, so the resolve does no scaling.
            GLES30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                    GLES20.GL_COLOR_BUFFER_BIT, GLES20.GL_NEAREST);
            GlToolBox.checkGlError("glBlitFramebuffer");
        }

        // Returning to the default framebuffer before enabling the stencil clips the axis to the
        // preview area.
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlToolBox.enableStencil(mPreviewStencilTexture, true, mvpMatrix, projMatrix);
        mOffScreenMSAA.draw(mvpMatrix, projMatrix);
        // Writing -1 restores all stencil mask bits, and disabling the test keeps the stencil from
        // clipping anything drawn afterwards.
        GLES20.glStencilMask(-1);
        GlToolBox.checkGlError("glStencilMask");
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        GlToolBox.checkGlError("glDisable");
    }

    @Override
    public boolean onPreDraw(float[] mvpMatrix, float[] projMatrix, float[] canvasMatrix) {
        // Reports the axis texture's visibility, so a hidden axis reports nothing to draw.
        return mAxisTexture.isVisible();
    }

    @Override
    public void onRotate(final int orientationInDegree) {
        mOrientation = orientationInDegree;
    }

    @Override
    public void onSurfaceChanged(final PreviewSize historicSize, final PreviewSize size) {
        final Texture cameraPreviewTexture = ((CameraPreview) ((TextureManager) mTextureManager)
                .getComponent(DrawOrder.CAMERA_PREVIEW)).getCameraPreviewTexCopy(this, false);
        // The axis takes the preview's post scale so its drawing matches the scaled preview.
        mAxisTexture.setPostScale(cameraPreviewTexture.getPostScale());
        // The geometry fields are updated as a group while holding the axis texture's lock.
        synchronized (mAxisTexture) {
            mAxisTexture.mPreviewSize = size;
            if (LayoutManagerUtil.isSplitMode(((SurfaceTextureRenderer) mAxisTexture.mRenderer).getLayoutManager())) {
                // Recomputed only in split mode; for example, a post-scale x of 540 and a minimum
                // preview side of 1080 give 540 * 2 / 1080 = 1.0.
                mAxisTexture.mTripodScale = mAxisTexture.getPostScale().x * 2.0f
                        / mAxisTexture.mPreviewSize.getMin();
            }
            mAxisTexture.mYOffsetIfNotWideScreen = ((LayoutManager) ((SurfaceTextureRenderer) mAxisTexture.mRenderer)
                    .getLayoutManager()).getYOffsetIfNotWideScreen();
            final Rect previewRect = CameraApp.sInstance.mPreviewRect;
            mAxisTexture.mPreviewRectSize = new PreviewSize(previewRect.width(), previewRect.height());
            // The bounds start at x 0 and the layout's y offset, with width getMin() and height
            // getMax() of the preview rect size.
            mAxisTexture.mPreviewBounds = new TiltShiftUtil.Rectangle(new TiltShiftUtil.Point(0.0f,
                    mAxisTexture.mYOffsetIfNotWideScreen), mAxisTexture.mPreviewRectSize.getMin(),
                    mAxisTexture.mPreviewRectSize.getMax());
            mAxisTexture.initializeAxisTextureProperties();
            // After initialisation, the limit and tripod centres both start at the freshly
            // computed centre of the parallel lines.
            mAxisTexture.mLimitCenterOfParallelLines = mAxisTexture.mTripodCenterOfParallelLines =
                    mAxisTexture.mCenterOfParallelLines;
        }

        // A local copy is taken because the field stays null until loadTextures has run.
        final OffScreenMultisampleRenderer offScreenMSAA = mOffScreenMSAA;
        if (offScreenMSAA != null) {
            // The off-screen buffers are sized from historicSize, not from the new size.
            final int width = historicSize.width;
            final int height = historicSize.height;
            synchronized (offScreenMSAA) {
                // Only a flag and dimensions are set here; the next onDraw does the actual
                // reallocation.
                offScreenMSAA.mResize = true;
                offScreenMSAA.mWidth = width;
                offScreenMSAA.mHeight = height;
                offScreenMSAA.mInputOffScreen.setSize(width, height);
            }
        }
    }

    @Override
    public synchronized void stateChanged(final ChangeEvent changeEvent) {
        // Events that arrive before the textures are initialised are dropped, so they never change
        // visibility or settings.
        if (!isTexInitialized()) {
            return;
        }
        // The branches are checked in order and only the first match runs.
        if (StateHelper.isExitingAppInit(changeEvent)) {
            // On leaving app init, axis visibility and MINIATURE_BOKEH both follow the saved
            // tilt-shift setting.
            final boolean visible = SettingsHelper.isTiltShiftMode();
            mAxisTexture.initializeAxisTextureProperties();
            setVisibility(visible);
            SettingsManager.set(SettingsManager.MINIATURE_BOKEH, visible);
        } else if (changeEvent.isExiting(CameraModeSwitch.MODE_CHANGE_KEY)) {
            final FsmContext fsmContext = (FsmContext) changeEvent.mFsmContext;
            // Reacts only to a mode-switch use case on devices that support the tilt-shift
            // feature.
            if (CameraModeSwitch.isUseCase(fsmContext, UseCase.MODE_SWITCH)
                    && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.TILT_SHIFT)) {
                final boolean isTiltShiftMode = fsmContext.getBundle(FsmContext.BundleType.MODE)
                        .getInt("MODE") == 50;

                SettingsManager.set(SettingsManager.MINIATURE_BOKEH, isTiltShiftMode);
                // Switching into tilt-shift does not show the axis here; that happens on leaving
                // hide-UI or on entering wait-loading.
                if (!isTiltShiftMode) {
                    setVisibility(false);
                }
            }
        } else if (changeEvent.isExiting(CameraModeSwitch.MODE_HIDE_UI_KEY)) {
            final boolean isTiltShiftMode = SettingsHelper.isTiltShiftMode();
            if (isTiltShiftMode) {
                SettingsManager.set(SettingsManager.MINIATURE_BOKEH, true);
                mAxisTexture.initializeAxisTextureProperties();
            }
            setVisibility(isTiltShiftMode);
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY) ||
                changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            SettingsManager.set(SettingsManager.MINIATURE_BOKEH, false);
            setVisibility(false);
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            if (SettingsHelper.isTiltShiftMode()) {
                SettingsManager.set(SettingsManager.MINIATURE_BOKEH, true);
                mAxisTexture.initializeAxisTextureProperties();
                setVisibility(true);
            }
        }
    }

    @Override
    public boolean onUiEvent(final MotionEvent event) {
        // Touches outside the preview, or outside tilt-shift mode, return false so the event is
        // left unconsumed.
        if (!isTapInPreview(event)) {
            return false;
        } else if (!SettingsHelper.isTiltShiftMode()) {
            return false;
        } else {
            return mAxisTexture.onUiEvent(event);
        }
    }

    @Override
    public void unloadTextures() {
        if (!mTextureLoaded) {
            return;
        }
        // The axis, the multisample renderer and the stencil are each unloaded, and then every
        // pending handler callback and message is removed.
        mAxisTexture.unloadTexture();
        if (mOffScreenMSAA != null) {
            mOffScreenMSAA.unloadTexture();
        }
        mPreviewStencilTexture.unloadTexture();
        mHandler.removeCallbacksAndMessages(null);
        mTextureLoaded = false;
    }

    /**
     * Visibility is stored only on the axis texture, which onPreDraw reads back.
     */
    public void setVisibility(final boolean visible) {
        mAxisTexture.setVisibility(visible);
    }
}
