/*
 * Lights the screen as a flash by fading a full-view GL texture up to a configured alpha while
 * forcing the window to full brightness, then hides it and restores the brightness saved at camera
 * start. The constructor parses the device config into the lux range, the maximum alpha, one or
 * two flash colours and a colour-temperature table. stateChanged is the driver: it lights or hides
 * the flash through updateDisplayFlash and hideFlash as capture, mode and exit states are entered,
 * and it registers and removes the environment, control-panel and SW_FLASH listeners. Sizing goes
 * through defaultDisplayFlash or tripodDisplayFlash, chosen by nonMainScreenMode, and the
 * brightness and fade work is posted to mHandler as FrontDisplayFlashRunnable actions.
 * loadTextures must run before these methods, since they all use mDisplayTexture.
 */
package com.motorola.camera.ui.widgets.gl;

import android.app.Activity;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArraySet;
import android.util.Size;
import android.view.Window;

import com.motorola.camera.ui.layoutmanager.PreviewFitTransform;

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.EnvInfoListenerDispatch;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.SettingChangeDispatcher;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier.TYPE;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.PreviewSize.AspectRatio;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext.BundleType;
import com.motorola.camera.fsm.camera.FsmContext.SubStateMachineType;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.textures.FrontDisplayFlashTexture;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.Timer;
import java.util.TreeMap;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

/**
 * The public fields are shared state: FrontDisplayFlashCallback, FrontDisplayFlashRunnable and
 * FrontDisplayFlashTask read and write them directly.
 */
public final class FrontDisplayFlash extends iGlComponent {
    public final float mTurnOnLux;
    public final float mTurnOffLux;
    public final float mMaxAlpha;
    /**
     * Maps an integer colour temperature to a parsed colour int, and the TreeMap keeps the keys in
     * ascending order.
     */
    public final TreeMap mCctMap;
    /**
     * Written by the control-panel callbacks and read by defaultDisplayFlash, so a later resize
     * uses the last known panel state.
     */
    public boolean mIsControlPanelOpened = false;
    /**
     * True from the start of a still or multi-shot capture until idle, and the panel callbacks
     * leave the hollow size alone while it is set.
     */
    public boolean mIsCapturing = false;
    public float mDensity;
    /**
     * Index 0 is the normal colour and index 1 the colour used on the CLI display by
     * tripodDisplayFlash.
     */
    public final int[] mFlashColors;
    public FrontDisplayFlashTexture mDisplayTexture;
    public boolean mShouldMonitorLux = false;
    /**
     * Set only by the fade-in runnable and cleared by hideFlash, so hide is skipped when nothing
     * is lit.
     */
    public boolean mFlashFired;
    public int mCct;
    /**
     * The window brightness captured at camera init, which runnable 0 writes back when the flash
     * is hidden.
     */
    public float mStoredBrightness;
    /**
     * When set, entering a capture state removes the pending mDisabledRunnable and turns the flash
     * off at once.
     */
    public boolean mEnableCountDownTimer = false;
    /**
     * Set to true by FrontDisplayFlashTask 1500 ms after checkEnableAutoTrigger schedules it on a
     * front camera.
     */
    public boolean mEnableAutoTrigger = false;
    public Timer mAutoTriggerTimer;
    public final EnvInfoListenerDispatch mEnvListener =
            new EnvInfoListenerDispatch(
                    this,
                    11
            );
    public final SettingChangeDispatcher mSettingChangeListener =
            new SettingChangeDispatcher(
                    this,
                    22
            );
    /**
     * Callback 0 records the control panel as opened and callback 1 as closed, and each may resize
     * the hollow.
     */
    public final ControlVisibilityListener mPanelTriggeredListener =
            ComponentVisibilityControl.createControlVisibilityByNotifier(
                    new FrontDisplayFlashCallback(this, 0),
                    new FrontDisplayFlashCallback(this, 1),
                    TYPE.CONTROL_PANEL_TRIGGERED
            );
    public final AnimationTracker mAnimationTracker = new AnimationTracker();
    /**
     * One shared instance, so mHandler.removeCallbacks can cancel it by identity when a capture
     * starts.
     */
    public final FrontDisplayFlashRunnable mDisabledRunnable = new FrontDisplayFlashRunnable(this, 1);

    public FrontDisplayFlash(final iRenderer parentRenderer, final TextureManager textureManager) {
        super(parentRenderer, textureManager);

        // The first entry of the configured range becomes the turn-on lux and the second the
        // turn-off lux.
        mTurnOnLux = JsonConfig.mDeviceConfigHolder.mFlashLuxRange[0];
        mTurnOffLux = JsonConfig.mDeviceConfigHolder.mFlashLuxRange[1];
        mMaxAlpha = JsonConfig.mDeviceConfigHolder.mFlashAlpha;

        // The array has two slots, so a labelled colour string may hold at most two entries, and
        // with a plain string slot 1 keeps its default of 0.
        mFlashColors = new int[2];
        String flashColorStr = JsonConfig.mDeviceConfigHolder.mFlashColor;
        // For example, "a:#FFFFFF;b:#FFF0E0" stores white in slot 0 and the second colour in slot
        // 1. A single labelled entry with no ';' takes the plain branch and must carry no label.
        if (flashColorStr.contains(";") && flashColorStr.contains(":")) {
            String[] colors = flashColorStr.split(";");
            for (int i=0; i< colors.length; i++) {
                // After stripping off label, store color code into array
                mFlashColors[i] = Color.parseColor(colors[i].split(":")[1]);
            }
        } else {
            mFlashColors[0] = Color.parseColor(flashColorStr);
        }

        mCctMap = new TreeMap();
        String cctMapStr = JsonConfig.mDeviceConfigHolder.mFlashCctTable;
        // An empty table leaves the map empty, and each entry has the form "cct:colour", so
        // "5000:#FFFFFF" maps 5000 to white.
        if (!cctMapStr.isEmpty()) {
            String[] cctMapGroups = cctMapStr.split(";");
            for (String cctMap : cctMapGroups) {
                String[] cctColor = cctMap.split(":");
                mCctMap.put(Integer.parseInt(cctColor[0]), Color.parseColor(cctColor[1]));
            }
        }
    }

    /**
     * Does nothing until the texture is loaded and the view size is known. An open panel shrinks
     * the hollow to 0 by 0. Otherwise a square preview gets width by width, and every other ratio
     * gets width by width times 4/3, so a width of 1080 gives 1080 by 1440.
     */
    public final void calculateHollowSize(boolean isPanelOpened) {
        if (!isTexInitialized() || mViewSize == null) {
            return;
        }

        // The lock is the texture's own, the same one the other writers here take before changing
        // texture fields.
        synchronized (mDisplayTexture) {
            mDisplayTexture.mBottomAlpha = 1.0f;
        }
        if (isPanelOpened) {
            mDisplayTexture.setHollowSize(0.0f, 0.0f);
        } else {
            PreviewSize size = new PreviewSize((Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue);

            if (PreviewSize.isTrueAspectRatio(size, AspectRatio.SQUARE)) {
                mDisplayTexture.setHollowSize(
                        mViewSize.width,
                        mViewSize.width
                );
            } else {
                float height = mViewSize.width / 3f * 4f;
                mDisplayTexture.setHollowSize(
                        mViewSize.width,
                        height
                );
            }
        }
    }

    /**
     * On a front camera any earlier timer is cancelled and a new one sets mEnableAutoTrigger after
     * 1500 ms. On any other camera the flag is cleared when it is already set or no timer exists,
     * and otherwise the pending timer is cancelled.
     */
    public final void checkEnableAutoTrigger() {
        if (SettingsHelper.isFrontCameraType(SettingsManager.getCurrentCameraType())) {
            if (mAutoTriggerTimer != null) {
                mAutoTriggerTimer.cancel();
            }
            // A cancelled java.util.Timer cannot schedule again, so a fresh Timer is made on every
            // call.
            mAutoTriggerTimer = new Timer();
            FrontDisplayFlashTask autoTriggerTask = new FrontDisplayFlashTask(this, 0);
            mAutoTriggerTimer.schedule(
                    autoTriggerTask,
                    1500
            );
        } else if (mEnableAutoTrigger || mAutoTriggerTimer == null) {
            mEnableAutoTrigger = false;
        } else {
            mAutoTriggerTimer.cancel();
        }
    }

    /**
     * Uses colour 0 and a line width of 34 times density. The module height follows the preview
     * ratio: 4:3 gives width*4/3, 16:9 gives width*16/9 (1080 becomes 1920), square gives width,
     * and any other ratio gives the full view height. The hollow is then sized for the current
     * panel state.
     */
    public final void defaultDisplayFlash() {
        mDisplayTexture.setColor(mFlashColors[0]);
        synchronized (mDisplayTexture) {
            mDisplayTexture.mLineWidth = 34.0f * mDensity;
        }
        mDisplayTexture.isTripodMode = false;

        PreviewSize size = new PreviewSize((Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue);
        if (PreviewSize.isTrueAspectRatio(size, AspectRatio.STANDARD)) {
            mDisplayTexture.setModuleSizes(
                    mViewSize.width,
                    (4 * mViewSize.width) / 3f
            );
        } else if (PreviewSize.isTrueAspectRatio(size, AspectRatio.HD_WIDESCREEN)) {
            mDisplayTexture.setModuleSizes(
                    mViewSize.width,
                    (16 * mViewSize.width) / 9f
            );
        } else if (PreviewSize.isTrueAspectRatio(size, AspectRatio.SQUARE)) {
            mDisplayTexture.setModuleSizes(
                    mViewSize.width,
                    mViewSize.width
            );
        } else {
            mDisplayTexture.setModuleSizes(
                    mViewSize.width,
                    mViewSize.height
            );
        }

        calculateHollowSize(mIsControlPanelOpened);
    }

    /**
     * Persists the choice, applies it and broadcasts it. updateDisplayFlash also queues its own
     * notification with the same key and value.
     */
    public final void enableDisplayFlash(boolean flashOn) {
        SettingsManager.set(
                SettingsManager.AUTO_DISPLAY_FLASH_FIRE,
                Boolean.valueOf(flashOn)
        );
        updateDisplayFlash(flashOn);

        Bundle ext = new Bundle();
        ext.putBoolean(
                "IS_SELECTED",
                flashOn
        );
        Notifier.sNotifier.postNotify(
                TYPE.AUTO_DISPLAY_FLASH_FIRE,
                ext
        );
    }

    @Override
    public final String getTag() {
        return "FrontDisplayFlash";
    }

    @Override
    public final void onSurfaceChanged(final PreviewSize newViewSize, final PreviewSize newPreviewSize) {
        iRenderer parentRenderer = mRenderer;
        ILayoutManager layoutMgr = ((SurfaceTextureRenderer) parentRenderer).getLayoutManager();

        if (nonMainScreenMode(((SurfaceTextureRenderer) parentRenderer).getLayoutManager())) {
            tripodDisplayFlash(layoutMgr);
        } else {
            defaultDisplayFlash();
        }
    }

    /**
     * True in split layout, or on the CLI display when the CLI display flash is available.
     */
    public final boolean nonMainScreenMode(ILayoutManager layoutMgr) {
        return LayoutManagerUtil.isSplitMode(layoutMgr)
                || (((SurfaceTextureRenderer) mRenderer).isCliDisplay() && SettingsHelper.isCLIDisplayFlashAvailable());
    }

    /**
     * Colour 1 is used on the CLI display and colour 0 elsewhere, with half the default line width
     * (17 instead of 34). Both the module and the hollow are set to twice the transform's x and y,
     * so x=540 and y=720 give 1080 by 1440.
     */
    public final void tripodDisplayFlash(ILayoutManager layoutMgr) {

        PreviewFitTransform format = layoutMgr.getPreviewFitTransform(mViewSize, mPreviewSize);

        if (((SurfaceTextureRenderer) mRenderer).isCliDisplay()
                 && SettingsHelper.isCLIDisplayFlashAvailable()) {
            mDisplayTexture.setColor(mFlashColors[1]);
        } else {
            mDisplayTexture.setColor(mFlashColors[0]);
        }
        synchronized (mDisplayTexture) {
            mDisplayTexture.mLineWidth = 17.0f * mDensity;
        }
        mDisplayTexture.isTripodMode = true;
        // Both sizes are set under one lock, so no reader holding that lock can see a module and
        // hollow of different sizes.
        synchronized (mDisplayTexture) {
            mDisplayTexture.setModuleSizes(
                    ((Vector3F) format.format).x * 2,
                    ((Vector3F) format.format).y * 2
            );
            mDisplayTexture.setHollowSize(
                    ((Vector3F) format.format).x * 2,
                    ((Vector3F) format.format).y * 2
            );
        }
    }

    @Override
    public final synchronized void stateChanged(final ChangeEvent change) {
        if (change.isEntering(StateHelper.STATE_KEYS_IDLE)
                || change.isEntering(VideoStates.VIDEO_CAPTURING_KEY)
                || change.isEntering(VideoStates.VIDEO_PAUSED_KEY)
                || change.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY)
                || change.isEntering(VideoStates.CODEC_VIDEO_PAUSED_KEY)) {
            // Only idle ends a capture, and the video states refresh the flash without clearing
            // mIsCapturing.
            if (change.isEntering(StateHelper.STATE_KEYS_IDLE)) {
                mIsCapturing = false;
            }
            mShouldMonitorLux = SettingsHelper.isAutoDisplayFlash();
            // Lights or hides the flash according to the current SW_FLASH setting.
            updateDisplayFlash(SettingsHelper.isDisplayFlashEnabled(SettingsManager.get(SettingsManager.SW_FLASH)));
        } else if (change.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // After a mode switch into split or CLI layout, lux monitoring stops and any lit flash
            // is hidden.
            if (nonMainScreenMode(((SurfaceTextureRenderer) mRenderer).getLayoutManager())) {
                mShouldMonitorLux = false;
                if (mFlashFired) {
                    hideFlash();
                }
            }
        } else if (change.isEntering(SingleShotStates.SS_REVIEW_KEY)
                || change.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)
                || change.isEntering(Main.EXIT_KEY)) {
            mShouldMonitorLux = false;
            if (mFlashFired) {
                hideFlash();
            }
        } else if (change.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)
                || change.isEntering(MultiShotStates.MULTI_SHOT_KEY)) {
            // Entering a still wait-for-memory or a multi-shot state marks a capture in progress,
            // which freezes hollow resizing in the panel callbacks.
            mIsCapturing = true;

            if (mEnableCountDownTimer) {
                mHandler.removeCallbacks(mDisabledRunnable);
                mEnableCountDownTimer = false;
                enableDisplayFlash(false);
            }
            // For auto-lit stills outside codec video mode, lux monitoring pauses during the
            // capture and resumes when SINGLE_SHOT_KEY exits.
            if (SettingsHelper.isAutoDisplayFlashLit()
                    && change.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)
                    && !SettingsHelper.isCodecVideoMode()) {
                mShouldMonitorLux = false;
            }
        } else if (SettingsHelper.isAutoDisplayFlashLit()
                && change.isExiting(SingleShotStates.SINGLE_SHOT_KEY)
                && !SettingsHelper.isCodecVideoMode()) {
            mShouldMonitorLux = true;
        } else if (change.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)
                && CameraModeSwitch.isUseCase((FsmContext) change.mFsmContext, UseCase.CAMERA_INIT)) {
            // The brightness is stored before any flash can fire, because the fade-in runnable
            // overwrites it with 1 and hideFlash restores this value.
            Window window = ((Activity) ((SurfaceTextureRenderer) mRenderer)
                    .mSurfaceView.getContext())
                    .getWindow();
            mStoredBrightness = window.getAttributes().screenBrightness;

           /**
            * Add Environment listener
            */
           FsmContext context = (FsmContext) change.mFsmContext;
           context.getSubStateMachine(SubStateMachineType.ENV_INFO).addStateListener(mEnvListener);

           /**
            * Add Control Panel Listener
            */
           ComponentVisibilityControl.registerControlPanelListener(true, mPanelTriggeredListener, TYPE.CONTROL_PANEL_TRIGGERED);

           SettingsManager.registerChangeListener(SettingsManager.SW_FLASH, mSettingChangeListener);

           // Listeners are registered here, at camera-init loading, and removed again in the
           // closing branch.
           checkEnableAutoTrigger();
       } else if (change.isExiting(CameraModeSwitch.MODE_OPEN_CAMERA_KEY)) {
           // Leaving camera open re-runs the auto-trigger check, which starts or stops the timer
           // for the camera type now current.
           checkEnableAutoTrigger();
       } else if (change.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            FsmContext context = (FsmContext) change.mFsmContext;
            BaseBundle galleryArgs = context.getBundle(BundleType.GALLERY);
            // A missing gallery bundle, or a missing or false custom-animation flag, leaves the
            // flash as it is.
            if (galleryArgs == null
                    || !galleryArgs.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                return;
            }

            hideFlash();
       } else if (change.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)
               || change.isEntering(Main.EXIT_KEY)) {
           // Resets every capture and panel flag and stores the auto-fire setting as false. It
           // then unregisters the same listener instances registered at init.
           if (isTexInitialized() && mFlashFired) {
               hideFlash();
           }
           mIsControlPanelOpened = false;
           mIsCapturing = false;
           mEnableCountDownTimer = false;
           SettingsManager.set(
                   SettingsManager.AUTO_DISPLAY_FLASH_FIRE,
                   Boolean.valueOf(false)
           );
           // The pending timer is cancelled only when the auto-trigger flag is still unset.
           if (!mEnableAutoTrigger && mAutoTriggerTimer != null) {
               mAutoTriggerTimer.cancel();
           }
           /**
            * Remove Environment listener
            */
           FsmContext context = (FsmContext) change.mFsmContext;
           context.getSubStateMachine(SubStateMachineType.ENV_INFO).removeStateListener(mEnvListener);

           /**
            * Remove Control Panel listener
            */
           ComponentVisibilityControl.registerControlPanelListener(false, mPanelTriggeredListener, TYPE.CONTROL_PANEL_TRIGGERED);

           SettingsManager.unregisterChangeListener(SettingsManager.SW_FLASH, mSettingChangeListener);
       }
    }

    /**
     * When the flag is on and the texture is loaded, sizes the texture for the layout, sets
     * DISPLAY_FLASH_PROCESS and posts the fade-in runnable. Otherwise it clears
     * DISPLAY_FLASH_PROCESS and hides a lit flash. The fade runs later on mHandler, not during
     * this call.
     */
    public final void updateDisplayFlash(boolean isFlashOn) {
        Handler handler = mHandler;
        if (isTexInitialized() && isFlashOn) {
            SurfaceTextureRenderer rndr = ((SurfaceTextureRenderer) mRenderer);
            ILayoutManager layoutMgr = rndr.getLayoutManager();

            if (nonMainScreenMode(rndr.getLayoutManager())) {
                tripodDisplayFlash(layoutMgr);
            } else {
                defaultDisplayFlash();
            }
            SettingsManager.set(SettingsManager.DISPLAY_FLASH_PROCESS, Boolean.TRUE);
            handler.post(new FrontDisplayFlashRunnable(this, 2));
        } else {
            SettingsManager.set(SettingsManager.DISPLAY_FLASH_PROCESS, Boolean.FALSE);
            if (mFlashFired) {
                this.hideFlash();
            }
        }
        // Afterwards the components drawn over the preview learn whether the screen is lit, under
        // the same notification and "IS_SELECTED" value enableDisplayFlash sends.
        handler.post(() -> {
            Bundle ext = new Bundle();
            ext.putBoolean("IS_SELECTED", isFlashOn);
            Notifier.sNotifier.notify(TYPE.AUTO_DISPLAY_FLASH_FIRE, ext);
        });
    }

    @Override
    public final boolean loadTextures() {
        synchronized (this) {
            mDensity = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
            mDisplayTexture = new FrontDisplayFlashTexture(mRenderer, mFlashColors[0]);
            float height = mViewSize.height;
            float width = mViewSize.width;
            synchronized (mDisplayTexture) {
                mDisplayTexture.mRect = new RectWrapper(
                        -width/2f,
                        height/2f,
                        width/2f,
                        -height/2f
                );
                mDisplayTexture.setRect(mDisplayTexture.mRect);
            }
            mDisplayTexture.setPostTranslation(
                    0,
                    0,
                    0
            );
            synchronized (mDisplayTexture) {
                // A 21:9 layout gets 48 times density and any other layout 34, though later sizing
                // calls overwrite this with 34 or 17.
                mDisplayTexture.mLineWidth =
                        (((LayoutManager) ((SurfaceTextureRenderer) mRenderer).getLayoutManager()).isLayout21_9() ? 48.0f : 34.0f) * mDensity;
            }
            // Starts hidden at alpha 0, so the first fade-in begins from 0.
            mDisplayTexture.setVisibility(false);
            mDisplayTexture.setAlpha(0.0f);
        }
        return true;
    }

    @Override
    public final synchronized void onDraw(final float[] viewMatrix, final float[] projMatrix, final float[] finalMatrix) {
        // Assumes loadTextures has run, since mDisplayTexture is used with no null check.
        mDisplayTexture.draw(viewMatrix, finalMatrix);
    }

    @Override
    public final boolean onPreDraw(final float[] viewMatrix, final float[] projMatrix, float[] finalMatrix) {
        // Advances the tracked fade animations each frame before reporting whether the texture is
        // visible.
        mAnimationTracker.animationUpdate(viewMatrix);
        return mDisplayTexture.mVisible;
    }

    @Override
    public final synchronized void unloadTextures() {
        if (!isTexInitialized()) {
            return;
        }
    }

    /**
     * The texture is hidden at once, but the brightness restore is posted and runs later on
     * mHandler.
     */
    public final synchronized void hideFlash() {
        mHandler.post(new FrontDisplayFlashRunnable(this, 0));
        mDisplayTexture.setVisibility(false);
        mDisplayTexture.setAlpha(0.0f);
        mFlashFired = false;
    }

    @Override
    public final Collection getStatesToListenFor() {
        // An ArraySet, so a key that appears in more than one source is kept once.
        final Set awaitedStates = new ArraySet();

        awaitedStates.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        awaitedStates.addAll(StateHelper.STATE_KEYS_IDLE);
        awaitedStates.addAll(Arrays.asList(
                CameraModeSwitch.MODE_CHANGE_KEY,
                CameraModeSwitch.MODE_OPEN_CAMERA_KEY,
                CameraModeSwitch.MODE_SHOW_UI_KEY,
                CameraModeSwitch.MODE_WAIT_LOADING_KEY,
                GalleryStates.GALLERY_OPEN_KEY,
                Main.EXIT_KEY,
                MultiShotStates.MULTI_SHOT_KEY,
                SingleShotStates.SINGLE_SHOT_KEY,
                SingleShotStates.SS_REVIEW_KEY,
                SingleShotStates.SS_WAIT_FOR_MEMORY_KEY,
                VideoStates.VIDEO_CAPTURING_KEY,
                VideoStates.CODEC_VIDEO_PAUSED_KEY,
                VideoStates.CODEC_VIDEO_RECORDING_KEY,
                VideoStates.VIDEO_PAUSED_KEY,
                VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY
        ));

        return awaitedStates;
    }
}
