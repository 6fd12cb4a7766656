package com.motorola.camera.ui.widgets.gl;

import android.graphics.PointF;
import android.os.Bundle;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.textures.BlurPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.CameraPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.DualCapturePreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.LineTexture;
import com.motorola.camera.ui.widgets.gl.textures.RectangleTexture;
import com.motorola.camera.ui.widgets.gl.textures.VideoPortraitPreviewTexture;
import com.motorola.camera.utility.Flags;
import java.util.ArrayList;

/**
 * GL component that owns the camera preview textures (single, sub-display, background, dual
 * capture, video portrait and mode-switch blur) and fans state changes out to each one.
 */
public final class CameraPreview extends iGlComponent implements Notifier.Listener, ZoomStateMachine.ZoomListener {
    public boolean mEnableUiEvent;
    public BlurPreviewTexture mModeSwitchBlurTex;
    public CameraPreviewTexture mCameraPreviewDisplayTex;
    public CameraPreviewTexture mCameraPreviewSubDisplayTex;
    public RectangleTexture mSubDisplayInnerFrameTexture;
    public RectangleTexture mSubDisplayFullFrameTexture;
    public final ArrayList<LineTexture> mSubDisplayLines = new ArrayList<LineTexture>();
    public DualCapturePreviewTexture mDualCapturePreviewTexture;
    public CameraPreviewTexture mCameraPreviewBackgroundTex;
    public VideoPortraitPreviewTexture mVideoPortraitPreviewTexture;
    public PointF mBlurTexSize;
    public float mModeSwitchTargetRatio;
    public final Flags mFlags = new Flags(Flag.class, true);

    /**
     * Lines the mode-switch blur texture up with whichever preview is on screen, the dual capture
     * texture taking precedence.
     */
    public final void resetBlurTex() {
        Vector3F offset = isDualCaptureTextureEnabled() ?
                mDualCapturePreviewTexture.getPostTranslation() : mCameraPreviewDisplayTex.getPostTranslation();
        mModeSwitchBlurTex.setTranslation$enumunboxing$(4, offset);
        Vector3F scale = isDualCaptureTextureEnabled() ?
                mDualCapturePreviewTexture.getScale$enumunboxing$(4) : mCameraPreviewDisplayTex.getScale$enumunboxing$(4);
        if (Util.isDeviceOnLandscapeOnDesktopMode() || (((SurfaceTextureRenderer)mRenderer).isCliDisplay() &&
                AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PORTRAIT_LANDSCAPE_CLI))){
            // need swap x,y
            scale.set(scale.y, scale.x, scale.z);
        }
        PreviewSize previewSize = getPreviewSize();
        // A zero-height preview leaves the target ratio and blur scale untouched; only the
        // translation above has been applied by then.
        if (previewSize.height == 0) {
            return;
        }

        mModeSwitchTargetRatio = previewSize.getTrueAspectRatio();
        mModeSwitchBlurTex.setScale$enumunboxing$(3, scale);
        // Clearing the blur rect and the reused preview before onPreviewChanged makes the blur
        // texture lay itself out from the new scale alone.
        mModeSwitchBlurTex.setBlurRect(null);
        mModeSwitchBlurTex.mReusePreview = false;
        mModeSwitchBlurTex.mPreviewTexture = null;
        mModeSwitchBlurTex.onPreviewChanged();
        // Read only after onPreviewChanged so the cached size matches the new layout.
        mBlurTexSize = mModeSwitchBlurTex.getLayoutSize();
    }

    /**
     * Each field is copied to a local so the null check and the write see the same texture, and
     * each write is made under that texture's own lock.
     */
    public final synchronized void setActive(boolean isActive) {
        CameraPreviewTexture displayTex = mCameraPreviewDisplayTex;
        if (displayTex != null) {
            synchronized (displayTex) {
                displayTex.mIsActive = isActive;
            }
        }
        CameraPreviewTexture subDisplayTex = mCameraPreviewSubDisplayTex;
        if (subDisplayTex != null) {
            synchronized (subDisplayTex) {
                subDisplayTex.mIsActive = isActive;
            }
        }
        CameraPreviewTexture backgroundTex = mCameraPreviewBackgroundTex;
        if (backgroundTex != null) {
            synchronized (backgroundTex) {
                backgroundTex.mIsActive = isActive;
            }
        }
        DualCapturePreviewTexture dualCaptureTex = mDualCapturePreviewTexture;
        if (dualCaptureTex != null) {
            // When a dual capture texture exists, its master and slave textures must be non-null,
            // since they are locked without a check.
            CameraPreviewTexture masterTex = dualCaptureTex.mMasterCameraPreviewTexture;
            synchronized (masterTex) {
                masterTex.mIsActive = isActive;
            }
            CameraPreviewTexture slaveTex = dualCaptureTex.mSlaveCameraPreviewTexture;
            synchronized (slaveTex) {
                slaveTex.mIsActive = isActive;
            }
        }
    }

    /**
     * Both readiness flags are cleared whether closing is true or false, so they must be raised
     * again before the preview counts as ready.
     */
    public final synchronized void setCameraClosing(boolean closing) {
        mFlags.remove(Flag.SET_REPEATING_COMPLETE);
        mFlags.remove(Flag.SURFACE_READY);
        CameraPreviewTexture displayTex = mCameraPreviewDisplayTex;
        if (displayTex != null) {
            synchronized (displayTex) {
                displayTex.mClosing = closing;
            }
        }
        CameraPreviewTexture subDisplayTex = mCameraPreviewSubDisplayTex;
        if (subDisplayTex != null) {
            synchronized (subDisplayTex) {
                subDisplayTex.mClosing = closing;
            }
        }
        CameraPreviewTexture backgroundTex = mCameraPreviewBackgroundTex;
        if (backgroundTex != null) {
            synchronized (backgroundTex) {
                backgroundTex.mClosing = closing;
            }
        }
        DualCapturePreviewTexture dualCaptureTex = mDualCapturePreviewTexture;
        if (dualCaptureTex != null) {
            CameraPreviewTexture masterTex = dualCaptureTex.mMasterCameraPreviewTexture;
            synchronized (masterTex) {
                masterTex.mClosing = closing;
            }
            CameraPreviewTexture slaveTex = dualCaptureTex.mSlaveCameraPreviewTexture;
            synchronized (slaveTex) {
                slaveTex.mClosing = closing;
            }
        }
    }

    public final synchronized void setSubPreviewVisibility(boolean visible) {
        // The frame textures and lines are assumed to exist whenever the sub-display texture does.
        if (mCameraPreviewSubDisplayTex != null) {
            mCameraPreviewSubDisplayTex.setVisibility(visible);
            mSubDisplayInnerFrameTexture.setVisibility(visible);
            mSubDisplayFullFrameTexture.setVisibility(visible);
            for (LineTexture lineTex : mSubDisplayLines) {
                lineTex.setVisibility(visible);
            }
        }
    }

    /**
     * Dual capture mode is checked before the video portrait slider setting; in dual capture mode
     * the dual capture texture must be non-null.
     */
    public final boolean shouldHandleUIEvent() {
        boolean eventHandled = false;
        if (mEnableUiEvent) {
            if (SettingsHelper.isDualCaptureMode()) {
                eventHandled = mDualCapturePreviewTexture.mVisible && mDualCapturePreviewTexture.mHandleUIEvent
                        && SettingsManager.isDualCapturePIPLayout();
            } else if ((Boolean) SettingsManager.get(SettingsManager.VOIDE_PORTRAIT_SHOW_SLIDER).mValue) {
                // A missing video portrait texture yields false rather than throwing.
                eventHandled = (mVideoPortraitPreviewTexture != null)
                        && (mVideoPortraitPreviewTexture.mEnabled || mVideoPortraitPreviewTexture.mHandleUIEvent);
            } else {
                CameraPreviewTexture displayTex = mCameraPreviewDisplayTex;
                // the viewfinder never takes UI events itself
                synchronized (displayTex) {
                    displayTex.mViewfinderTexture.getClass();
                }
                eventHandled = false;
            }
        }
        return eventHandled;
    }

    public final boolean shouldProcessUIEvent(float x, float y) {
        boolean ret = false;
        if (SettingsHelper.isDualCaptureMode()) {
            ret = mDualCapturePreviewTexture.shouldProcessUiEventStream(x, y);
        } else if ((Boolean) SettingsManager.get(SettingsManager.VOIDE_PORTRAIT_SHOW_SLIDER).mValue) {
            // A touch while the slider handles events selects it, and clearing the setting sends
            // later events to the other branches.
            if (mVideoPortraitPreviewTexture.mHandleUIEvent) {
                Bundle msg = new Bundle();
                msg.putBoolean("IS_SELECTED", true);
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_VIDEO_PORTRAIT_SLIDER, msg);
                SettingsManager.set(SettingsManager.VOIDE_PORTRAIT_SHOW_SLIDER, Boolean.FALSE);
                return true;
            } else if (mVideoPortraitPreviewTexture.mEnabled) {
                CameraPreviewTexture processingTex = mVideoPortraitPreviewTexture.mCameraPreviewProcessingTexture;
                // the viewfinder never processes UI events itself
                synchronized (processingTex) {
                    processingTex.mViewfinderTexture.getClass();
                }
            }
        } else {
            CameraPreviewTexture displayTex = mCameraPreviewDisplayTex;
            // the viewfinder never processes UI events itself
            synchronized (displayTex) {
                displayTex.mViewfinderTexture.getClass();
            }
        }
        // Apart from the slider tap above, only dual capture mode can return true.
        return ret;
    }

}
