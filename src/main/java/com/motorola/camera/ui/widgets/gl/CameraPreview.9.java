package com.motorola.camera.ui.widgets.gl;

import android.os.Bundle;
import com.google.android.gms.internal.mlkit_vision_barcode.zzqk;
import com.motorola.camera.CameraKpiPreviewSnapshotHandler;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheViewModel;
import com.motorola.camera.ui.widgets.gl.textures.BlurPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.CameraPreviewProcessingTexture;
import com.motorola.camera.ui.widgets.gl.textures.CameraPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.DualCapturePreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.DualCaptureTexture;
import com.motorola.camera.ui.widgets.gl.textures.FrameTexture;
import com.motorola.camera.ui.widgets.gl.textures.LineTexture;
import com.motorola.camera.ui.widgets.gl.textures.MirrorPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.OffScreenTexture;
import com.motorola.camera.ui.widgets.gl.textures.PreviewStencilTexture;
import com.motorola.camera.ui.widgets.gl.textures.RectangleTexture;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.widgets.gl.textures.VideoPortraitPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.YuvTexture;
import com.motorola.camera.utility.Flags;
import com.motorola.camera.utility.ZoomHelper;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * GL component that owns the camera preview textures. It listens for notifier events and zoom
 * changes.
 */
public final class CameraPreview extends iGlComponent implements Notifier.Listener, ZoomStateMachine.ZoomListener {
    public final AnimationTracker mAnimationTracker = new AnimationTracker();
    public CameraPreviewTexture mCameraPreviewBackgroundTex;
    public CameraPreviewTexture mCameraPreviewDisplayTex;
    public CameraPreviewProcessingTexture mCameraPreviewStarTrailTex;
    public CameraPreviewTexture mCameraPreviewSubDisplayTex;
    public boolean mContinuousBlur;
    // Tracks whether the control panel is shown, driven by CONTROL_PANEL_TRIGGERED notifications
    public final Notifier.Listener mControlPanelVisibilityListener = zzqk.createControlVisibilityByNotifier(
            () -> mIsControlPanelOpened = true, () -> mIsControlPanelOpened = false, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
    public final float mDensity;
    public DualCapturePreviewTexture mDualCapturePreviewTexture;
    public FilterMeisheViewModel mFilterMeisheViewModel;
    public TextTexture mFrameIdTexture;
    public FrameTexture mFrameTexture;
    public final Flags mFlags = new Flags(Flag.class, true);
    public CameraKpiPreviewSnapshotHandler mKpiPreviewSnapshot;
    public MirrorPreviewTexture mMirrorPreviewTexture;
    public BlurPreviewTexture mModeSwitchBlurTex;
    public int mPipZoomRatio = 0;
    public PreviewStencilTexture mPreviewStencilTexture;
    public VideoPortraitPreviewTexture mVideoPortraitPreviewTexture;
    public OffScreenTexture mVstabIhcSnapshotTexture;
    public final ArrayList mPreviewDiffList = new ArrayList<>();
    public final ArrayList mPreviewChangeList = new ArrayList<>();
    public PreviewSize mStartPreviewSize;
    public final ArrayList<LineTexture> mSubDisplayLines = new ArrayList<>();
    public RectangleTexture mSubDisplayFullFrameTexture;
    public RectangleTexture mSubDisplayInnerFrameTexture;
    public Runnable mSubPreviewFirstFrameCallback;
    public boolean mIsControlPanelOpened = false;

    /**
     * Snapshot of the current preview size. It uses the same lock as unloadTextures.
     */
    public final synchronized void storePreviewSize() {
        this.mStartPreviewSize = getPreviewSize();
    }

    @Override
    public final synchronized void unloadTextures() {
        if (isTexInitialized()) {
            registerListener(false);
            this.mIsControlPanelOpened = false;
            zzqk.registerControlPanelListener(false, this.mControlPanelVisibilityListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
            CameraKpiPreviewSnapshotHandler cameraKpiPreviewSnapshotHandler = this.mKpiPreviewSnapshot;
            // Marks the KPI handler disposed, stops its shutter listener and drops both held frame
            // references.
            cameraKpiPreviewSnapshotHandler.isDisposed = true;
            Notifier.removeListener(Notifier.TYPE.SHUTTER_CLICKED, cameraKpiPreviewSnapshotHandler.shutterClickListener);
            cameraKpiPreviewSnapshotHandler.cameraFrames[0] = null;
            cameraKpiPreviewSnapshotHandler.cameraFrames[1] = null;
            this.mCameraPreviewDisplayTex.unloadTexture();
            CameraPreviewProcessingTexture cameraPreviewProcessingTexture = this.mCameraPreviewStarTrailTex;
            if (cameraPreviewProcessingTexture != null) {
                cameraPreviewProcessingTexture.unloadTexture();
                // Only the star-trail texture is dropped after unloading, so it must be created
                // again before its next use. The other optional textures keep their references.
                this.mCameraPreviewStarTrailTex = null;
            }
            CameraPreviewProcessingTexture previewTexture = this.mCameraPreviewSubDisplayTex;
            if (previewTexture != null) {
                previewTexture.unloadTexture();
                // getClass() here acts only as a null check. It throws NullPointerException if a
                // sub-display frame texture or any line entry is null, so these must exist
                // whenever the sub-display texture does.
                this.mSubDisplayInnerFrameTexture.getClass();
                this.mSubDisplayFullFrameTexture.getClass();
                Iterator<LineTexture> it = this.mSubDisplayLines.iterator();
                while (it.hasNext()) {
                    it.next().getClass();
                }
                // Emptied so the next layout starts with no stale lines.
                this.mSubDisplayLines.clear();
            }
            this.mCameraPreviewBackgroundTex.unloadTexture();
            DualCapturePreviewTexture dualCapturePreviewTexture = this.mDualCapturePreviewTexture;
            if (dualCapturePreviewTexture != null) {
                dualCapturePreviewTexture.unloadTexture();
            }
            VideoPortraitPreviewTexture videoPortraitPreviewTexture = this.mVideoPortraitPreviewTexture;
            if (videoPortraitPreviewTexture != null) {
                videoPortraitPreviewTexture.unloadTexture();
            }
            MirrorPreviewTexture mirrorPreviewTexture = this.mMirrorPreviewTexture;
            if (mirrorPreviewTexture != null) {
                mirrorPreviewTexture.unloadTexture();
            }
            OffScreenTexture offScreenTexture = this.mVstabIhcSnapshotTexture;
            if (offScreenTexture != null) {
                offScreenTexture.unloadTexture();
            }
            this.mFrameTexture.getClass();
            this.mModeSwitchBlurTex.unloadTexture();
            this.mPreviewStencilTexture.unloadTexture();
            this.mAnimationTracker.clearAnimations();
            // Resets flags, blur, animation and diff state so a later load starts from a clean
            // state.
            this.mFlags.clear();
            this.mContinuousBlur = false;
            this.mModeSwitchBlurTex.setVisibility(false);
            this.mPreviewDiffList.clear();
            this.mPreviewChangeList.clear();
            this.mFilterMeisheViewModel = null;
            // The frame-id texture is touched only when frame logging is enabled.
            if (FeaturesUtil.ENABLE_FRAME_LOG) {
                this.mFrameIdTexture.unloadTexture();
            }
        }
    }

    /**
     * Does nothing outside super zoom mode or when no sub-display texture exists. f decides
     * through ZoomHelper whether the super-zoom surface shows.
     */
    public final void updateCameraPreviewSubDisplayTex(float f) {
        if (!SettingsHelper.isSuperZoomMode()) {
            return;
        }
        if (this.mCameraPreviewSubDisplayTex == null) {
            return;
        }
        if (ZoomHelper.shouldEnableSuperZoomSurface(f)) {
            // Enabling and arming the first-frame callback happen only on the hidden-to-shown
            // transition. Repeated zoom updates therefore don't re-register the callback.
            if (!this.mCameraPreviewSubDisplayTex.isVisible()) {
                this.mCameraPreviewSubDisplayTex.setEnabled(true);
                this.mCameraPreviewSubDisplayTex.setFirstFrameCallback(this.mSubPreviewFirstFrameCallback);
            }
            PreviewSize previewSize = getPreviewSize();
            // Worked example: mDensity 2.0, f 2.0 and mPipZoomRatio 1 give 2.0 * 90 * 2.0 * 1 =
            // 360. With an aspect ratio of 4/3 the height is 480. While mPipZoomRatio keeps its
            // initial 0, both sizes are 0.
            int i = (int) (this.mDensity * 90.0f * f * this.mPipZoomRatio);
            // The height is the width times the preview aspect ratio, truncated to int.
            int aspectRatio = (int) (previewSize.getAspectRatio() * i);
            this.mSubDisplayInnerFrameTexture.setSize((float) i, aspectRatio);
            layoutSubDisplayLines(i, aspectRatio);
        } else if (this.mCameraPreviewSubDisplayTex.isVisible() || this.mCameraPreviewSubDisplayTex.isEnabled()) {
            this.mCameraPreviewSubDisplayTex.setEnabled(false);
            this.mCameraPreviewSubDisplayTex.setFirstFrameCallback(null);
            setSubPreviewVisibility(false);
        }
    }

    /**
     * In dual capture mode, clears the PIP position unless the mode bundle allows switching
     * cameras in the PIP layout.
     */
    public final void updateDualCapturePosition(FsmContext fsmContext) {
        if (this.mDualCapturePreviewTexture != null) {
            if (SettingsHelper.isDualCaptureMode()) {
                Bundle bundle = fsmContext.getBundle(FsmContext.BundleType.MODE);
                DualCaptureTexture dualCapturePreviewTexture = this.mDualCapturePreviewTexture;
                if (!SettingsManager.switchCameraInPIPLayout(bundle)) {
                    dualCapturePreviewTexture.mPIPPosition = null;
                }
            }
        }
    }

    /**
     * In dual capture mode, mDualCapturePreviewTexture must be non-null. Master and slave always
     * get the same vertex set, SS or PIP.
     */
    public final void updateViewfinder() {
        boolean z;
        if (SettingsHelper.isDualCaptureMode()) {
            DualCapturePreviewTexture dualCapturePreviewTexture = this.mDualCapturePreviewTexture;
            dualCapturePreviewTexture.mMasterCameraPreviewTexture.setViewfinder();
            dualCapturePreviewTexture.mSlaveCameraPreviewTexture.setViewfinder();
            DualCapturePreviewTexture dualCapturePreviewTexture2 = this.mDualCapturePreviewTexture;
            if (!SettingsManager.isDualCaptureSSLayout()) {
                z = false;
            } else {
                z = true;
            }
            CameraPreviewTexture cameraPreviewTexture = dualCapturePreviewTexture2.mSlaveCameraPreviewTexture;
            CameraPreviewTexture cameraPreviewTexture2 = dualCapturePreviewTexture2.mMasterCameraPreviewTexture;
            if (z) {
                float[] fArr = DualCapturePreviewTexture.VERTICES_DATA_SS;
                cameraPreviewTexture2.setVerticesData(fArr);
                cameraPreviewTexture.setVerticesData(fArr);
            } else {
                float[] fArr2 = DualCapturePreviewTexture.VERTICES_DATA_PIP;
                cameraPreviewTexture2.setVerticesData(fArr2);
                cameraPreviewTexture.setVerticesData(fArr2);
            }
            DualCapturePreviewTexture dualCapturePreviewTexture3 = this.mDualCapturePreviewTexture;
            CameraPreviewTexture masterTexture = dualCapturePreviewTexture3.mMasterCameraPreviewTexture;
            // Null check on each viewfinder texture, taken under its owning texture's lock.
            synchronized (masterTexture) {
                masterTexture.mViewfinderTexture.getClass();
            }
            CameraPreviewTexture slaveTexture = dualCapturePreviewTexture3.mSlaveCameraPreviewTexture;
            synchronized (slaveTexture) {
                slaveTexture.mViewfinderTexture.getClass();
            }
            // Dual capture skips the single-display path below.
            return;
        }
        this.mCameraPreviewDisplayTex.setViewfinder();
        YuvTexture yuvTexture = this.mCameraPreviewDisplayTex.mYuvTex;
        // Clears the cached vertices and sets mUpdateVbo under the YUV texture's lock, so both
        // fields change together for any thread that holds that lock.
        synchronized (yuvTexture) {
            yuvTexture.mVerticesData = null;
            yuvTexture.mUpdateVbo = true;
        }
        CameraPreviewTexture cameraPreviewTexture3 = this.mCameraPreviewDisplayTex;
        synchronized (cameraPreviewTexture3) {
            cameraPreviewTexture3.mViewfinderTexture.getClass();
        }
        // The sub-display texture exists only in some modes, so it is refreshed only when present.
        CameraPreviewTexture previewTexture = this.mCameraPreviewSubDisplayTex;
        if (previewTexture != null) {
            previewTexture.setViewfinder();
            YuvTexture yuvTexture2 = this.mCameraPreviewSubDisplayTex.mYuvTex;
            synchronized (yuvTexture2) {
                yuvTexture2.mVerticesData = null;
                yuvTexture2.mUpdateVbo = true;
            }
            CameraPreviewTexture previewTexture2 = this.mCameraPreviewSubDisplayTex;
            synchronized (previewTexture2) {
                previewTexture2.mViewfinderTexture.getClass();
            }
        }
    }
}
