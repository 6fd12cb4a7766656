/*
 * Draws the HDR10 video mode's backdrop: a window-colored background, a blurred copy of the
 * preview and a dimming black frame, clipped by a preview-shaped stencil, and animates them as
 * camera mode switches progress. stateChanged reacts to camera state-machine states. On a mode
 * change it queues PreviewChange records, asks for one preview copy and repositions the blur; on
 * idle it hides the blur. onDrawFbo copies the preview surface with PixelCopy and hands the bitmap
 * to the blur texture on the GL thread. Each frame, onPreDraw advances the tracked animations and
 * onDraw draws the background with the stencil applied one way, then the blur and black frame with
 * it applied the other way.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.BaseBundle;
import android.util.ArraySet;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.ui.layoutmanager.PreviewFitTransform;

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.PreviewChange;
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.uicomponents.CameraSurfaceViewComponent;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.BlurPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.FrameTexture;
import com.motorola.camera.ui.widgets.gl.textures.PreviewStencilTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;
import com.motorola.camera.utility.SizeUtility;

/**
 * The GL component that owns these textures, driven by renderer callbacks and state changes.
 */
public final class HDR10ModeComponent extends iGlComponent {
    /**
     * Holds running animations; animationUpdate is called from onPreDraw, and animations are added
     * under ids 2 (stencil resize) and 3 (snapshot fade).
     */
    public final AnimationTracker mAnimationTracker;
    /**
     * Filled with the window background color and scaled in loadTextures; its visibility is also
     * what onPreDraw returns.
     */
    public final FrameTexture mBackgroundTex;
    /**
     * Layout size of the blur texture as captured by the last resetBlurTex.
     */
    public PointF mBlurTexSize;
    /**
     * Darkening overlay: alpha 0.75 while darkened, 0 otherwise, and faded by the video snapshot
     * animation.
     */
    public final FrameTexture mBlackFrameTex;
    public final ControlVisibilityListener mControlPanelVisibilityListener;
    /**
     * Set when the mode UI is shown and cleared on the next mode change; while set, onDrawFbo
     * copies the preview on every frame.
     */
    public boolean mContinuousBlur;
    /**
     * One-shot copy request set on a mode change in HDR10 mode; onDrawFbo clears it after one
     * attempt.
     */
    public boolean mCopyPreview;
    /**
     * Last split-mode state seen by onSurfaceChanged, so the stencil only animates when that state
     * flips.
     */
    public boolean mCurrentSplitMode;
    public final BlurPreviewTexture mModeSwitchBlurTex;
    /**
     * Aspect ratio of the preview size recorded at the last resetBlurTex.
     */
    public float mModeSwitchTargetRatio;
    public boolean mHasPendingAnimation;
    /**
     * Queue of PreviewChange records built by previewModeChange; it is cleared when a mode change
     * happens outside HDR10 mode.
     */
    public final ArrayList mPreviewChangeList;
    public final PreviewStencilTexture mPreviewStencilTexture;

    /**
     * HDR10 flag for the current mode. Until a mode change reassigns it, the mode-change handler
     * reads it as the previous mode's value.
     */
    public boolean mIsHDR10Mode;
    /**
     * Only read here to decide whether to darken at MODE_WAIT_FOR_SURFACES; reset on app closing
     * and on unload.
     */
    public boolean mIsControlPanelOpened;

    public HDR10ModeComponent(SurfaceTextureRenderer renderer, iTextureManager textureManager) {
        super(renderer, textureManager);
        this.mAnimationTracker = new AnimationTracker();
        this.mHasPendingAnimation = false;
        this.mPreviewChangeList = new ArrayList();
        this.mBackgroundTex = new FrameTexture(this.mRenderer,
                ((SurfaceTextureRenderer) this.mRenderer).getColors().windowBackground);
        this.mPreviewStencilTexture = new PreviewStencilTexture(this.mRenderer);
        this.mModeSwitchBlurTex = new BlurPreviewTexture(this, this.mRenderer, this.mTextureManager,
                true);
        this.mBlackFrameTex = new FrameTexture(this.mRenderer, GlToolBox.Color.BLACK, 0);
        // Background and blur start hidden; idle and mode-change states decide when to show them.
        this.mBackgroundTex.setVisibility(false);
        this.mModeSwitchBlurTex.setVisibility(false);

        // Two ControlPanelDimCallback instances, built with 0 and 1, are paired on
        // CONTROL_PANEL_TRIGGERED notifications. Registration happens in stateChanged, not here.
        this.mControlPanelVisibilityListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
              new ControlPanelDimCallback(this, 0),
              new ControlPanelDimCallback(this, 1),
              Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
    }

    /**
     * Sizes the black frame and stencil to the fitted preview rectangle, offset by the layout's
     * vertical offset. The fit format holds half extents, so each is doubled: a format of (0.5,
     * 0.8) gives a target size of (1.0, 1.6).
     */
    public final void applyPreviewChange(boolean animated) {
        Size previewSize = (Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;
        final PreviewSize targetPreviewSize = new PreviewSize(previewSize);
        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) mRenderer;
        PreviewSize viewSize = mViewSize;
        LayoutManager layoutManager = (LayoutManager) renderer.getLayoutManager();
        final PreviewFitTransform targetPreviewSizeF = layoutManager.getPreviewFitTransform(viewSize,
                targetPreviewSize);

        float yOffset = layoutManager.getYOffsetIfNotWideScreen();

        final Vector3F preTranslation = new Vector3F(0f, yOffset, 0f);
        final Vector3F targetSize = new Vector3F(((Vector3F) targetPreviewSizeF.format).x * 2.0f,
                ((Vector3F) targetPreviewSizeF.format).y * 2.0f, 1f);
        // The black frame always jumps to the target, even when the stencil is animated.
        mBlackFrameTex.setScale(3, targetSize);
        mBlackFrameTex.setTranslation(3, preTranslation);

        final PreviewStencilTexture stencil = mPreviewStencilTexture;
        // Without animation the stencil is set at once and a single render is requested.
        if (!animated) {
            stencil.setSize(targetSize.x, targetSize.y);
            stencil.setTranslation(4, preTranslation);
            renderer.mRenderRequest = true;
            return;
        }
        // Animating needs a starting size; if the stencil was never sized, the call does nothing.
        final SizeF stencilSizeF = stencil.mStencilSize;
        if (stencilSizeF == null) {
            return;
        }

        // Deltas between the target and the current stencil. The callback adds delta times factor,
        // so a width going from 1.0 to 1.5 is 1.25 at factor 0.5.
        final float deltaX = ((Vector3F) targetPreviewSizeF.format).x * 2.0f - stencilSizeF.getWidth();
        final float deltaY = ((Vector3F) targetPreviewSizeF.format).y * 2.0f - stencilSizeF.getHeight();
        final Vector3F startTranslation = stencil.getTranslation(4);
        final float deltaTranslation = yOffset - startTranslation.y;

        // Animates the stencil from its current size and offset to the new preview bounds
        GeneralAnimation animation = new GeneralAnimation(new GeneralAnimation.GeneralAnimationCallback() {
            @Override
            public void applyValue(Animation animation, float factor) {
                HDR10ModeComponent.this.mPreviewStencilTexture.setSize(
                        stencilSizeF.getWidth() + (deltaX * factor),
                        stencilSizeF.getHeight() + (deltaY * factor));
                HDR10ModeComponent.this.mPreviewStencilTexture.setTranslation(4, new Vector3F(0f,
                        startTranslation.y + (deltaTranslation * factor), 0f));
                ((SurfaceTextureRenderer) HDR10ModeComponent.this.mRenderer).mRenderRequest = true;
            }

            @Override
            public void onAnimationStart() {
                ((SurfaceTextureRenderer) HDR10ModeComponent.this.mRenderer)
                        .requestRenderContinuously(HDR10ModeComponent.this);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On the last frame the stencil snaps to the exact target size and offset, so
                // float rounding during interpolation cannot leave it slightly off.
                HDR10ModeComponent.this.mPreviewStencilTexture.setSize(
                        ((Vector3F) targetPreviewSizeF.format).x * 2.0f,
                        ((Vector3F) targetPreviewSizeF.format).y * 2.0f);
                HDR10ModeComponent.this.mPreviewStencilTexture.setTranslation(4, preTranslation);
                ((SurfaceTextureRenderer) HDR10ModeComponent.this.mRenderer).mRenderRequest = true;
            }
        }, 200L, 0f, 1f, 1, 0);

        animation.startAnimation(mOrientation, stencil);
        mAnimationTracker.addAnimation(animation, 2);
    }

    /**
     * Shows the black frame at 75% opacity over the preview, or hides it with alpha 0, then asks
     * for a redraw.
     */
    public final void darkenPreview(boolean visible) {
        Texture texture = mBlackFrameTex;

        texture.setAlpha(visible ? 0.75F : 0.0F);
        texture.setVisibility(visible);

        ((SurfaceTextureRenderer) mRenderer).mRenderRequest = true;
    }

    /**
     * Every key here is handled by stateChanged; a key missing from this set would never reach it.
     */
    @Override
    public final Collection getStatesToListenFor() {
        Set set = new ArraySet();
        set.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        set.addAll(Arrays.asList(new StateKey[]{CameraModeSwitch.MODE_CHANGE_KEY}));
        set.addAll(Arrays.asList(new StateKey[]{CameraModeSwitch.MODE_WAIT_LOADING_KEY}));
        set.addAll(Arrays.asList(new StateKey[]{CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY}));
        set.addAll(Arrays.asList(new StateKey[]{CameraModeSwitch.MODE_SHOW_UI_KEY}));
        set.addAll(Arrays.asList(new StateKey[]{CameraModeSwitch.MODE_HIDE_UI_KEY}));
        set.addAll(Arrays.asList(new StateKey[]{VideoStates.VIDEO_SNAP_CAPTURE_KEY}));
        set.addAll(StateHelper.STATE_KEYS_IDLE);
        return set;
    }

    @Override
    public final String getTag() {
        return "HDR10ModeComponent";
    }

    /**
     * Runs under the same lock as unloadTextures and the snapshot animation setup. The background
     * is scaled to half the view size, so a 1080x2400 view gives 540x1200.
     */
    @Override
    public final synchronized boolean loadTextures() {
        Texture backgroundTex = mBackgroundTex;

        PreviewSize viewSize = mViewSize;
        backgroundTex.setScale(viewSize.width / 2.0f, viewSize.height / 2.0f);

        PreviewStencilTexture stencilTexture = mPreviewStencilTexture;

        stencilTexture.setPostScale(1.0f, 1.0f, 1.0f);

        mModeSwitchBlurTex.loadTexture();

        Texture texture = mBlackFrameTex;

        // Zero alpha keeps the black frame invisible until darkenPreview or an animation raises
        // it.
        texture.setAlpha(0.0F);

        return true;
    }

    /**
     * Only queues the change and marks an animation as pending. stateChanged passes 1000 as the
     * source or target mode around the mode UI show and hide states.
     */
    public final void previewModeChange(int fromMode, int toMode, int facing, boolean isSameRatioSwitch, boolean fromControlPanelOrClickOnGallery, boolean needToCloseControlPanel) {
        PreviewChange previewChange = new PreviewChange();
        previewChange.mFromMode = fromMode;
        previewChange.mToMode = toMode;
        previewChange.mFacing = facing;
        previewChange.mSameRatio = isSameRatioSwitch;
        previewChange.mControlPanelSwitch = fromControlPanelOrClickOnGallery;
        previewChange.mAutoClear = needToCloseControlPanel;
        this.mPreviewChangeList.add(previewChange);
        this.mHasPendingAnimation = true;
    }

    /**
     * Re-centers the blur on the current preview. It is translated by the layout's vertical offset
     * and scaled to half the preview rectangle, so a 1080x1440 rectangle gives a scale of 540x720.
     * Its layout size is then stored in mBlurTexSize.
     */
    public final void resetBlurTex() {
        this.mModeSwitchTargetRatio = new PreviewSize((Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue).getTrueAspectRatio();
        Vector3F vector3F = new Vector3F(0.0f, (float) ((LayoutManager)
                ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager()).getYOffsetIfNotWideScreen(), 0.0f);
        BlurPreviewTexture blurPreviewTexture = this.mModeSwitchBlurTex;
        blurPreviewTexture.setTranslation(4, vector3F);
        Rect previewRect = CameraApp.sInstance.mPreviewRect;
        float w = previewRect.width();
        float h = previewRect.height();
        Vector3F vector3F2 = new Vector3F(w / 2.0f, h / 2.0f, 1.0f);
        blurPreviewTexture.setScale(3, vector3F2);
        // onPreviewChanged runs after translation and scale are set, so the layout size read next
        // reflects them.
        blurPreviewTexture.onPreviewChanged();
        this.mBlurTexSize = blurPreviewTexture.getLayoutSize();
    }

    /**
     * The stencil is reset between the two passes, with a mask of -1 (all bits writable) and the
     * test disabled. This keeps the background pass's setup from affecting the blur and black
     * frame pass, and leaves no stencil state behind for later components.
     */
    @Override
    public final void onDraw(float[] projection, float[] view, float[] model) {
        GlToolBox.enableStencil(mPreviewStencilTexture, false, projection, view);
        mBackgroundTex.draw(projection, model);
        GLES20.glStencilMask(-1);
        GlToolBox.checkGlError("glStencilMask");
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        GlToolBox.checkGlError("glDisable");
        GlToolBox.enableStencil(mPreviewStencilTexture, true, projection, view);

        // Blur first, then the black frame, so darkening is composited over the blurred image.
        mModeSwitchBlurTex.draw(projection, view);
        mBlackFrameTex.draw(projection, view);

        GLES20.glStencilMask(-1);
        GlToolBox.checkGlError("glStencilMask");
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        GlToolBox.checkGlError("glDisable");
    }

    @Override
    public final void onDrawFbo(final float[] projection, float[] view, float[] model) {

        // Copies only when a one-shot copy was requested or continuous blur is on.
        if (mCopyPreview == true || mContinuousBlur == true) {
            Size value = (Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;
            if (SizeUtility.isSizeValid(value)) {
                Reference holderReference = CameraSurfaceViewComponent.mSurfaceHolder;
                SurfaceHolder surfaceHolder;
                if (holderReference == null) {
                    surfaceHolder = null;
                } else {
                    surfaceHolder = (SurfaceHolder) holderReference.get();
                    if (surfaceHolder == null) {
                        Log.w("CameraSurfaceViewComponent", "getSurfaceHolder, null surface holder");
                    }
                }
                if (surfaceHolder != null) {
                    // The bitmap is created with the preview height as its width and the preview
                    // width as its height.
                    Bitmap createBitmap = Bitmap.createBitmap(value.getHeight(), value.getWidth(), Bitmap.Config.ARGB_8888);
                    Surface surface = surfaceHolder.getSurface();
                    // The copy result code is not checked; the callback always loads the bitmap
                    // and redraws the blur on the GL thread.
                    if (surface.isValid())
                        PixelCopy.request(surface, createBitmap, copyResult ->
                                ((SurfaceTextureRenderer) this.mRenderer)
                                        .runOnGlThread(() -> {
                                            // The copy is the blur's source; its passes run with
                                            // this frame's matrices.
                                            mModeSwitchBlurTex.mBitmapTexture.setBitmap(createBitmap, true);
                                            mModeSwitchBlurTex.drawFbo(projection, view);
                                        }), mHandler);
                }
            }
            // Cleared even when no copy could be requested (invalid size, no holder, invalid
            // surface), so a missed copy is not retried unless continuous blur is on.
            this.mCopyPreview = false;
        }
    }

    @Override
    public final boolean onPreDraw(float[] projection, float[] view, float[] model) {
        // Animations advance before drawing. The return value is the background's visibility.
        mAnimationTracker.animationUpdate(projection);
        return mBackgroundTex.isVisible();
    }

    @Override
    public final void onSurfaceChanged(PreviewSize preview, PreviewSize screenSize) {
        boolean isSplitMode = LayoutManagerUtil.isSplitMode(((SurfaceTextureRenderer) this.mRenderer)
                .getLayoutManager());

        // Acts only when split mode flips; other surface changes leave the stencil as is.
        if (isSplitMode != this.mCurrentSplitMode) {
            this.mCurrentSplitMode = isSplitMode;

            // The stencil is not re-animated while continuous blur is on and the blur is visible.
            if (!this.mContinuousBlur || !this.mModeSwitchBlurTex.isVisible()) {

                if (this.mIsHDR10Mode) {
                    applyPreviewChange(true);
                }
            }
        }
    }

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        // On idle the blur is re-centered and hidden, and the background shows only in HDR10 mode.
        if (changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            resetBlurTex();
            mModeSwitchBlurTex.setVisibility(false);
            mBackgroundTex.setVisibility(mIsHDR10Mode);
            return;
        }
        if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // The HDR10 flag is first read here, and the control panel listener is registered; app
            // closing unregisters it.
            mIsHDR10Mode = SettingsHelper.isVideoHDR10Mode();
            ComponentVisibilityControl.registerControlPanelListener(true, mControlPanelVisibilityListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
            return;
        }
        if (changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // Camera initialisation needs no transition effects, so the handler exits early.
            if (CameraModeSwitch.isUseCase((FsmContext) changeEvent.mFsmContext, UseCase.CAMERA_INIT))
                return;

            mContinuousBlur = false;
            BaseBundle bundle = ((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.MODE);
            UseCase useCase = CameraModeSwitch.getUseCase((FsmContext) changeEvent.mFsmContext);
            int currentMode = SettingsHelper.getCurrentMode();
            // A "MODE" entry in the bundle overrides the current mode; -1 means absent.
            int prefMode = bundle.getInt("MODE", -1);
            if (prefMode != -1) {
                currentMode = prefMode;
            }
            int facing = bundle.getInt("FROM_FACING", -1);
            if (facing == -1) {
                facing = SettingsHelper.getCameraFacing();
            }
            if (useCase == UseCase.CAMERA_SWITCH) {
                // A facing switch flips the recorded facing: 1 becomes 0, and any other value
                // becomes 1.
                facing = facing == 1 ? 0 : 1;
            }
            SwitchCase hdr10SwitchCase = CameraModeSwitch.getHDR10SwitchCase((FsmContext) changeEvent.mFsmContext);
            boolean isFromControlPanel = CameraModeSwitch.isUseCaseAny(useCase,
                    UseCase.CONTROL_PANEL_CHANGE,
                    UseCase.CONTROL_PANEL_REOPEN);

            // Checks the previous mode's flag. Leaving HDR10 mode queues the change, requests a
            // preview copy for the blur and re-centers the blur.
            if (this.mIsHDR10Mode) {
                boolean isSameRatioSwitch = useCase == UseCase.SAME_FACING_SWITCH;
                SwitchCase switchCase = CameraModeSwitch.getSwitchCase((FsmContext) changeEvent.mFsmContext);
                int srcMode = bundle.getInt("SRC_MODE", SettingsHelper.getCurrentMode());
                // For a menu switch the source mode is replaced by 1000.
                if (switchCase == SwitchCase.MENU_SWITCH) {
                    srcMode = 1000;
                }

                previewModeChange(srcMode, currentMode, facing, isSameRatioSwitch, isFromControlPanel, false);
                this.mCopyPreview = true;
                resetBlurTex();
            } else {
                this.mPreviewChangeList.clear();
                mBlackFrameTex.setVisibility(false);
            }
            boolean hdr10Mode = true;
            // The new mode counts as HDR10 either when the switch case is
            // CONTROL_PANEL_ENTER_HDR10, or when there is no HDR10 switch case and the settings
            // report HDR10 for the target mode and facing. Any other non-null switch case gives
            // false.
            if (hdr10SwitchCase != SwitchCase.CONTROL_PANEL_ENTER_HDR10 && (hdr10SwitchCase != null || !SettingsHelper.isVideoHDR10Mode(currentMode, facing))) {
                hdr10Mode = false;
            }
            this.mIsHDR10Mode = hdr10Mode;

            if (this.mIsHDR10Mode && this.mBackgroundTex != null) {
                this.mBackgroundTex.setVisibility(true);
            }
            return;
        } else {
            if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)) {
                // Darkens the preview while surfaces are prepared, but only when the control panel
                // is open in HDR10 mode.
                if (mIsHDR10Mode && mIsControlPanelOpened) {
                    darkenPreview(true);
                }
                return;
            }
            if (changeEvent.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
                if (!this.mIsHDR10Mode)
                    return;

                // Showing the mode UI queues a change to mode 1000 and turns on continuous blur,
                // so the preview is copied every frame.
                previewModeChange(SettingsHelper.getCurrentMode(), 1000, SettingsHelper.getCameraFacing(), false, false, false);
                this.mContinuousBlur = true;
            } else if (changeEvent.isEntering(CameraModeSwitch.MODE_HIDE_UI_KEY)) {
                if (!this.mIsHDR10Mode)
                    return;

                // Hiding the mode UI queues the reverse change from mode 1000, marked as a
                // same-ratio switch with auto clear.
                previewModeChange(1000, SettingsHelper.getCurrentMode(), SettingsHelper.getCameraFacing(), true, false, true);
            } else if (changeEvent.isEntering(VideoStates.VIDEO_SNAP_CAPTURE_KEY)) {
                if (this.mIsHDR10Mode) {
                    // Locks the same monitor as loadTextures and unloadTextures while starting the
                    // snapshot animation.
                    synchronized (this) {
                        // A 200 ms linear animation from 1 to 0 on the black frame, tracked under
                        // id 3, played on a video snapshot.
                        GeneralAnimation generalAnimation = new GeneralAnimation(new ComponentAnimationCallback(this, 2), 200L, 1.0f, 0.0f, 2, 0);

                        generalAnimation.mInterpolator = new LinearInterpolator();
                        FrameTexture blackFrameTex = this.mBlackFrameTex;
                        generalAnimation.startAnimation(this.mOrientation, blackFrameTex);

                        this.mAnimationTracker.addAnimation(generalAnimation, 3);
                    }
                }
                return;

            } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
                // Unregisters the listener registered at MODE_WAIT_LOADING and forgets the panel
                // state.
                ComponentVisibilityControl.registerControlPanelListener(false, this.mControlPanelVisibilityListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
                this.mIsControlPanelOpened = false;
                return;
            } else {
                return;
            }
        }
        ((SurfaceTextureRenderer) this.mRenderer).mRenderRequest = true;

    }


    @Override
    public final synchronized void unloadTextures() {
        mPreviewStencilTexture.unloadTexture();
        mModeSwitchBlurTex.unloadTexture();
        mIsControlPanelOpened = false;
    }
}
