package com.motorola.camera.ui.widgets.gl;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import androidx.compose.animation.core.AnimationEndReason$EnumUnboxingLocalUtility;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier$Listener;
import com.motorola.camera.Notifier$TYPE;
import com.motorola.camera.PreviewDiff;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.editor.ui.ScaleImageView$1;
import com.motorola.camera.fsm.camera.Constants$SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$SubStateMachineType;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$DragDirection;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine$ZoomListener;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.PreviewChange;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutValue;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.BlurPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.DualCapturePreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.PreviewStencilTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera.utility.Flags;
import java.util.ArrayList;

public final class CameraPreview extends iGlComponent implements Notifier$Listener, ZoomStateMachine$ZoomListener {
    public boolean mSkipGestureDetector;
    public boolean mVideoRecording;
    // Converts touch coordinates from display density to the GL surface density.
    public final float mUiEventScale = (DisplayMetricsHelper.getDisplayMetrics(CameraApp.sInstance).density / ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity());
    public final GestureDetector mGestureDetector = new GestureDetector(CameraApp.sInstance, new ScaleImageView$1(this));
    public final ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(CameraApp.sInstance, new CameraPreview$MyScaleGestureListener(this));
    public boolean mProcessUiEvent;
    public PreviewStencilTexture mPreviewStencilTexture;
    public CameraPreview$1 mCameraPreviewDisplayTex;
    public DualCapturePreviewTexture mDualCapturePreviewTexture;
    public BlurPreviewTexture mModeSwitchBlurTex;
    public final AnimationTracker mAnimationTracker = new AnimationTracker();
    public final Flags mFlags = new Flags(CameraPreview$Flag.class, true);
    public int mOrientation;
    public float mModeSwitchTargetRatio;
    public final ArrayList mPreviewDiffList = new ArrayList();
    public final ArrayList mPreviewChangeList = new ArrayList();
    public int mFromMode = -1;
    public int mToMode = -1;
    public PointF mBlurTexSize;
    public boolean mIsControlPanelOpened = false;
    public boolean mContinuousBlur;

    @Override
    public final synchronized boolean onUiEvent(MotionEvent event) {
        if (!shouldHandleUIEvent()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.mProcessUiEvent = shouldProcessUIEvent(event.getX(), event.getY());
            this.mSkipGestureDetector = false;
        }
        if (!this.mProcessUiEvent) {
            return false;
        }
        // The detectors receive a copy rescaled to surface density, so the caller's event is left
        // unchanged.
        MotionEvent scaledEvent = MotionEvent.obtain(event);
        Matrix matrix = new Matrix();
        matrix.setScale(this.mUiEventScale, this.mUiEventScale);
        scaledEvent.transform(matrix);
        // Multi-touch gestures are left to the scale detector only.
        if (event.getPointerCount() > 1) {
            // Once a second pointer appears, the tap/scroll detector stays off for the rest of the
            // gesture, until the next DOWN. This keeps a pinch from also being read as a scroll or
            // tap.
            this.mSkipGestureDetector = true;
        }
        if (!this.mSkipGestureDetector) {
            this.mGestureDetector.onTouchEvent(scaledEvent);
        }
        this.mScaleGestureDetector.onTouchEvent(scaledEvent);
        // ACTION_UP closes the gesture; in dual-capture mode any scroll on that texture is also
        // ended.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            this.mProcessUiEvent = false;
            if (SettingsHelper.isDualCaptureMode()) {
                this.mDualCapturePreviewTexture.onScrollEnd(true, false);
            }
        }
        return true;
    }

    @Override
    public final void onZoomStateChange(float zoom, CameraType cameraType) {
        updateCameraPreviewSubDisplayTex(zoom);
    }

    /**
     * Drains every pending PreviewChange into a PreviewDiff in arrival order, then starts at most
     * one queued diff per call. Diffs wait while an animation tracked under key 1 or 6 is still
     * running, so a burst of changes plays back one after another rather than overlapping.
     */
    public final void previewUpdate(Texture previewTexture) {
        boolean directly = true;
        ArrayList previewChange = this.mPreviewChangeList;
        ArrayList previewDiff = this.mPreviewDiffList;
        iRenderer renderer;
        if (!previewChange.isEmpty()) {
            while (!previewChange.isEmpty()) {
                PreviewDiff pd;
                PreviewChange pc = (PreviewChange) previewChange.get(0);
                if (pc.mIdle) {
                    boolean autoClear = pc.mAutoClear;
                    if (!previewDiff.isEmpty()) {
                        pd = (PreviewDiff) previewDiff.get(previewDiff.size() - 1);
                    } else {
                        pd = null;
                    }
                    // Consecutive idle requests collapse into one: an idle diff is only queued
                    // when the newest queued diff is not already idle.
                    if (pd == null || pd.action != 3) {
                        PreviewDiff idle = new PreviewDiff();
                        idle.action = 3;
                        idle.mAutoClear = autoClear;
                        previewDiff.add(idle);
                    }
                    renderer = this.mRenderer;
                    ((SurfaceTextureRenderer) renderer).mRenderRequest = directly;
                } else if (pc.mZoom) {
                    float zoom = pc.mTargetZoom;
                    boolean autoClear = pc.mAutoClear;
                    PreviewDiff diff = new PreviewDiff();
                    diff.action = 4;
                    diff.mAutoClear = autoClear;
                    diff.mZoomScale = zoom;
                    previewDiff.add(diff);
                    renderer = this.mRenderer;
                    ((SurfaceTextureRenderer) renderer).mRenderRequest = directly;
                } else {
                    int fromMode = pc.mFromMode;
                    int toMode = pc.mToMode;
                    int facing = pc.mFacing;
                    boolean sameRatio = pc.mSameRatio;
                    boolean installedFlexModuleView = pc.mControlPanelSwitch;
                    boolean autoClear = pc.mAutoClear;
                    renderer = this.mRenderer;
                    float modering;
                    // With the same ratio the target is the current preview aspect ratio;
                    // otherwise it is computed for the target mode, facing and layout.
                    if (sameRatio) {
                        modering = getPreviewSize().getTrueAspectRatio();
                    } else {
                        LayoutValue layout = ((LayoutManager) ((SurfaceTextureRenderer) renderer).getLayoutManager()).mLayout;
                        modering = ModeSettingsHelper.getPreviewRatio(toMode, facing, 1.0f / (layout.width / layout.height), installedFlexModuleView, ((SurfaceTextureRenderer) renderer).isCliDisplay());
                    }
                    previewDiff.size();
                    ILayoutManager layoutManager = ((SurfaceTextureRenderer) renderer).getLayoutManager();
                    // The previous switch's target ratio becomes this switch's starting ratio,
                    // which is why mModeSwitchTargetRatio is only overwritten after both rects are
                    // built.
                    float oldPreviewRatio = this.mModeSwitchTargetRatio;
                    PreviewDiff diff2 = new PreviewDiff();
                    // In desktop mode the diff always animates (action 2), even when the begin and
                    // end rects match.
                    if (CameraApp.sInstance.mDesktopMode) {
                        diff2.action = 2;
                        Vector3F scale = this.mCameraPreviewDisplayTex.getScale(4);
                        // In landscape desktop mode the x and y scales are swapped before building
                        // the rect.
                        if (Util.isDeviceOnLandscapeOnDesktopMode()) {
                            scale.set(scale.y, scale.x, 1.0f);
                        }
                        diff2.mBeginRect = new RectF(-scale.x, -scale.y, scale.x, scale.y);
                        // The fit preview is the view width by width / ratio. For example, a view
                        // 1080 wide with ratio 0.75 gives a 1080x1440 preview.
                        Vector3F endScale = (Vector3F) layoutManager.getPreviewFitTransform(this.mViewSize, new PreviewSize(this.mViewSize.width, (int) (((float) this.mViewSize.width) / modering))).format;
                        if (Util.isDeviceOnLandscapeOnDesktopMode()) {
                            endScale.set(endScale.y, endScale.x, 1.0f);
                        }
                        diff2.mEndRect = new RectF(-endScale.x, -endScale.y, endScale.x, endScale.y);
                    } else {
                        diff2.mBeginRect = ModeSettingsHelper.getScissorRect(oldPreviewRatio, fromMode, this.mViewSize, layoutManager);
                        diff2.mEndRect = ModeSettingsHelper.getScissorRect(modering, toMode, this.mViewSize, layoutManager);
                        // Equal scissor rects need no resize, so action 1 is used; otherwise
                        // action 2.
                        if (diff2.mBeginRect.equals(diff2.mEndRect)) {
                            diff2.action = 1;
                        } else {
                            diff2.action = 2;
                        }
                    }
                    this.mModeSwitchTargetRatio = modering;
                    diff2.mAutoClear = autoClear;
                    previewDiff.add(diff2);
                    ((SurfaceTextureRenderer) renderer).mRenderRequest = directly;
                }
                previewChange.remove(0);
            }
        }
        // An idle diff that arrives while the key-3 fade is still running is dropped instead of
        // restarting the fade.
        if (!previewDiff.isEmpty() && ((PreviewDiff) previewDiff.get(0)).action == 3 && this.mAnimationTracker.hasAnimation(3)) {
            previewDiff.remove(0);
            return;
        }
        if (this.mAnimationTracker.hasAnimation(1)) {
            return;
        }
        if (this.mAnimationTracker.hasAnimation(6)) {
            return;
        }
        // Only the head of the queue is taken; later diffs stay for the next call.
        PreviewDiff diff = null;
        if (!previewDiff.isEmpty()) {
            diff = (PreviewDiff) previewDiff.remove(0);
        }
        if (diff != null) {
            GeneralAnimation animation;
            Vector3F scale;
            GeneralAnimation animation2;
            switch (AnimationEndReason$EnumUnboxingLocalUtility.ordinal(diff.action)) {
                // Shows the mode-switch blur at full opacity and cancels any running fade. The
                // live preview is hidden unless the blur is continuous. An auto-clearing diff ends
                // continuous blur and hides the blur again, even while recording.
                case 0:
                    this.mAnimationTracker.cancelAnimation(3);
                    if (!this.mVideoRecording) {
                        this.mModeSwitchBlurTex.setAlpha(1.0f);
                        this.mModeSwitchBlurTex.setVisibility(true);
                        if (!this.mContinuousBlur) {
                            previewTexture.setAlpha(0.0f);
                            previewTexture.setVisibility(false);
                        }
                    }
                    if (this.mContinuousBlur && diff.mAutoClear) {
                        this.mContinuousBlur = false;
                        this.mModeSwitchBlurTex.setAlpha(0.0f);
                        this.mModeSwitchBlurTex.setVisibility(false);
                    }
                    break;
                // Resizes the preview stencil from the begin rect to the end rect over 100 ms. The
                // change is tracked under key 6, which holds back later diffs until it ends. Rects
                // are rounded to whole pixels first, and the size and centre-Y deltas are passed
                // to the animation.
                case 1:
                    if (!this.mVideoRecording) {
                        this.mAnimationTracker.cancelAnimation(3);
                        Rect beginRect = new Rect();
                        Rect endRect = new Rect();
                        Rect rect = beginRect;
                        diff.mBeginRect.round(rect);
                        diff.mEndRect.round(endRect);
                        CameraPreview$$ExternalSyntheticLambda3 listener = new CameraPreview$$ExternalSyntheticLambda3(this, diff, 0);
                        float scaleX = ((float) endRect.width()) - ((float) beginRect.width());
                        float scaleY = ((float) endRect.height()) - ((float) beginRect.height());
                        Vector3F endTranslation = this.mPreviewStencilTexture.getTranslation(4);
                        float translateY = ((float) endRect.centerY()) - ((float) beginRect.centerY());
                        // The blur texture size is created lazily on first use.
                        if (this.mBlurTexSize == null) {
                            resetBlurTex();
                        }
                        // The blur texture grows when the target rect no longer fits in it.
                        boolean resizeBlurTex = ((float) endRect.height()) > this.mBlurTexSize.y || ((float) endRect.width()) > this.mBlurTexSize.x;
                        float oldScale = 1.0f;
                        if (resizeBlurTex) {
                            // The blur texture is scaled uniformly by the larger overflow ratio so
                            // the end rect fits in both axes. For example, blur 1080x1440 with end
                            // rect 1080x1920 gives max(1.333, 1.0) = 1.333, so the new size is
                            // 1440x1920.
                            oldScale = Math.max(((float) endRect.height()) / this.mBlurTexSize.y, ((float) endRect.width()) / this.mBlurTexSize.x);
                            this.mBlurTexSize.set(this.mBlurTexSize.x * oldScale, this.mBlurTexSize.y * oldScale);
                        }
                        Vector3F beginScale = this.mModeSwitchBlurTex.getScale(3);
                        GeneralAnimation drawAnimation = new GeneralAnimation(new CameraPreview$12(this, beginRect, scaleX, scaleY, endTranslation, translateY, resizeBlurTex, oldScale, beginScale, endRect, listener, 0), 100L, 0.0f, 1.0f, 1, 0);
                        drawAnimation.startAnimation(this.mOrientation, this.mPreviewStencilTexture);
                        this.mAnimationTracker.addAnimation(drawAnimation, 6);
                    }
                    break;
                // Fades the blur from 0.8 to 0 alpha over 198 ms under key 3 and clears the ratio,
                // cross-fade and video-stop flags. Nothing happens while recording.
                case 2:
                    if (!this.mVideoRecording) {
                        animation = new GeneralAnimation(new CameraPreview$10(this, previewTexture), 198L, 0.8f, 0.0f, 2, 0);
                        animation.startAnimation(new Texture[]{this.mModeSwitchBlurTex}, this.mOrientation);
                        this.mAnimationTracker.addAnimation(animation, 3);
                        ((SurfaceTextureRenderer) this.mRenderer).mRenderRequest = true;
                        this.mFlags.remove(CameraPreview$Flag.ANIMATE_FOR_IMAGE_RATIO);
                        this.mFlags.remove(CameraPreview$Flag.ANIMATE_FOR_CROSS_FADE);
                        this.mFlags.remove(CameraPreview$Flag.VIDEO_STOP);
                        break;
                    }
                    break;
                // Zoom diff: cancels any fade, then scales the blur texture from 1.0 to the target
                // zoom over 100 ms under key 1. This blocks further diffs until it ends.
                case 3:
                    if (!this.mVideoRecording) {
                        this.mAnimationTracker.cancelAnimation(3);
                        float targetZoom = diff.mZoomScale;
                        CameraPreview$$ExternalSyntheticLambda3 animListener = new CameraPreview$$ExternalSyntheticLambda3(this, diff, 1);
                        scale = this.mModeSwitchBlurTex.getScale(3);
                        animation2 = new GeneralAnimation(new CameraPreview$11(this, targetZoom, scale, this, animListener), 100L, 1.0f, targetZoom, 2, 0);
                        animation2.startAnimation(this.mOrientation, this.mModeSwitchBlurTex);
                        this.mAnimationTracker.addAnimation(animation2, 1);
                        break;
                    }
                    break;
                default:
                    break;
            }
            renderer = this.mRenderer;
            ((SurfaceTextureRenderer) renderer).mRenderRequest = true;
        }
        // Runs on every call, even when no diff was started, so the darkening always follows the
        // control panel state.
        darkenPreview(this.mIsControlPanelOpened);
    }

    /**
     * Registration and removal cover the same four notification types, so calls must be paired
     * with the same flag value.
     */
    public final synchronized void registerListener(boolean register) {
        if (register) {
            Notifier.addListener(Notifier$TYPE.SHUTTER, this);
            Notifier.addListener(Notifier$TYPE.DUAL_CAPTURE_PREVIEW_SWAP, this);
            Notifier.addListener(Notifier$TYPE.DUAL_CAPTURE_LAYOUT_SWITCH, this);
            Notifier.addListener(Notifier$TYPE.DUAL_CAPTURE_CAMERA_GROUP_SELECT, this);
            return;
        }
        Notifier.removeListener(Notifier$TYPE.SHUTTER, this);
        Notifier.removeListener(Notifier$TYPE.DUAL_CAPTURE_PREVIEW_SWAP, this);
        Notifier.removeListener(Notifier$TYPE.DUAL_CAPTURE_LAYOUT_SWITCH, this);
        Notifier.removeListener(Notifier$TYPE.DUAL_CAPTURE_CAMERA_GROUP_SELECT, this);
    }

    /**
     * The zoom sub-state machine must exist in fsmContext. Add and remove should be paired to
     * avoid stale callbacks.
     */
    public final void registerZoomChangeListeners(FsmContext fsmContext, boolean isRegister) {
        ZoomStateMachine zoomMachine = (ZoomStateMachine) fsmContext.getSubStateMachine(FsmContext$SubStateMachineType.ZOOM);
        if (isRegister) {
            zoomMachine.addStateListener(this);
        } else {
            zoomMachine.removeStateListener(this);
        }
    }

    @Override
    public final void onZoomCompleted() {
        // Uses the stored zoom setting instead of a value from the callback, so the display
        // matches the final zoom.
        updateCameraPreviewSubDisplayTex(((Float) SettingsManager.get(SettingsManager.ZOOM).mValue).floatValue());
    }

    @Override
    public final void onUpdate(Notifier$TYPE type, Object context) {
        Bundle bundle = new Bundle();
        int mode = SettingsHelper.getCurrentMode();
        Trigger event;
        switch (type) {
            case SHUTTER:
                animateCapture();
                if (SettingsHelper.isDualScreenPreviewEnabled(((SurfaceTextureRenderer) this.mRenderer).isCliDisplay())) {
                    Intent intent = new Intent("com.motorola.camera3.CLI_CONTENT_ACTION_RECEIVER");
                    intent.putExtra("com.motorola.camera3.EXTRA_ACTION", 5);
                    intent.putExtra("com.motorola.camera3.EXTRA_CONTENT", 4);
                    LocalBroadcastManager.getInstance(CameraApp.sInstance).sendBroadcast(intent);
                    return;
                }
                return;
            case DUAL_CAPTURE_PREVIEW_SWAP:
                int swapType = ((Bundle) context).getInt("DUAL_CAPTURE_PREVIEW_TYPE");
                this.mDualCapturePreviewTexture.updatePreviewType(swapType);
                return;
            case DUAL_CAPTURE_LAYOUT_SWITCH:
                bundle.putInt("MODE", mode);
                bundle.putSerializable("MODE_DIRECTION", Trigger$DragDirection.LEFT);
                bundle.putSerializable("USE_CASE", UseCase.MODE_SWITCH);
                bundle.putSerializable("SWITCH_CASE", Constants$SwitchCase.DUAL_CAPTURE_LAYOUT);
                bundle.putInt("DUAL_CAPTURE_LAYOUT_TYPE", ((Integer) context).intValue());
                event = new Trigger(Trigger$Event.SWITCH_MODE, bundle, false);
                break;
            case DUAL_CAPTURE_CAMERA_GROUP_SELECT:
                bundle.putInt("MODE", mode);
                bundle.putSerializable("MODE_DIRECTION", Trigger$DragDirection.LEFT);
                bundle.putSerializable("USE_CASE", UseCase.MODE_SWITCH);
                bundle.putSerializable("SWITCH_CASE", Constants$SwitchCase.DUAL_CAPTURE_CAMERA_GROUP);
                bundle.putInt("DUAL_CAPTURE_CAMERA_GROUP_TYPE", ((Integer) context).intValue());
                event = new Trigger(Trigger$Event.SWITCH_MODE, bundle, false);
                break;
            default:
                return;
        }
        ((SurfaceTextureRenderer) this.mRenderer).dispatchEvent(event);
    }
}
