/*
 * Owns a SmallCliModeTexture and adjusts its visibility, clickability, dragging and action code as
 * the camera state machine moves between states. It also forwards draw, rotation, surface and
 * touch calls to that texture. stateChanged is the hub: leaving mode loading registers the MCF
 * listener and the face-detect listener, and teardown and app closing remove them. mVideoRecording
 * is set by capture and video states and cleared in idle, and while it is set touch input is
 * refused. loadTextures must run before the draw, surface, touch and unload calls, which use
 * mTexture without a null check.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.os.SystemClock;
import android.util.ArraySet;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext.BundleType;
import com.motorola.camera.fsm.camera.FsmContext.SubStateMachineType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger.DragDirection;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.PanoShotStates;
import com.motorola.camera.fsm.camera.states.SecondUseStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.subfsms.FaceDetectStateMachine.FaceDetectionListener;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.textures.SmallCliModeTexture;
import com.motorola.camera.utility.TouchKeepOutHelper;
import com.motorola.camera.utility.TouchKeepOutHelper.Info;
import com.motorola.camera.utility.TouchKeepOutHelper.Info.COMPONENT;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class SmallCliModeComponent extends ModesBaseComponent implements FaceDetectionListener {
    /**
     * Null until loadTextures runs, which is why most state branches check it before use.
     */
    public SmallCliModeTexture mTexture;
    /**
     * Set when a video state or the single-shot capture timer is entered, cleared on entering
     * idle. While true, onUiEvent returns false without consulting the texture.
     */
    public boolean mVideoRecording = false;
    /**
     * One instance for the component's lifetime, so the same object that is added to the MCF state
     * machine can later be removed.
     */
    public final McfStateListener mMcfStateListener = new McfStateListener(this);

    public SmallCliModeComponent(SurfaceTextureRenderer renderer, iTextureManager textureManager) {
        super(renderer, textureManager);
    }

    @Override
    public String getTag() {
        return "SmallCliModeComponent";
    }

    @Override
    public boolean loadTextures() {
        super.loadTextures();
        long start = SystemClock.elapsedRealtime();
        this.mTexture = new SmallCliModeTexture(this.mRenderer, this);
        this.mTexture.setClickable(true);
        this.mTexture.setDraggable(true);
        this.mTexture.loadTexture();
        this.mTexture.mViewSize = this.mViewSize;
        int width = this.mViewSize.width;
        // The ignore area is symmetric about the centre: a 1080-wide view gives -540 to 540.
        this.mTexture.mLeftIgnoreArea = -width / 2.0f;
        this.mTexture.mRightIgnoreArea = width / 2.0f;
        this.mTexture.mDragDisableTime = -1L;
        this.mTexture.setDisplayOrientation(this.mOrientation);
        // An empty Rect is registered as the keep-out for the modes slider.
        Rect hitTestRect = new Rect();
        // Register the modes slider area as a touch keep-out region
        Map touchKeepOuts = TouchKeepOutHelper.sTouchKeepOuts;
        // sTouchKeepOuts is a static map shared with other users, so the put is guarded by the
        // map's own lock.
        synchronized (touchKeepOuts) {
            touchKeepOuts.put(COMPONENT.MODES_SLIDER, new Info(hitTestRect));
        }
        // Clicks stay off until the state machine reaches idle or a mode change enables them.
        enableClick(false);
        if (Util.KPI_DEBUG) {
            Log.d(getTag(), "loadTexture dur:" + (SystemClock.elapsedRealtime() - start));
        }
        return true;
    }

    @Override
    public void unloadTextures() {
        this.mTexture.unloadTexture();
    }

    @Override
    public void onDraw(float[] vpMatrix, float[] textureMatrix, float[] invMatrix) {
        this.mTexture.draw(vpMatrix, invMatrix);
    }

    @Override
    public void onDrawFbo(float[] vpMatrix, float[] textureMatrix, float[] invMatrix) {
        this.mTexture.drawFbo(vpMatrix, invMatrix);
    }

    @Override
    public boolean onPreDraw(float[] vpMatrix, float[] textureMatrix, float[] invMatrix) {
        super.onPreDraw(vpMatrix, textureMatrix, invMatrix);
        this.mTexture.onPreDraw(vpMatrix, invMatrix);
        // After the texture's pre-draw, the result reports whether it is still visible.
        if (this.mTexture.isVisible()) {
            return true;
        }
        return false;
    }

    @Override
    public void onRotate(int newOrientation) {
        // The orientation is stored even before the texture exists, so loadTextures can apply it
        // later.
        this.mOrientation = newOrientation;
        if (isTexInitialized()) {
            this.mTexture.setDisplayOrientation(newOrientation);
        }
    }

    @Override
    public void onSurfaceChanged(PreviewSize viewSize, PreviewSize previewSize) {
        // Repeats the ignore-area setup from loadTextures for the new width, and assumes the
        // texture is already loaded.
        this.mTexture.mViewSize = viewSize;
        int width = viewSize.width;
        this.mTexture.mLeftIgnoreArea = -width / 2.0f;
        this.mTexture.mRightIgnoreArea = width / 2.0f;
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        // While recording, the event is refused. Otherwise the texture decides whether the event
        // is consumed.
        if (this.mVideoRecording || !this.mTexture.onUiEvent(event)) {
            return false;
        }
        return true;
    }

    @Override
    public void dirty() {
    }

    @Override
    public Collection<StateKey> getStatesToListenFor() {
        // Every key tested in stateChanged must be listed here or its transitions never arrive.
        // ArraySet drops the overlap between the helper key sets.
        Set<StateKey> result = new ArraySet<>();
        result.addAll(StateHelper.STATE_KEYS_IDLE);
        result.addAll(StateHelper.STATE_KEYS_FIRST_USE);
        result.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        result.addAll(Arrays.asList(new StateKey[]{CameraModeSwitch.MODE_CHANGE_KEY, CameraModeSwitch.MODE_WAIT_LOADING_KEY, CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY, CameraModeSwitch.MODE_OPEN_CAMERA_KEY, CameraModeSwitch.MODE_TEARDOWN_KEY, ErrorState.ERROR_KEY, PanoShotStates.PS_CAPTURE_KEY, SecondUseStates.SECOND_USE_CLI_KEY, SingleShotStates.SINGLE_SHOT_KEY, SingleShotStates.SS_CAPTURE_FRAME_COLLECTED_KEY, SingleShotStates.SS_CAPTURE_KEY, SingleShotStates.SS_CAPTURE_TIMER_KEY, SingleShotStates.SS_MCF_CAPTURE_KEY, SingleShotStates.SS_WAIT_FOR_MEMORY_KEY, SingleShotStates.SS_REVIEW_KEY, SingleShotStates.SS_WAIT_FOR_DOC_KEY, VideoStates.VIDEO_TIMER_KEY, VideoStates.VIDEO_CONFIGURE_CAPTURE_REQUEST_KEY, VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY, VideoStates.CODEC_VIDEO_PREPARE_KEY, WideSelfieShotStates.WS_CAPTURE_KEY}));
        return result;
    }

    /**
     * Synchronized on the component, so transitions are handled one at a time. After the
     * wait-loading check, the branches form one else-if chain where only the first match runs, so
     * their order decides which handling wins when a key could match several branches.
     */
    @Override
    public synchronized void stateChanged(ChangeEvent event) {
        // This check is separate from the chain below and runs in addition to any branch that
        // matches.
        if (event.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // The MCF listener is added only during camera init, while the face-detect listener is
            // added on every exit from loading while portrait mode is on.
            if (CameraModeSwitch.isUseCase((FsmContext) event.mFsmContext, UseCase.CAMERA_INIT)) {
                if (this.mTexture != null) {
                    this.mTexture.setVisibility(true);
                }
                ((FsmContext) event.mFsmContext).getSubStateMachine(SubStateMachineType.MCF).addStateListener(this.mMcfStateListener);
            }
            if (SettingsHelper.isPortraitMode()) {
                ((FsmContext) event.mFsmContext).getSubStateMachine(SubStateMachineType.FACE_DETECT).addStateListener(this);
            }
        }
        // Starting a single shot or video hides the widget and blocks clicks. Only the two video
        // keys also mark recording.
        if (event.isEntering(SingleShotStates.SINGLE_SHOT_KEY) || event.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY) || event.isEntering(VideoStates.VIDEO_TIMER_KEY)) {
            enableClick(false);
            if (event.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY) || event.isEntering(VideoStates.VIDEO_TIMER_KEY)) {
                this.mVideoRecording = true;
            }
            hide();
        } else if (event.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)) {
            // Hides only when all UI should be hidden or the current scene is auto night vision.
            if (SingleShotStates.shouldHideAllUi((FsmContext) event.mFsmContext) || SceneModeManager.getCurrentScene().isAutoNV()) {
                hide();
            }
        } else if (event.isExiting(SingleShotStates.SINGLE_SHOT_KEY)) {
            if (this.mTexture != null) {
                // Restores full opacity after a single shot ends. The lock on the texture keeps
                // the max alpha and the alpha change together.
                synchronized (this.mTexture) {
                    this.mTexture.mMaxAlpha = 1.0f;
                    this.mTexture.setAlpha(1.0f);
                }
            }
        } else if (event.isEntering(VideoStates.VIDEO_CONFIGURE_CAPTURE_REQUEST_KEY) || event.isEntering(VideoStates.CODEC_VIDEO_PREPARE_KEY) || event.isEntering(SingleShotStates.SS_REVIEW_KEY) || event.isEntering(SingleShotStates.SS_WAIT_FOR_DOC_KEY) || event.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY)) {
            // The single-shot capture timer also sets mVideoRecording, which blocks touch during
            // the countdown.
            if (event.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY)) {
                this.mVideoRecording = true;
            }
            hide();
        } else if (event.isEntering(ErrorState.ERROR_KEY) || event.isEntering(PanoShotStates.PS_CAPTURE_KEY) || event.isEntering(WideSelfieShotStates.WS_CAPTURE_KEY)) {
            if (this.mTexture != null) {
                synchronized (this.mTexture) {
                    // Error, pano capture and wide-selfie capture all set action code 3 under the
                    // texture lock.
                    this.mTexture.mAction = 3;
                }
            }
        } else if (event.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            if (this.mTexture != null) {
                synchronized (this.mTexture) {
                    // Idle sets action code 2, re-enables clicks and clears recording. After a
                    // mode switch or camera init it also fades the mode out, with no null check on
                    // the texture.
                    this.mTexture.mAction = 2;
                }
            }
            enableClick(true);
            if (CameraModeSwitch.isUseCaseAny((FsmContext) event.mFsmContext, UseCase.MODE_SWITCH, UseCase.CAMERA_INIT)) {
                this.mTexture.animateModeFadeOut();
            }
            this.mVideoRecording = false;
        } else if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) && CameraModeSwitch.isUseCaseAny((FsmContext) event.mFsmContext, UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)) {
            // The fade-in runs only for LEFT or RIGHT drags, using the mode index stored in the
            // MODE bundle.
            DragDirection direction = CameraModeSwitch.getSwitchDirection((FsmContext) event.mFsmContext);
            enableClick(true);
            int index = ((FsmContext) event.mFsmContext).getBundle(BundleType.MODE).getInt("MODE");
            if (direction == DragDirection.LEFT || direction == DragDirection.RIGHT) {
                synchronized (this.mTexture) {
                    this.mTexture.animateModeFadeIn(index, direction);
                }
            }
        } else if ((event.isEntering(CameraModeSwitch.MODE_OPEN_CAMERA_KEY) && !CameraModeSwitch.isUseCase((FsmContext) event.mFsmContext, UseCase.CAMERA_INIT) || event.isEntering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)) && !CameraModeSwitch.isUseCase((FsmContext) event.mFsmContext, UseCase.CAMERA_SWITCH)) {
            // The mode fades in from the left only when permissions have not been granted.
            if (!((FsmContext) event.mFsmContext).getBundle(BundleType.PERMISSIONS).getBoolean("PERMISSIONS_GRANTED") && this.mTexture != null) {
                int index = ((FsmContext) event.mFsmContext).getBundle(BundleType.MODE).getInt("MODE");
                synchronized (this.mTexture) {
                    this.mTexture.animateModeFadeIn(index, DragDirection.LEFT);
                }
            }
        } else if (event.isEntering(VideoStates.VIDEO_CONFIGURE_CAPTURE_REQUEST_KEY)) {
            if (this.mTexture != null) {
                synchronized (this.mTexture) {
                    this.mTexture.mAction = 2;
                }
            }
            enableClick(true);
        } else if (event.isEntering(StateHelper.STATE_KEYS_FIRST_USE) || event.isEntering(SecondUseStates.SECOND_USE_CLI_KEY)) {
            // First use and second-use CLI hide the widget and turn off both clicks and dragging.
            hide();
            enableClick(false);
            if (this.mTexture != null) {
                this.mTexture.setDraggable(false);
            }
        } else if (event.isExiting(StateHelper.STATE_KEYS_FIRST_USE) || event.isExiting(SecondUseStates.SECOND_USE_CLI_KEY)) {
            // Dragging comes back 500 ms after leaving those states, posted through mHandler, and
            // the texture is re-checked when the delay runs.
            this.mHandler.postDelayed(() -> {
                // Dragging, turned off on entering first use, is allowed again.
                if (this.mTexture != null) {
                    this.mTexture.setDraggable(true);
                }
            }, 500);
        } else if (event.isEntering(CameraModeSwitch.MODE_TEARDOWN_KEY)) {
            ((FsmContext) event.mFsmContext).getSubStateMachine(SubStateMachineType.FACE_DETECT).removeStateListener(this);
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            ((FsmContext) event.mFsmContext).getSubStateMachine(SubStateMachineType.MCF).removeStateListener(this.mMcfStateListener);
        }
    }

    @Override
    public boolean isVisible() {
        // Reports false until the texture is initialized, then follows its visible flag.
        if (isTexInitialized() && this.mTexture.mVisible) {
            return true;
        }
        return false;
    }

    public void hide() {
        if (this.mTexture != null) {
            this.mTexture.setVisibility(false);
        }
    }

    public void enableClick(boolean enabled) {
        if (this.mTexture != null) {
            this.mTexture.setClickable(enabled);
            // Long click is turned off whatever value enabled has.
            this.mTexture.setLongClickable(false);
        }
    }

    @Override
    public PointF getLayoutSize() {
        // Returns a zero-sized point.
        return new PointF();
    }

    @Override
    public void onFaceDetected(Face[] faces) {
        // In portrait mode, each face-detection callback forces SINGLE_BOKEH to 1. The comparison
        // skips the write when the value is already 1.
        if (SettingsHelper.isPortraitMode() && 1 != ((Integer) SettingsManager.get(SettingsManager.SINGLE_BOKEH).mValue).intValue()) {
            SettingsManager.set(SettingsManager.SINGLE_BOKEH, Integer.valueOf(1));
        }
    }
}
