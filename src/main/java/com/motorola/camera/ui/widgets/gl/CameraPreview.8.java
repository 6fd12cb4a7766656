package com.motorola.camera.ui.widgets.gl;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Bundle;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.internal.mlkit_vision_barcode.zzqk;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.CameraKpiPreviewSnapshotHandler;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Notifier.Listener;
import com.motorola.camera.Notifier.TYPE;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext.BundleType;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ControlPanelStates;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.states.runnables.ConfigureCaptureRequestRunnable;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.mcf.Mcf$$ExternalSyntheticLambda2;
import com.motorola.camera.meishe.MeisheEffects;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheViewModel;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.textures.BlurPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.DualCapturePreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.MirrorPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.textures.VideoPortraitPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.VideoPortraitPreviewTexture$$ExternalSyntheticLambda0;
import com.motorola.camera.utility.Flags;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;

import java.io.File;
import java.util.LinkedList;

public final class CameraPreview extends iGlComponent implements Listener, ZoomStateMachine.ZoomListener {
    public static boolean mDump;
    public static int mDumpCount;
    public static File mDumpFolder;
    public static int mFrameCount;
    public static int mMaxDumpCount;
    public CameraPreview$1 mCameraPreviewDisplayTex;
    public CameraPreview$7 mCameraPreviewStarTrailTex;
    public CameraPreview$1 mCameraPreviewSubDisplayTex;
    public boolean mCliGestureRecording;
    public boolean mContinuousBlur;
    public DualCapturePreviewTexture mDualCapturePreviewTexture;
    public boolean mEnableUiEvent;
    public FilterMeisheViewModel mFilterMeisheViewModel;
    public CameraKpiPreviewSnapshotHandler mKpiPreviewSnapshot;
    public MirrorPreviewTexture mMirrorPreviewTexture;
    public BlurPreviewTexture mModeSwitchBlurTex;
    public int mOrientation;
    public VideoPortraitPreviewTexture mVideoPortraitPreviewTexture;
    public boolean mVideoRecording;
    public final AnimationTracker mAnimationTracker = new AnimationTracker();
    public int mCaptureType = 7;
    public final Flags mFlags = new Flags(Flag.class, true);
    public int mFromMode = -1;
    public int mToMode = -1;
    public int mPipZoomRatio = 0;
    public boolean mIsControlPanelOpened = false;

    // Reacts to camera mode, capture, video and gallery transitions by adjusting preview textures, render calls and flags.
    @Override
    public final void stateChanged(ChangeEvent event) {
        final FsmContext context = (FsmContext) event.getContext();

        // The whole handler runs under this object's monitor. The nested synchronized (this)
        // blocks that set mCaptureType re-enter the same lock, so they cannot deadlock. They keep
        // every write to mCaptureType under this monitor.
        synchronized (this) {
            // When the HDR10 handler reports that it consumed the event, neither of the two branch
            // chains below runs for this event.
            if (SettingsHelper.isVideoHDR10OrHDR10PlusSupported() && handleHDR10ModeState(event)) {
                return;
            }

            // This if/else chain and the one starting at the MODE_CREATE_CAPTURE_SESSION check are
            // independent. One event can run one branch in each. For example, leaving
            // MODE_SET_REPEATING during a CAMERA_SWITCH runs the branch here and the matching
            // branch in the second chain.
            if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
                if (CameraModeSwitch.isUseCase(context, UseCase.CAMERA_INIT)) {
                    // The effects engine is initialized only at camera init and only when MCF is
                    // allowed.
                    if ((Boolean) SettingsManager.get(SettingsManager.MCF_ALLOW).getValue()) {
                        MeisheEffects.init();
                    }
                    if (this.mDualCapturePreviewTexture != null) {
                        zzqk.registerControlPanelListener(true, this.mDualCapturePreviewTexture.zoomTriggeredListener, TYPE.ZOOM_SLIDER_TRIGGERED);
                    }
                }
                deferInitSurface(context);
                if (SettingsHelper.isDualCaptureMode()) {
                    // This dereference has no null check. It relies on mDualCapturePreviewTexture
                    // being set whenever dual capture mode is on.
                    this.mDualCapturePreviewTexture.updateToggleResource();
                }
            } else if (event.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
                // Equivalent to "textures initialized and DEFE_SURFACE_LOADED not yet set". The
                // deferred surface init is retried only in that case.
                if (!(!isTexInitialized() || this.mFlags.contains(Flag.DEFE_SURFACE_LOADED))) {
                    deferInitSurface(context);
                }
                if (SettingsHelper.isSuperZoomSupported() && SettingsHelper.isSuperZoomAssistWindowSupported()) {
                    registerZoomChangeListeners(context, isSuperZoomMode());
                }
                if (isSuperZoomMode() && SettingsManager.hasBackTeleCamera()) {
                    if (ZoomHelper.isArcZoomUI()) {
                        this.mPipZoomRatio = SettingsHelper.getPipZoomRatio();
                    } else if (ZoomHelper.hasValidBlendingConfig()) {
                        // The T segment's blending value is truncated to an int, so 2.9 becomes 2.
                        // If neither arc zoom nor a valid blending config applies, mPipZoomRatio
                        // keeps its previous value.
                        this.mPipZoomRatio = (int) JsonConfig.getZoomBlendingSegments()[ZoomSegment.T.ordinal()];
                    }
                }
            } else if (event.isExiting(SingleShotStates.SINGLE_SHOT_KEY) || event.isExiting(MultiShotStates.MULTI_SHOT_KEY) || event.isExiting(VideoStates.VIDEO_KEY)) {
                synchronized (this) {
                    // 7 is the value mCaptureType holds outside a capture, and it is also the
                    // field's initial value. Entering single shot, multi shot and video sets it to
                    // 1, 3 and 4.
                    this.mCaptureType = 7;
                }
                setCameraView(true, true);
                this.mKpiPreviewSnapshot.onCaptureFinished();
                if (this.mFlags.contains(Flag.SERVICE_MODE)) {
                    ((SurfaceTextureRenderer) this.mRenderer).requestRenderSurface();
                }
                // Only leaving multi shot restores the sub preview, because entering multi shot
                // hid it.
                if (event.isExiting(MultiShotStates.MULTI_SHOT_KEY) && isSuperZoomMode() && ZoomHelper.shouldEnableSuperZoomSurface()) {
                    setSubPreviewVisibility(true);
                }
            } else if (event.isEntering(SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY)) {
                ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new PostCapture$$ExternalSyntheticLambda2(1, this, event));
            } else if (StateHelper.isExitingAppClosing(event)) {
                setCameraView(false, false);
                SettingsManager.removeSmileCaptureCallback();
                SettingsManager.removeGestureCaptureCallback();
                this.mIsControlPanelOpened = false;
                if (this.mDualCapturePreviewTexture != null) {
                    // This mirrors the registration made at camera init. The same listener and
                    // type are passed with false.
                    zzqk.registerControlPanelListener(false, this.mDualCapturePreviewTexture.zoomTriggeredListener, TYPE.ZOOM_SLIDER_TRIGGERED);
                }
                ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreview$$ExternalSyntheticLambda0(this, 0));
            } else if (StateHelper.isExitingIdle(event) || event.isExiting(VideoStates.VIDEO_CAPTURING_KEY) || event.isExiting(VideoStates.VIDEO_PAUSED_KEY) || event.isExiting(VideoStates.CODEC_VIDEO_RECORDING_KEY) || event.isExiting(VideoStates.CODEC_VIDEO_PAUSED_KEY)) {
                // UI events are disabled on leaving idle or any recording/paused state. Entering
                // those states sets the flag back to true.
                this.mEnableUiEvent = false;
            } else if (event.isExiting(CameraModeSwitch.MODE_SET_REPEATING_KEY) || event.isExiting(VideoStates.VIDEO_SET_REPEATING_KEY)) {
                UseCase useCase = CameraModeSwitch.getUseCase(context);
                // SET_REPEATING_COMPLETE is also added on exit. Only closing the capture session
                // removes it.
                this.mFlags.add(Flag.SET_REPEATING_COMPLETE);
                if (CameraModeSwitch.isUseCaseAny(useCase, UseCase.CAMERA_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)) {
                    if (Util.KPI) {
                        CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_O);
                    }
                    enableFpsReporting();
                } else if (CameraModeSwitch.isUseCase(context, UseCase.CAMERA_INIT)) {
                    deferInitSurface(context);
                }
            } else if (event.isExiting(SingleShotStates.SS_REVIEW_KEY)) {
                darkenPreview(false);
            } else if (event.isEntering(SingleShotStates.SS_UNLOCK_FOCUS_KEY)) {
                BaseBundle bundle = context.getBundle(BundleType.SINGLE_SHOT);
                // The next frame is skipped only for a QCFA single-session shot, and only when the
                // single-shot bundle exists.
                if (SettingsHelper.shouldSkipFrameForSingleSessionQcfaShot() && bundle != null && bundle.getBoolean("QCFA_SHOT")) {
                    this.mCameraPreviewDisplayTex.setSkipNextFrame();
                }
            } else if (event.isExiting(ControlPanelStates.CONTROL_PANEL_UPDATE_KEY)) {
                setCameraView(true, true);
            } else if (event.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
                // mContinuousBlur makes the blur reset and the full-alpha blur run once per
                // switch. Entering MODE_CHANGE clears it for mode-type switches.
                if (!this.mContinuousBlur) {
                    this.mContinuousBlur = true;
                    resetBlurTex();
                    this.mModeSwitchBlurTex.setAlpha(1.0f);
                    ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreview$$ExternalSyntheticLambda0(this, 3));
                    setCameraView(true, true);
                }
                if (this.mCameraPreviewSubDisplayTex != null) {
                    setSubPreviewVisibility(false);
                }
            } else if (event.isEntering(CameraModeSwitch.MODE_HIDE_UI_KEY)) {
                ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreview$$ExternalSyntheticLambda0(this, 4));
                if (isSuperZoomMode() && ZoomHelper.shouldEnableSuperZoomSurface()) {
                    setSubPreviewVisibility(true);
                }
            }

            // This is the second chain, evaluated for every event that the first chain handled or
            // skipped.
            if (event.isEntering(CameraModeSwitch.MODE_CREATE_CAPTURE_SESSION_KEY) && CameraModeSwitch.isUseCase(context, UseCase.CAMERA_INIT)) {
                // The service-mode flag is re-evaluated at every camera init, so it follows the
                // current setting.
                this.mFlags.addOrRemoveIf(SettingsHelper.isServiceMode(), Flag.SERVICE_MODE);
                setCameraClosing(false);
                if (this.mFlags.contains(Flag.SERVICE_MODE)) {
                    ((SurfaceTextureRenderer) this.mRenderer).requestRenderSurface();
                }
            } else if (event.isEntering(CameraModeSwitch.MODE_CLOSE_CAPTURE_SESSION_KEY)) {
                // Readiness flags are dropped before the preview size is stored and closing is
                // marked. Anything checking them during the close sees the surface as not ready.
                this.mFlags.remove(Flag.SET_REPEATING_COMPLETE);
                this.mFlags.remove(Flag.SURFACE_READY);
                storePreviewSize();
                setCameraClosing(true);
                if (this.mVideoPortraitPreviewTexture != null) {
                    VideoPortraitPreviewTexture videoPortraitPreviewTexture = this.mVideoPortraitPreviewTexture;
                    // The post is made under the texture's own lock and only after its init has
                    // finished. Before that, nothing is posted.
                    synchronized (videoPortraitPreviewTexture) {
                        if (videoPortraitPreviewTexture.mInitFinished) {
                            videoPortraitPreviewTexture.mHandler.post(new VideoPortraitPreviewTexture$$ExternalSyntheticLambda0(videoPortraitPreviewTexture, 1));
                        }
                    }
                }
            } else if (event.isEntering(CameraModeSwitch.MODE_TEARDOWN_KEY)) {
                setCameraClosing(true);
            } else if (event.isEntering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY) || event.isReentering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)) {
                deferInitSurface(context);
                if (CameraModeSwitch.isUseCaseAny(context, UseCase.CAMERA_SWITCH, UseCase.MODE_SWITCH)) {
                    FilterMeisheViewModel filterMeisheViewModel = this.mFilterMeisheViewModel;
                    if (filterMeisheViewModel != null) {
                        MeisheEffects.clearEffects();
                        // The effects are cleared first. Then the list reference is read under the
                        // MeisheEffects class lock and posted, so observers receive the cleared
                        // list. LiveData.postValue delivers it later on the main thread.
                        MutableLiveData filterLiveData = filterMeisheViewModel.filterLiveData;
                        LinkedList effects;
                        synchronized (MeisheEffects.class) {
                            effects = MeisheEffects.mEffects;
                        }
                        filterLiveData.postValue(effects);
                    }
                }
                updateDualCapturePosition(context);
                if (this.mVideoPortraitPreviewTexture != null) {
                    this.mVideoPortraitPreviewTexture.initHumanEffect();
                }
                if (this.mMirrorPreviewTexture != null) {
                    this.mMirrorPreviewTexture.initMirrorMode();
                }
            } else if ((event.isEntering(CameraModeSwitch.MODE_SET_REPEATING_KEY) || event.isEntering(VideoStates.VIDEO_SET_REPEATING_KEY))
                    && CameraModeSwitch.isUseCaseAny(context, UseCase.CAMERA_INIT, UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.SAME_FACING_SWITCH)) {
                if (SettingsHelper.isInitialPreviewDebugOn()) {
                    if (event.isEntering(CameraModeSwitch.MODE_SET_REPEATING_KEY) && SettingsHelper.isMcfSupportedByCurrentMode() && CameraModeSwitch.isUseCaseAny(context, UseCase.CAMERA_INIT)) {
                        // Dumping is armed only for the first MCF-capable preview at camera init.
                        // Any other repeating start disarms it. These fields are static and shared
                        // by every instance.
                        mDump = true;
                        mDumpCount = 0;
                        mMaxDumpCount = SettingsHelper.getInitialPreviewMaxCount();
                        mDumpFolder = StorageUtils.getDumpDirectoryForFeature("Preview");
                        clearOldDumpedPreviewFrames();
                    } else {
                        mDump = false;
                        mDumpCount = 0;
                        mMaxDumpCount = 0;
                    }
                }
                if (FeaturesUtil.ENABLE_FRAME_LOG) {
                    mFrameCount = 0;
                }
                deferInitSurface(context);
                // Both flags are set together here. Entering MODE_CLOSE_CAPTURE_SESSION removes
                // both.
                this.mFlags.add(Flag.SET_REPEATING_COMPLETE);
                this.mFlags.add(Flag.SURFACE_READY);
            } else if (event.isExiting(CameraModeSwitch.MODE_SET_REPEATING_KEY) && CameraModeSwitch.isUseCaseAny(context, UseCase.CAMERA_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)) {
                ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreview$$ExternalSyntheticLambda0(this, 5));
                ((SurfaceTextureRenderer) this.mRenderer).requestRenderSurface();
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_O);
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_TOTAL);
            } else if (StateHelper.isEnteringIdle(event) || event.isEntering(VideoStates.VIDEO_CAPTURING_KEY) || event.isEntering(VideoStates.VIDEO_PAUSED_KEY) || event.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY) || event.isEntering(VideoStates.CODEC_VIDEO_PAUSED_KEY)) {
                if (Util.KPI && StateHelper.isEnteringIdle(event)) {
                    context.getHandler().post(new Mcf$$ExternalSyntheticLambda2(21));
                }
                // The trigger is dispatched to the renderer only when the switch was a camera
                // switch.
                if (CameraModeSwitch.getUseCase(context) == UseCase.CAMERA_SWITCH) {
                    ((SurfaceTextureRenderer) this.mRenderer).dispatchEvent(new Trigger());
                }
                this.mEnableUiEvent = true;
                if (StateHelper.isEnteringIdle(event)) {
                    Texture starTrailTex = this.mCameraPreviewStarTrailTex;
                    if (starTrailTex != null) {
                        starTrailTex.setVisibility(false);
                    }
                    this.mKpiPreviewSnapshot.registerListeners(context);
                    this.mCliGestureRecording = false;
                    this.mVideoRecording = false;
                } else {
                    this.mVideoRecording = true;
                    // Entering a recording or paused state copies the last measured lux into the
                    // video bundle as "INITIAL_LUX".
                    context.getBundle(BundleType.VIDEO).putFloat("INITIAL_LUX", this.mKpiPreviewSnapshot.getLastLux());
                }
                UseCase useCase4 = CameraModeSwitch.getUseCase(context);
                SwitchCase switchCase = CameraModeSwitch.getSwitchCase(context);
                // Camera init, a missing use case and the hide-menu case skip this GL step. So
                // does a same-facing switch whose zoom indicator reports a continuous knife
                // switch.
                if (useCase4 != null && useCase4 != UseCase.CAMERA_INIT && switchCase != SwitchCase.HIDE_MENU_CASE) {
                    boolean z6 = false;
                    if (useCase4 == UseCase.SAME_FACING_SWITCH) {
                        iTextureManager textureManager = this.mTextureManager;
                        ZoomComponent zoomComponent = (ZoomComponent) ((TextureManager) textureManager).getComponent(DrawOrder.ZOOM_INDICATOR);
                        if (zoomComponent != null) {
                            z6 = zoomComponent.isContinuousKnifeSwitch();
                        }
                    }
                    if (!z6) {
                        ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreview$$ExternalSyntheticLambda0(this, 6));
                    }
                }
                ((SurfaceTextureRenderer) this.mRenderer).requestRenderSurface();
                if (Util.KPI) {
                    CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_TOTAL);
                }
            } else if (event.isEntering(VideoStates.VIDEO_DV_TIMER_KEY) || event.isEntering(VideoStates.VIDEO_DV_TUTORIAL_KEY)) {
                if (CameraModeSwitch.getUseCase(context) == UseCase.MODE_SWITCH) {
                    ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreview$$ExternalSyntheticLambda0(this, 7));
                    ((SurfaceTextureRenderer) this.mRenderer).requestRenderSurface();
                }
            } else if (event.isEntering(SingleShotStates.SINGLE_SHOT_KEY)) {
                Bundle bundle = context.getBundle(BundleType.SINGLE_SHOT);
                long j = bundle.getLong("ON_UP");
                // "ON_UP" is mapped to the timestamp of the preview frame visible at that moment.
                // Bundle.getLong yields 0 when the key is absent.
                bundle.putLong("CAPTURE_TIMESTAMP", this.mCameraPreviewDisplayTex.getVisibleTimestampAt(j));
                synchronized (this) {
                    this.mCaptureType = 1;
                }
                // A missing "CAPTURE_TRIGGER" yields null, which simply fails this comparison.
                if (((Trigger.TriggerType) bundle.getSerializable("CAPTURE_TRIGGER")) == Trigger.TriggerType.VOICE_ASSISTANT) {
                    ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreview$$ExternalSyntheticLambda0(this, 8));
                }
            } else if (event.isEntering(MultiShotStates.MULTI_SHOT_KEY)) {
                synchronized (this) {
                    this.mCaptureType = 3;
                }
                setSubPreviewVisibility(false);
            } else if (event.isEntering(VideoStates.VIDEO_KEY)) {
                synchronized (this) {
                    this.mCaptureType = 4;
                }
            } else if (event.isEntering(SingleShotStates.SS_REVIEW_KEY)) {
                this.mAnimationTracker.clearAnimations();
                darkenPreview(true);
            } else if (event.isEntering(VideoStates.VIDEO_SNAP_CAPTURE_KEY)) {
                animateCapture();
            } else if (event.isEntering(VideoStates.VIDEO_SNAP_COPY_PREVIEW_KEY)) {
                animateCapture();
                Bundle videoBundle = context.getBundle(BundleType.VIDEO);
                ImageCaptureRecord record = new ImageCaptureRecord(ConfigureCaptureRequestRunnable.getNewCaptureSequenceId(), false, videoBundle, ShotType.VIDEO_SNAPSHOT);
                record.populateCaptureRecord(context);
                // The bundle's orientation wins. mOrientation is used only when "ORIENTATION" is
                // missing.
                int orientation = videoBundle.getInt("ORIENTATION", this.mOrientation);
                Texture displayTex = this.mCameraPreviewDisplayTex;
                float yOffsetIfNotWideScreen;
                synchronized (displayTex) {
                    yOffsetIfNotWideScreen = ((LayoutManager) ((SurfaceTextureRenderer) displayTex.mRenderer).getLayoutManager()).getYOffsetIfNotWideScreen();
                }
                // Snapshot area around the vertical center of the view, shifted by the layout offset
                int centerY = this.mViewSize.height / 2 - (int) yOffsetIfNotWideScreen;
                int previewHeight = this.mPreviewSize.height;
                // Worked example: a view of 1080x2000 with a Y offset of 100 gives centerY 900. A
                // preview height of 1200 then gives Rect(0, 1500, 1080, 300). The second argument
                // is centerY plus half the preview height, and the fourth is centerY minus it.
                Rect rect = new Rect(0, previewHeight / 2 + centerY, this.mViewSize.width, centerY - previewHeight / 2);
                float scale = this.mViewSize.width / this.mCameraPreviewDisplayTex.getScaledWidth();
                VideoSessionData videoSessionData = context.getVideoSessionData();
                if (videoSessionData != null) {
                    BaseBundle metaData = videoSessionData.getCurrentCaptureVideoData().getCaptureRecord().mMetaData;
                    // SNAPSHOT_COUNT starts from 0 when absent and is incremented once per
                    // snapshot. It is skipped when there is no video session data.
                    metaData.putInt("SNAPSHOT_COUNT", metaData.getInt("SNAPSHOT_COUNT", 0) + 1);
                }
                ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreview$$ExternalSyntheticLambda1(this, scale, orientation, context, record, rect));
            } else if (event.isExiting(VideoStates.VIDEO_STOP_CAPTURE_KEY) && (SettingsHelper.isVstabStopDetectionAllowSupport() || SettingsHelper.isVstabStopOptimizationSupported())) {
                // VIDEO_COMPLETION ends here only on devices with vstab stop detection or
                // optimization.
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.VIDEO_COMPLETION);
                this.mVideoRecording = false;
            } else if (event.isEntering(VideoStates.VIDEO_CONFIGURE_BEFORE_STOP_KEY)) {
                this.mFlags.add(Flag.VIDEO_STOP);
                this.mVideoRecording = false;
            } else if (event.isExiting(Main.CLOSE_KEY)) {
                if (this.mCameraPreviewDisplayTex != null) {
                    this.mCameraPreviewDisplayTex.clearRotation();
                }
                if (this.mCameraPreviewSubDisplayTex != null) {
                    this.mCameraPreviewSubDisplayTex.clearRotation();
                }
                if (this.mDualCapturePreviewTexture != null) {
                    this.mDualCapturePreviewTexture.clearRotation();
                }
            } else if (StateHelper.isEnteringAppClosing(event)) {
                setCameraClosing(true);
                FilterMeisheViewModel filterMeisheViewModel = this.mFilterMeisheViewModel;
                if (filterMeisheViewModel != null) {
                    MeisheEffects.clearEffects();
                    MutableLiveData filterLiveData = filterMeisheViewModel.filterLiveData;
                    LinkedList effects;
                    synchronized (MeisheEffects.class) {
                        effects = MeisheEffects.mEffects;
                    }
                    filterLiveData.postValue(effects);
                }
                MeisheEffects.deinit();
                // The snapshot handler is null-checked here, although other branches call it
                // directly.
                if (this.mKpiPreviewSnapshot != null) {
                    this.mKpiPreviewSnapshot.unregisterListeners(context);
                }
            } else if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
                this.mFlags.remove(Flag.DEFE_SURFACE_LOADED);
                if (CameraModeSwitch.isUseCaseAny(context, UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)) {
                    if (Util.KPI) {
                        CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.TOGGLE_MODE_O);
                    }
                    this.mContinuousBlur = false;
                }
                // The preview frame is not copied for the transition while a recording is active.
                if (!this.mVideoRecording) {
                    copyPreviewFrame(event);
                }
                if (CameraModeSwitch.isUseCaseAny(context, UseCase.CAMERA_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)) {
                    this.mFlags.add(Flag.CAMERA_SWITCH_ACTIVE);
                }
                BaseBundle modeBundle = context.getBundle(BundleType.MODE);
                if (CameraModeSwitch.getSwitchCase(context) == SwitchCase.MENU_SWITCH) {
                    // Menu switches use the fixed source mode 1000 instead of the bundle's
                    // SRC_MODE.
                    this.mFromMode = 1000;
                } else {
                    this.mFromMode = modeBundle.getInt("SRC_MODE", SettingsHelper.getCurrentMode());
                }
                this.mToMode = modeBundle.getInt("MODE", -1);
                if (this.mToMode == -1) {
                    // Falls back to the source mode when "MODE" is missing. This getInt has no
                    // default, so it yields 0 if "SRC_MODE" is missing too.
                    this.mToMode = context.getBundle(BundleType.MODE).getInt("SRC_MODE");
                }
                UseCase useCase2 = CameraModeSwitch.getUseCase(context);
                if (useCase2 == UseCase.CAMERA_SWITCH || useCase2 == UseCase.SAME_FACING_SWITCH) {
                    this.mToMode = SettingsHelper.getCurrentMode();
                    if (useCase2 == UseCase.CAMERA_SWITCH) {
                        // For a camera switch, modes 6 and 18 map onto each other. Any other
                        // current mode is used as the target unchanged.
                        if (this.mToMode == 6) {
                            this.mToMode = 18;
                        } else if (this.mToMode == 18) {
                            this.mToMode = 6;
                        }
                    }
                }
                if (this.mCameraPreviewSubDisplayTex != null) {
                    setSubPreviewVisibility(false);
                }
                if (this.mMirrorPreviewTexture != null) {
                    this.mMirrorPreviewTexture.unInitMirrorMode(false);
                }
            } else if (event.isExiting(CameraModeSwitch.MODE_CHANGE_KEY)) {
                UseCase useCase3 = CameraModeSwitch.getUseCase(context);
                if (useCase3 != UseCase.CAMERA_INIT) {
                    if (SettingsHelper.isDualCaptureMode() && SettingsHelper.isDualCaptureAudioLensSwitchEnabled()) {
                        this.mDualCapturePreviewTexture.updatePreviewType(SettingsManager.getDualCapturePreviewType());
                    }
                    int cameraFacing = SettingsHelper.getCameraFacing();
                    if (useCase3 == UseCase.CAMERA_SWITCH) {
                        // For a camera switch the facing is flipped. 1 becomes 0 and any other
                        // value becomes 1.
                        cameraFacing = cameraFacing == 1 ? 0 : 1;
                    }
                    boolean z2 = useCase3 == UseCase.SAME_FACING_SWITCH;
                    boolean z3 = useCase3 == UseCase.CONTROL_PANEL_CHANGE;
                    // The zoom-factor path below runs only for a same-facing switch outside dual
                    // capture mode. Every other use case gets the plain mode-change transition.
                    if (!z2 || SettingsHelper.isDualCaptureMode()) {
                        previewModeChange(this.mFromMode, this.mToMode, cameraFacing, z2, z3, false);
                    } else {
                        Bundle modeBundle2 = context.getBundle(BundleType.MODE);
                        CameraType cameraType = (CameraType) modeBundle2.getParcelable("ORIGIN_CAMERA_TYPE");
                        CameraType cameraType2 = (CameraType) modeBundle2.getParcelable("CAMERA_TYPE");
                        ZoomSegment zoomSegment = (ZoomSegment) modeBundle2.getParcelable("ZOOM_SEGMENT");
                        boolean z4 = modeBundle2.getBoolean("IS_MANUAL_JUMP", false);
                        boolean z5;
                        float f = 1.0f;
                        // Zoom factor for the preview transition between lenses of the same facing
                        if ((SettingsHelper.isBackKnifeSwitchCase() && (!ZoomHelper.isContinuousKnifeSwitch() || z4)) || ZoomHelper.isProModeNumberZoom(cameraType)) {
                            float manualBlendingMaxRealZoomX = ZoomHelper.getManualBlendingMaxRealZoomX();
                            float manualBlendingWideMaxRealZoomX = ZoomHelper.getManualBlendingWideMaxRealZoomX();
                            float f2 = manualBlendingWideMaxRealZoomX;
                            // floatValue is the reciprocal of the current ZOOM setting, so a zoom
                            // of 2.0 gives 0.5. The branches below divide by it or cap it with
                            // Math.min.
                            float floatValue = 1.0f / ((Float) SettingsManager.get(SettingsManager.ZOOM).getValue()).floatValue();
                            if (ZoomHelper.isContinuousKnifeSwitch() && (cameraType == CameraType.BACK_WIDE || cameraType == CameraType.BACK_MAIN)) {
                                floatValue = ZoomHelper.getUIZoomXMappingManual(floatValue, cameraType);
                            }
                            if (cameraType2 == CameraType.BACK_MAIN && cameraType == CameraType.BACK_WIDE) {
                                // When this is a manual jump, f is the manual max divided by the
                                // smaller of floatValue and that max, so f is at least 1. For
                                // example, a max of 2.0 and a floatValue of 0.5 give 4.0. Without
                                // a manual jump, f is the fixed 1.1. The W_2X segment doubles
                                // either value, so 4.0 becomes 8.0.
                                float min = Math.min(floatValue, manualBlendingMaxRealZoomX);
                                f = z4 ? manualBlendingMaxRealZoomX / min : 1.1f;
                                if (zoomSegment == ZoomSegment.W_2X) {
                                    f *= 2.0f;
                                }
                            } else if (cameraType2 == CameraType.BACK_MACRO && cameraType == CameraType.BACK_WIDE) {
                                f = ZoomHelper.getMacroToUwZoomX() / floatValue;
                            } else if (cameraType2 == CameraType.BACK_TELE && cameraType == CameraType.BACK_MAIN) {
                                float min2 = Math.min(floatValue, f2);
                                f = z4 ? f2 / min2 : 1.1f;
                            } else if (cameraType2 == CameraType.BACK_TELE && cameraType == CameraType.BACK_WIDE) {
                                // Worked example: a manual max of 2.0, a wide max of 3.0 and a
                                // floatValue of 0.5 give (2.0 / 0.5) * 3.0 = 12.0. The divisor is
                                // capped at the wide max, not the manual max.
                                f = (manualBlendingMaxRealZoomX / Math.min(floatValue, f2)) * f2;
                            }
                            // z5 marks that f is a real zoom transition factor. The fallback
                            // branch passes 1.0 with z5 false.
                            z5 = true;
                        } else if (cameraType2 == CameraType.FRONT_MAIN && cameraType == CameraType.FRONT_WIDE) {
                            // The front wide to front main switch uses the fixed factor 1.45.
                            f = 1.45f;
                            z5 = true;
                        } else {
                            f = 1.0f;
                            z5 = false;
                        }
                        previewModeChange(f, this.mFromMode, this.mToMode, cameraFacing, z5);
                    }
                    ((SurfaceTextureRenderer) this.mRenderer).requestRenderContinuously(this);
                    // Clears CAMERA_SWITCH_ACTIVE, which entering MODE_CHANGE set for camera
                    // switches.
                    this.mFlags.remove(Flag.CAMERA_SWITCH_ACTIVE);
                }
            } else if (event.isExiting(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)) {
                // The batch redraw needs both a known view size and initialized textures.
                if (this.mViewSize != null && isTexInitialized()) {
                    applyPreviewChange(new BatchDraw(this.mViewSize, getPreviewSize()));
                }
            } else if (event.isEntering(Zoom.ZOOM_JUMP_KEY)) {
                // The sub preview is disabled before it is hidden, and only if it exists and is
                // visible.
                if (this.mCameraPreviewSubDisplayTex != null && this.mCameraPreviewSubDisplayTex.isVisible()) {
                    this.mCameraPreviewSubDisplayTex.setEnabled(false);
                    setSubPreviewVisibility(false);
                }
            } else if (event.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY)) {
                this.mVideoRecording = false;
                if (this.mVideoPortraitPreviewTexture != null) {
                    this.mVideoPortraitPreviewTexture.resetResult();
                }
            } else if (event.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)) {
                if (((Trigger.TriggerType) context.getBundle(BundleType.VIDEO).getSerializable("CAPTURE_TRIGGER")) == Trigger.TriggerType.VOICE_ASSISTANT) {
                    ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreview$$ExternalSyntheticLambda0(this, 1));
                }
                // Clears VIDEO_STOP, which entering VIDEO_CONFIGURE_BEFORE_STOP set, when a new
                // recording starts waiting for memory.
                this.mFlags.remove(Flag.VIDEO_STOP);
                // Gesture recording is flagged only in gesture-enabled modes outside the codec
                // video family.
                if (SettingsHelper.isGestureVideoAllowedModes() && !SettingsHelper.isCodecVideoFamilyMode()) {
                    this.mCliGestureRecording = true;
                }
            } else if (event.isExiting(GalleryStates.GALLERY_OPEN_KEY)) {
                if (context.getBundle(BundleType.GALLERY).getBoolean("OPEN_GALLERY_CANCEL")) {
                    ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new CameraPreview$$ExternalSyntheticLambda0(this, 2));
                }
            } else if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
                BaseBundle bundle2 = context.getBundle(BundleType.GALLERY);
                // A missing gallery bundle or key means no custom hide animation.
                if (bundle2 != null && bundle2.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                    animateHidePreview();
                }
            }
        }
    }
}
