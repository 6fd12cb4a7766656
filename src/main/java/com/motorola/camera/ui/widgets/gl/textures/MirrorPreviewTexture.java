/*
 * Renders the mirror-mode camera preview through a video effect SDK. On each frame the live
 * preview copy is drawn into an input off-screen framebuffer, the renderer applies the selected
 * frame or animated sticker into an output off-screen texture, and that output is drawn with the
 * view and projection matrices. initMirrorMode sets up the renderer on the GL thread: it finds a
 * license, installs the asset packages and restores the saved selection, then raises
 * mInitFinished, which gates both draw paths; unInitMirrorMode tears the renderer down on the same
 * thread. A settings listener, registered in loadTexture, cycles frames and stickers and saves the
 * resulting selection back to settings.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;


import com.meicam.effect.sdk.NvsEffect;
import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.meicam.effect.sdk.NvsRational;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.meicam.effect.sdk.NvsVideoEffectAnimatedSticker;
import com.meicam.effect.sdk.NvsVideoResolution;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.mcf.McfAlgoAssets;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingChangeListener;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.CameraPreview;
import com.motorola.camera.ui.widgets.gl.DrawOrder;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.TextureManager;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.iTextureManager;
import com.motorola.camera.ui.widgets.gl.textures.meishe.render.IMeisheRender;
import com.motorola.camera.ui.widgets.gl.textures.meishe.render.MeisheRender;
import com.motorola.camera.ui.widgets.gl.textures.meishe.render.effect.RenderEffectItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MirrorPreviewTexture extends Texture {
    /**
     * Identity matrix passed as both MVP and projection when the preview is copied into the input
     * framebuffer, so the copy fills the whole buffer untransformed.
     */
    public float[] mIdentityMatrix = new float[16];
    /**
     * Set only at the end of initMirrorMode's GL task and cleared at the start of
     * unInitMirrorMode's; while false, onDraw and onDrawFbo do nothing.
     */
    public boolean mInitFinished = false;
    /**
     * Held as a single instance so unloadTexture can unregister exactly the listener that
     * loadTexture registered.
     */
    public final SettingChangeListener mEffectSettingChangeListener =
            setting -> onEffectSettingChanged(this, setting);
    public final iTextureManager mTextureManager;
    public final iGlComponent mComponent;
    /**
     * The input holds the raw preview copy and the output receives the renderer's processed frame,
     * which is what reaches the screen; setPreviewSize sizes both.
     */
    public final OffScreenTexture mInputOffScreen, mOutputTexture;
    public final CameraPreviewProcessingTexture mCameraPreviewProcessingTexture;
    /**
     * Null until initMirrorMode runs and again after unInitMirrorMode's GL task; every use casts
     * it to MeisheRender.
     */
    public IMeisheRender mMeisheRender;
    public PreviewSize mPreviewSize;

    public MirrorPreviewTexture(iRenderer renderer, PreviewSize previewSize, CameraPreviewProcessingTexture processingTexture,
                                           iTextureManager textureManager, iGlComponent component) {
        super(renderer);
        // The off-screen textures are created before setPreviewSize because it resizes them;
        // mMeisheRender is still null here, so no resolution is pushed to a renderer yet.
        mInputOffScreen = new OffScreenTexture(mRenderer);
        mOutputTexture = new OffScreenTexture(mRenderer);
        mCameraPreviewProcessingTexture = processingTexture;
        setPreviewSize(previewSize);
        mTextureManager = textureManager;
        mComponent = component;
        Matrix.setIdentityM(mIdentityMatrix, 0);
    }

    public MirrorPreviewTexture(MirrorPreviewTexture texture) {
        // Copies references, not contents: the matrix array, both off-screen textures and the
        // renderer are the same objects as the source's, so a change made through either texture
        // shows in both.
        super(texture.mRenderer);
        mTextureManager = texture.mTextureManager;
        mComponent = texture.mComponent;
        mPreviewSize = texture.mPreviewSize;
        mIdentityMatrix = texture.mIdentityMatrix;
        mInputOffScreen = texture.mInputOffScreen;
        mOutputTexture = texture.mOutputTexture;
        mCameraPreviewProcessingTexture = texture.mCameraPreviewProcessingTexture;
        mMeisheRender = texture.mMeisheRender;
        mInitFinished = texture.mInitFinished;
    }

    @Override
    public final synchronized void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        // Nothing is drawn until initMirrorMode's GL task has finished.
        if (!mInitFinished) {
            return;
        }
        // Copy the camera preview into the input framebuffer.
        Texture texture = ((CameraPreview) ((TextureManager) mTextureManager).getComponent(DrawOrder.CAMERA_PREVIEW))
                .getCameraPreviewTexCopy(mComponent, false);
        // Translation, scale and alpha are reset because the shared preview copy may carry another
        // component's transform, and the copy must fill the input buffer unchanged.
        texture.clearTranslation();
        texture.clearScale();
        texture.setAlpha(1.0f);

        // Clearing to opaque black gives the input buffer a known background each frame before the
        // preview is drawn over it.
        GlToolBox.clearColor(0, 0, 0, 1);
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, mInputOffScreen.getFb());
        GlToolBox.clear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        texture.draw(mIdentityMatrix, mIdentityMatrix);// Draw the texture to the FBO
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // With no frame or sticker selected the method returns right after the copy, so this
        // texture puts nothing on screen.
        if (((MeisheRender) mMeisheRender).mCurrentRenderEffect == null) {
            return;
        }

        int[] fb = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, fb, 0);
        GlToolBox.checkGlError("glGetIntegerv");
        ((MeisheRender)mMeisheRender).drawFrameToGlView(mInputOffScreen.mRenderTex,
                mOutputTexture.mRenderTex,
                mDisplayOrientation);

        // The default framebuffer is bound again after the effect pass, so the output is drawn to
        // the screen.
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlToolBox.enable(GLES20.GL_BLEND);
        // The MVP matrix is rebuilt each frame from the model and view matrices; the projection is
        // passed to draw separately.
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);
        mOutputTexture.draw(mMvpMatrix, projectionMatrix);
    }

    @Override
    public final synchronized void loadTexture() {
        // Prepares the offscreen buffers and starts listening for effect changes.
        mInputOffScreen.loadTexture();
        mOutputTexture.loadTexture();
        SettingsManager.registerChangeListener(SettingsManager.MIRROR_EFFECT_TYPE, mEffectSettingChangeListener);
    }

    @Override
    public final synchronized void unloadTexture() {
        // Releases the effect renderer and the offscreen buffers and stops listening for effect changes.
        unInitMirrorMode(true);
        mInputOffScreen.unloadTexture();
        mOutputTexture.unloadTexture();
        SettingsManager.unregisterChangeListener(SettingsManager.MIRROR_EFFECT_TYPE, mEffectSettingChangeListener);
    }

    @Override
    public final boolean onUiEvent(MotionEvent event) {
        return false;
    }

    @Override
    public final void onDrawFbo(float[] viewMatrix, float[] projectionMatrix) {
        if (!mInitFinished) {
            return;
        }

        // Takes the processing texture's post scale so both stay aligned; only the matrix is
        // prepared here and nothing is drawn.
        setPostScale(mCameraPreviewProcessingTexture.getPostScale());
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);
    }

    @Override
    public final PointF getLayoutSize() {
        return new PointF(getScaledWidth(), getScaledHeight());
    }

    @Override
    public final synchronized void setAlpha(float alpha) {
        // Alpha is passed on to both off-screen textures so that fading this texture also fades
        // the processed output.
        super.setAlpha(alpha);
        if (mInputOffScreen != null) {
            mInputOffScreen.setAlpha(alpha);
        }

        if (mOutputTexture != null) {
            mOutputTexture.setAlpha(alpha);
        }
    }

    /**
     * Handles a change to the mirror effect setting, whose value is a RenderEffectItem: effectType
     * 1 advances the frame, 2 advances the sticker, 3 cancels a sticker, and any other type is
     * ignored. Types 1 and 2 then store the updated item as the saved state.
     */
    private static void onEffectSettingChanged(MirrorPreviewTexture mirrorPreviewTexture, Setting s) {
        // Ignored while no renderer exists, that is, before initMirrorMode or after teardown.
        if (mirrorPreviewTexture.mMeisheRender == null) {
            return;
        }

        RenderEffectItem value = (RenderEffectItem) s.mValue;
        int effectType = value.effectType;
        switch (effectType) {
            case 3: {
                // Cancel the current sticker effect
                MeisheRender render = (MeisheRender) mirrorPreviewTexture.mMeisheRender;
                RenderEffectItem effectItem = render.mCurrentRenderEffect;
                if (effectItem == null) {
                    return;
                }
                int type = effectItem.effectType;
                // A selected frame is left in place; only a sticker can be cancelled.
                if (type == 1) {
                    return;
                } else if (type == 2) {
                    // Restores the index saved by the last sticker advance, which undoes that
                    // advance, and drops the sticker; this path returns without saving any state.
                    render.mSelectedEffectIndex = render.mPreviousEffectIndex;
                    render.mCurrentRenderEffect = null;
                }
                return;
            }
            case 1: {
                // Switch to the next frame
                MeisheRender meisheRender = (MeisheRender) mirrorPreviewTexture.mMeisheRender;
                int selectedEffectIndex = meisheRender.mSelectedFrameIndex;
                selectedEffectIndex++;
                // Frames cycle through -1, meaning none: with three frames the index goes 0, 1, 2,
                // then 3 equals the size and becomes -1, and the next advance from -1 gives 0.
                if (selectedEffectIndex == MeisheRender.FRAME_FILTERS.size()) {
                    selectedEffectIndex = -1;
                }

                meisheRender.mSelectedFrameIndex = selectedEffectIndex;
                RenderEffectItem previousItem = meisheRender.mCurrentRenderEffect;
                meisheRender.switchFrameIndex(selectedEffectIndex);
                // switchFrameIndex may change the index, so it is read back and written into the
                // setting value that gets saved.
                selectedEffectIndex = meisheRender.mSelectedFrameIndex;
                value.selectedFrameIndex = selectedEffectIndex;
                // Only an item that switchFrameIndex has just built is named; a kept one is not.
                if (selectedEffectIndex != -1 && meisheRender.mCurrentRenderEffect != previousItem) {
                    RenderEffectItem effectItem1 = meisheRender.mCurrentRenderEffect;
                    effectItem1.selectedEffectName = (String) meisheRender.effectNames.get(
                            MeisheRender.mFrameFilterUuid.get(selectedEffectIndex));
                }
                break;
            }
            case 2: {
                // Switch to the next sticker effect, placed at the click position
                MeisheRender meisheRender = (MeisheRender) mirrorPreviewTexture.mMeisheRender;
                // The current index becomes the previous one and is recorded in the value, so a
                // later cancel can return to it.
                meisheRender.mPreviousEffectIndex =
                        meisheRender.mSelectedEffectIndex;
                value.selectedEffectIndex = meisheRender.mPreviousEffectIndex;

                int selectedEffectIndex = meisheRender.mSelectedEffectIndex + 1;

                // Unlike frames, stickers wrap to 0 and not to -1: with three stickers, index 2
                // advances to 0.
                if (selectedEffectIndex == MeisheRender.EFFECT_FILTERS.size()) {
                    selectedEffectIndex = 0;
                }
                meisheRender.mSelectedEffectIndex = selectedEffectIndex;
                PointF clickPosition = value.clickPosition;
                ArrayList mAnimatedStickerEffect = meisheRender.mAnimatedStickerEffect;
                // With no stickers installed the index still advances, but no effect item is
                // created.
                if (mAnimatedStickerEffect.size() != 0) {
                    NvsVideoEffectAnimatedSticker resultAnimatedSticker =
                            (NvsVideoEffectAnimatedSticker) mAnimatedStickerEffect.get(selectedEffectIndex);
                    if (resultAnimatedSticker instanceof NvsVideoEffectAnimatedSticker) {
                        NvsVideoResolution videoResolution = meisheRender.mVideoResolution;
                        resultAnimatedSticker.setVideoResolution(videoResolution);
                        PointF point = new PointF();
                        // Converts the click from pixels with a top-left origin into translation
                        // units centred on the image, with y pointing up. For a 1080x1440 image,
                        // scapeX is 540 and cellWidth is 1.5, so a click at (810, 360) gives x =
                        // (810 - 540) / 1.5 = 180 and y = (720 - 360) / 2 = 180.
                        float scapeX = videoResolution.imageWidth / 2.0f;
                        float cellWidth = videoResolution.imageWidth / 720.0f;

                        float scapeY = videoResolution.imageHeight / 2.0f;
                        float cellHeight = videoResolution.imageHeight / 720.0f;
                        point.x = (clickPosition.x - scapeX) / cellWidth;
                        point.y = (scapeY - clickPosition.y) / cellHeight;
                        resultAnimatedSticker.setTranslation(point);
                    }
                    if (resultAnimatedSticker != null) {
                        // The new sticker item replaces whatever effect was current, including a
                        // selected frame.
                        RenderEffectItem effectItem = new RenderEffectItem();
                        effectItem.effect = resultAnimatedSticker;
                        effectItem.startTimeStamp = -1;
                        effectItem.effectType = 2;
                        meisheRender.mCurrentRenderEffect = effectItem;
                    }
                }

                selectedEffectIndex = meisheRender.mSelectedEffectIndex;
                if (selectedEffectIndex != -1) {
                    RenderEffectItem effectItem = meisheRender.mCurrentRenderEffect;
                    effectItem.selectedEffectName = (String) meisheRender.effectNames.get(
                            MeisheRender.mEffectFilterUuid.get(selectedEffectIndex));
                }
                break;
            }
            default:
                return;
        }

        // Only frame and sticker changes reach this line; the saved item is what initMirrorMode
        // reads back to restore the selection.
        SettingsManager.set(SettingsManager.MIRROR_EFFECT_SAVE_STATE, value);
    }

    public final void initMirrorMode() {
        // Returns at once unless mirror mode is on. The renderer object is created on the calling
        // thread, but all SDK setup runs later on the GL thread.
        if (!SettingsHelper.isMirrorMode()) {
            return;
        }

        mMeisheRender = new MeisheRender();

        ((SurfaceTextureRenderer) mRenderer).runOnGlThread(() -> {
            MeisheRender render = (MeisheRender) mMeisheRender;
            Context context = ((SurfaceTextureRenderer) mRenderer).getUiContext();
            // License lookup is skipped while the static license list is already filled; otherwise
            // the bundled assets are tried first and the fixed vendor directory is the fallback.
            if (MeisheRender.LICENSE_FILES.isEmpty()) {
                // Extract the bundled license files into the app's files directory
                if (context == null) {
                    Log.w("MeisheRender", "null context, unable to extract license file");
                } else {
                    try {
                        AssetManager assets = context.getAssets();
                        String filesDir = context.getFilesDir().getAbsolutePath();
                        McfAlgoAssets.extractAlgoFiles(assets.list("meishe"), assets, filesDir,
                                "meishe", false);
                    } catch (IOException e) {
                        Log.w("MeisheRender", "Unable to copy license file");
                    }
                }
                MeisheRender.loadFilePaths(context.getFilesDir().getAbsolutePath() + File.separatorChar
                        + "meishe/license/", MeisheRender.LICENSE_FILES);
            }
            ArrayList licenseFiles = MeisheRender.LICENSE_FILES;
            if (licenseFiles.isEmpty()) {
                MeisheRender.loadFilePaths("/vendor/etc/meishe/license/", licenseFiles);
            }
            // Without a license file the SDK is not initialised and render.mInitFinished stays
            // false, but mInitFinished is still set at the end of the task.
            if (!licenseFiles.isEmpty()) {
                render.mNvsRational = new NvsRational(1, 1);
                render.mNvsRationalPortrait = new NvsRational(3, 4);
                render.mNvsRationalLandscape = new NvsRational(4, 3);
                // Only the first license path found is used.
                NvsEffectSdkContext.init(context, (String) licenseFiles.get(0), 0);
                render.mEffectRenderCore = NvsEffectSdkContext.getInstance().createEffectRenderCore();
                render.mCurrentVideoResolution = new NvsVideoResolution();
                render.mCurrentVideoResolution.imagePAR = render.mNvsRational;
                ArrayList frameFilters = MeisheRender.FRAME_FILTERS;
                // The static package path lists are cleared before reloading, so a second
                // initialisation does not list packages twice.
                frameFilters.clear();
                ArrayList effectFilters = MeisheRender.EFFECT_FILTERS;
                effectFilters.clear();
                MeisheRender.loadEffectFilePaths("/vendor/etc/meishe/frame/", ".videofx", frameFilters,
                        JsonConfig.mDeviceConfigHolder.mMeiSheVideoFxConfigs);
                MeisheRender.loadEffectFilePaths("/vendor/etc/meishe/effect/", ".animatedsticker", effectFilters,
                        JsonConfig.mDeviceConfigHolder.mMeiSheAnimatedStickerConfigs);

                // Pick the asset type whose ordinal matches the configured feature value
                int assetTypeOrdinal = (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(
                        AppFeatures.Feature.CLI_MIRROR_ASSET_TYPE, 0);
                // Ordinal 0 gives type 1 and ordinal 1 gives type 2; any other value leaves type
                // 0, and then installed frame packages create no effect and are skipped.
                int assetType = 0;
                for (int candidate : new int[]{1, 2}) {
                    if (candidate - 1 == assetTypeOrdinal) {
                        assetType = candidate;
                        break;
                    }
                }
                render.mAssetType = assetType;

                // Slot 0 holds the portrait (3:4) effects and slot 1 the landscape (4:3) effects;
                // only asset type 2 fills them.
                ArrayList videoFxAssetsByOrientation = render.mVideoFxAssetsByOrientation;
                videoFxAssetsByOrientation.add(new ArrayList());
                videoFxAssetsByOrientation.add(new ArrayList());
                for (int i = 0; i < frameFilters.size(); i++) {
                    StringBuilder uuid = new StringBuilder();
                    String packagePath = (String) frameFilters.get(i);
                    // The license file sits beside its package, with everything from the first dot
                    // onward replaced by .lic; for example /vendor/etc/meishe/frame/a.videofx
                    // pairs with /vendor/etc/meishe/frame/a.lic.
                    String licensePath = packagePath.substring(0, packagePath.indexOf(".")) + ".lic";
                    int result = NvsEffectSdkContext.getInstance().getAssetPackageManager()
                            .installAssetPackage(packagePath, licensePath, 0, true, uuid);
                    // Only install results 0 and 2 are accepted; for any other result the package
                    // is skipped.
                    if (result == 0 || result == 2) {
                        int selectedAssetType = render.mAssetType;
                        String packageId = uuid.toString();
                        if (selectedAssetType == 1) {
                            NvsVideoEffect effect = NvsEffectSdkContext.getInstance()
                                    .createVideoEffect(packageId, render.mNvsRational);
                            render.mVideoFxAssetEffect.add(effect);
                        } else {
                            if (selectedAssetType != 2) {
                                continue;
                            }
                            NvsVideoEffect portraitEffect = NvsEffectSdkContext.getInstance()
                                    .createVideoEffect(packageId, render.mNvsRationalPortrait);
                            ((List) videoFxAssetsByOrientation.get(0)).add(portraitEffect);
                            NvsVideoEffect landscapeEffect = NvsEffectSdkContext.getInstance()
                                    .createVideoEffect(packageId, render.mNvsRationalLandscape);
                            ((List) videoFxAssetsByOrientation.get(1)).add(landscapeEffect);
                        }
                        // The uuid is recorded only after an effect was created, so frame indices
                        // line up with the entries in the effect lists.
                        MeisheRender.mFrameFilterUuid.add(packageId);
                    }
                }
                for (int i = 0; i < effectFilters.size(); i++) {
                    StringBuilder uuid = new StringBuilder();
                    String packagePath = (String) effectFilters.get(i);
                    String licensePath = packagePath.substring(0, packagePath.indexOf(".")) + ".lic";
                    int result = NvsEffectSdkContext.getInstance().getAssetPackageManager()
                            .installAssetPackage(packagePath, licensePath, 3, true, uuid);
                    if (result == 0 || result == 2) {
                        NvsEffectSdkContext sdkContext = NvsEffectSdkContext.getInstance();
                        String packageId = uuid.toString();
                        // Each sticker's aspect ratio comes from the codec video size derived from
                        // the current preview size setting, and the sticker spans from time 0 to
                        // Long.MAX_VALUE.
                        PreviewSize size = new PreviewSize((Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue);
                        PreviewSize codecSize = SettingsManager.getCLICodecVideoSize(CameraApp.sInstance, size);
                        NvsVideoEffectAnimatedSticker sticker = sdkContext.createAnimatedSticker(0L,
                                Long.MAX_VALUE, false, packageId,
                                new NvsRational(codecSize.width, codecSize.height));
                        render.mAnimatedStickerEffect.add(sticker);
                        MeisheRender.mEffectFilterUuid.add(uuid.toString());
                    }
                }
                render.mTimeStamp = System.currentTimeMillis();

                // Restore the last saved frame or effect selection
                RenderEffectItem savedState = (RenderEffectItem) SettingsManager.get(SettingsManager.MIRROR_EFFECT_SAVE_STATE).mValue;
                int savedType = savedState.effectType;
                if (savedType != 3) {
                    if (savedType == 1) {
                        // A saved frame is applied again through switchFrameIndex; a saved sticker
                        // only has its indices restored, so no sticker item is built here.
                        render.mSelectedFrameIndex = savedState.selectedFrameIndex;
                        render.switchFrameIndex(render.mSelectedFrameIndex);
                    }
                    if (savedState.effectType == 2) {
                        render.mSelectedEffectIndex = savedState.selectedEffectIndex;
                        int previousIndex = render.mSelectedEffectIndex - 1;
                        // The previous index is the saved index minus one, wrapping from 0 to the
                        // last sticker: with four stickers, a saved index of 0 gives previous 3.
                        render.mPreviousEffectIndex = previousIndex == -1
                                ? MeisheRender.EFFECT_FILTERS.size() - 1 : previousIndex;
                    }
                }
                render.mInitFinished = true;
            }
            // Set even when no license was found, which opens onDraw's copy pass.
            mInitFinished = true;
        });
    }

    public final void unInitMirrorMode(boolean isMirror) {
        // isMirror forces the teardown when the setting is off; with no renderer there is nothing
        // to release.
        if (!SettingsHelper.isMirrorMode() && !isMirror) {
            return;
        }

        if (mMeisheRender == null) {
            return;
        }

        ((SurfaceTextureRenderer) mRenderer).runOnGlThread(() -> {
            // The flags are cleared first, on the GL thread, so onDraw stops using the renderer
            // before its effects are released.
            mInitFinished = false;
            MeisheRender render = (MeisheRender) mMeisheRender;
            render.mInitFinished = false;
            // Each effect in the three lists has its core resources cleared before it is released;
            // of these lists, only the orientation lists are emptied.
            if (render.mEffectRenderCore != null) {
                for (NvsEffect effect : (ArrayList<NvsEffect>) render.mVideoFxAssetEffect) {
                    render.mEffectRenderCore.clearEffectResources(effect);
                    effect.release();
                }
                for (List effects : (ArrayList<List>) render.mVideoFxAssetsByOrientation) {
                    for (NvsEffect effect : (List<NvsEffect>) effects) {
                        render.mEffectRenderCore.clearEffectResources(effect);
                        effect.release();
                    }
                    effects.clear();
                }
                for (NvsEffect effect : (ArrayList<NvsEffect>) render.mAnimatedStickerEffect) {
                    render.mEffectRenderCore.clearEffectResources(effect);
                    effect.release();
                }
            }
            // The render core itself is cleaned up only when the renderer has marked it
            // initialised.
            if (render.mEffectRenderInit) {
                render.mEffectRenderCore.clearCacheResources();
                render.mEffectRenderCore.cleanUp();
                render.mEffectRenderCore.release();
                render.mEffectRenderInit = false;
            }
            // The indices go back to -1, meaning nothing is selected.
            render.mSelectedFrameIndex = -1;
            render.mSelectedEffectIndex = -1;
            render.mPreviousEffectIndex = -1;
            mMeisheRender = null;
        });

        NvsEffectSdkContext.close();
    }

    public final void setPreviewSize(PreviewSize previewSize) {
        // An invalid size is ignored and leaves the current buffers as they are.
        if (!PreviewSize.isValid(previewSize)) {
            return;
        }

        Context uiContext = ((SurfaceTextureRenderer) mRenderer).getUiContext();
        // The stored size is the codec video size derived from the preview size, not the preview
        // size itself, and both buffers take it.
        PreviewSize size = SettingsManager.getCLICodecVideoSize(uiContext, previewSize);
        mPreviewSize = size;
        mInputOffScreen.setSize(mPreviewSize.width, mPreviewSize.height);
        mOutputTexture.setSize(mPreviewSize.width, mPreviewSize.height);
        // The renderer's resolution is what the sticker placement in onEffectSettingChanged
        // divides by, so it must follow the buffer size.
        if (mMeisheRender != null) {
            NvsVideoResolution videoResolution = ((MeisheRender) mMeisheRender).mVideoResolution;
            videoResolution.imageWidth = mPreviewSize.width;
            videoResolution.imageHeight = mPreviewSize.height;
        }
    }

    @Override
    public final void setDisplayOrientation(int displayOrientation) {
        // Kept here for onDraw, which passes it to the effect pass, and copied into the renderer
        // while one exists.
        mDisplayOrientation = displayOrientation;
        if (mMeisheRender != null) {
            ((MeisheRender) mMeisheRender).mDisplayOrientation = displayOrientation;
        }
    }
}
