package com.motorola.camera.ui.widgets.gl;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.util.ArraySet;
import android.util.Size;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.Constants;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ControlPanelStates;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.meishe.MeisheEffects;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.textures.BlurPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.CameraPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.DualCapturePreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.LineTexture;
import com.motorola.camera.ui.widgets.gl.textures.MirrorPreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.textures.VideoPortraitPreviewTexture;
import com.motorola.camera.utility.Flags;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;

public final class CameraPreview extends iGlComponent implements Notifier.Listener,
        ZoomStateMachine.ZoomListener {
    public final Flags<Flag> mFlags = new Flags<>(Flag.class, true);

    public PreviewDisplayTexture mCameraPreviewDisplayTex;
    public DualCapturePreviewTexture mDualCapturePreviewTexture;
    public MirrorPreviewTexture mMirrorPreviewTexture;
    public VideoPortraitPreviewTexture mVideoPortraitPreviewTexture;
    public BlurPreviewTexture mModeSwitchBlurTex;

    public final float mDensity;
    public final ArrayList<LineTexture> mSubDisplayLines = new ArrayList<>();
    public Vector3F mSubDisplayTrans;
    public int mSubDisplayFullWidth;
    public int mSubDisplayFullHeight;
    public boolean mIsControlPanelOpened = false;

    public boolean mEnableUiEvent;
    public boolean mCliGestureRecording;

    @Override
    public final void doSurfaceChanged(PreviewSize viewSize, PreviewSize previewSize) {
        // flags already set and sizes unchanged: animate the surface change
        if (!mFlags.isEmpty() && Objects.equals(mViewSize, viewSize)
                && Objects.equals(mPreviewSize, previewSize)) {
            // Objects.equals also treats two null sizes as unchanged. The surface change is
            // animated only when some flag is already set.
            mFlags.add(Flag.ANIMATE_SURFACE_CHANGE);
        }

        // size of the stream we are reading from
        if (mVideoPortraitPreviewTexture != null) {
            mVideoPortraitPreviewTexture.setPreviewSize(previewSize);
        }

        if (mMirrorPreviewTexture != null) {
            mMirrorPreviewTexture.setPreviewSize(previewSize);
        }

        // The portrait video and mirror textures get the new stream size before the base class
        // handles the change.
        super.doSurfaceChanged(viewSize, previewSize);
    }

    public final synchronized void enableFpsReporting() {
        final boolean fpsFlagEnabled = (Boolean) SettingsManager.get(SettingsManager.APP_INFO).mValue;
        final boolean isFrontFacing = SettingsHelper.isCurrentFrontCamera();
        final boolean isFlashOn =
                ((Integer) SettingsManager.get(SettingsManager.SW_FLASH).mValue == 2);

        // In dual capture only the master texture is updated, and the front camera flash condition
        // is not applied.
        if (SettingsHelper.isDualCaptureMode()) {
            final DualCapturePreviewTexture dualTexture = mDualCapturePreviewTexture;
            // Locks are taken as this, then the dual texture, then the master texture. Other code
            // locking these objects must use the same order or risk deadlock.
            synchronized (dualTexture) {
                final CameraPreviewTexture masterTexture = dualTexture.mMasterCameraPreviewTexture;
                synchronized (masterTexture) {
                    masterTexture.mFrameTimeEnable = fpsFlagEnabled;
                }
            }
        } else {
            final CameraPreviewTexture displayTexture = mCameraPreviewDisplayTex;
            synchronized (displayTexture) {
                displayTexture.mFrameTimeEnable = fpsFlagEnabled || (isFrontFacing && isFlashOn);
            }
        }
    }

    /**
     * Priority order: dual capture, then visible portrait video, then mirror (only when a
     * transformation is requested), then the display texture. Each call returns a new texture.
     */
    public final synchronized Texture getCameraPreviewTexCopy(
            iGlComponent component, boolean withTransformation) {

        if (isDualCaptureTextureEnabled()) {
            return new DualCapturePreviewTexture(mDualCapturePreviewTexture);
        }
        if ((mVideoPortraitPreviewTexture != null)
                && mVideoPortraitPreviewTexture.mEnabled
                && mVideoPortraitPreviewTexture.isVisible()
                && SettingsHelper.isPortraitVideoMode()) {
            return new VideoPortraitPreviewTexture(mVideoPortraitPreviewTexture);
        }
        if (SettingsHelper.isMirrorMode() && withTransformation) {
            return new MirrorPreviewTexture(mMirrorPreviewTexture);
        }
        return new PreviewDisplayTexture(this, mCameraPreviewDisplayTex, component, 3);
    }

    @Override
    public final PointF getLayoutSize() {
        if (isTexInitialized()) {
            final Rect previewRect = CameraApp.sInstance.mPreviewRect;
            return new PointF(previewRect.width(), previewRect.height());
        }
        // Before the textures are initialised, the size is (0, 0).
        return new PointF();
    }

    public final Vector3F getPosition() {
        if (isTexInitialized()) {
            return (SettingsHelper.isDualCaptureMode() ? mDualCapturePreviewTexture
                    : mCameraPreviewDisplayTex).getPostTranslation();
        }
        // Before the textures are initialised, the position is the origin.
        return new Vector3F(0.0f, 0.0f, 0.0f);
    }

    public final PreviewSize getPreviewSize() {
        if (SettingsHelper.isDualCaptureMode()) {
            return SettingsManager.getDualCapturePreviewFboSize();
        }

        return new PreviewSize((Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue);
    }

    @Override
    public final Collection getStatesToListenFor() {
        // A set is used so keys that repeat across the groups and the list are added once.
        final Set result = new ArraySet();

        result.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        result.addAll(StateHelper.STATE_KEYS_APP_INIT);
        result.addAll(StateHelper.STATE_KEYS_IDLE);

        result.addAll(Arrays.asList(
                CameraModeSwitch.MODE_CHANGE_KEY,
                CameraModeSwitch.MODE_CLOSE_CAPTURE_SESSION_KEY,
                CameraModeSwitch.MODE_TEARDOWN_KEY,
                CameraModeSwitch.MODE_CREATE_CAPTURE_SESSION_KEY,
                CameraModeSwitch.MODE_SET_REPEATING_KEY,
                CameraModeSwitch.MODE_SHOW_UI_KEY,
                CameraModeSwitch.MODE_HIDE_UI_KEY,
                CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY,
                CameraModeSwitch.MODE_WAIT_LOADING_KEY,
                GalleryStates.GALLERY_OPEN_KEY,
                MultiShotStates.MS_CAPTURE_KEY,
                MultiShotStates.MULTI_SHOT_KEY,
                VideoStates.VIDEO_KEY,
                VideoStates.VIDEO_CAPTURING_KEY,
                VideoStates.VIDEO_DV_TIMER_KEY,
                VideoStates.VIDEO_DV_TUTORIAL_KEY,
                VideoStates.VIDEO_PAUSED_KEY,
                VideoStates.VIDEO_SET_REPEATING_KEY,
                VideoStates.VIDEO_SNAP_COPY_PREVIEW_KEY,
                VideoStates.VIDEO_SNAP_CAPTURE_KEY,
                VideoStates.VIDEO_STOP_CAPTURE_KEY,
                VideoStates.VIDEO_CONFIGURE_BEFORE_STOP_KEY,
                VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY,
                VideoStates.CODEC_VIDEO_STOP_KEY,
                VideoStates.CODEC_VIDEO_PAUSED_KEY,
                VideoStates.CODEC_VIDEO_RECORDING_KEY,
                Zoom.ZOOM_JUMP_KEY,
                SingleShotStates.SS_CAPTURE_KEY,
                SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY,
                SingleShotStates.SINGLE_SHOT_KEY,
                SingleShotStates.SS_UNLOCK_FOCUS_KEY,
                SingleShotStates.SS_REVIEW_KEY,
                ControlPanelStates.CONTROL_PANEL_UPDATE_KEY,
                Main.CLOSE_KEY
        ));

        return result;
    }

    @Override
    public final String getTag() {
        return "CameraPreview";
    }

    public final boolean handleHDR10ModeState(final ChangeEvent change) {
        if (change.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // Cleared on every mode change entry, whatever the use case.
            mFlags.remove(Flag.DEFE_SURFACE_LOADED);
            final UseCase useCase = CameraModeSwitch.getUseCase((FsmContext) change.mFsmContext);

            final Constants.SwitchCase hdr10SwitchCase =
                    CameraModeSwitch.getHDR10SwitchCase((FsmContext) change.mFsmContext);

            final BaseBundle bundle =
                    ((FsmContext) change.mFsmContext).getBundle(FsmContext.BundleType.MODE);

            // A control panel change or reopen, unless it is for the video HDR10 setting itself
            boolean controlPanelChange = CameraModeSwitch.isUseCaseAny(useCase,
                    UseCase.CONTROL_PANEL_CHANGE, UseCase.CONTROL_PANEL_REOPEN);
            if (controlPanelChange) {
                final String setting = bundle.getString("SETTING");
                // The setting may be absent. Only an exact match on the video HDR10 setting name
                // stops this counting as a control panel change.
                if (setting != null && setting.equals(SettingsManager.VIDEO_HDR10.mName)) {
                    controlPanelChange = false;
                }
            }

            final boolean isCameraSwitch = (useCase == UseCase.CAMERA_SWITCH);

            // Current (or requested) camera facing; a camera switch enters the other facing
            int facing = bundle.getInt("FROM_FACING", -1);
            // -1 marks an absent FROM_FACING, so the current camera facing is used.
            if (facing == -1) {
                facing = SettingsHelper.getCameraFacing();
            }
            // A camera switch enters the opposite facing: 1 becomes 0 and any other value becomes
            // 1. Otherwise the facing is unchanged, so entering and exiting are checked against
            // the same facing.
            final int enterFacing = isCameraSwitch ? (facing == 1 ? 0 : 1) : facing;

            // Current (or requested) mode; -1 falls back to the current mode
            final int currentMode = SettingsHelper.getCurrentMode();
            int mode = bundle.getInt("MODE", -1);
            if (mode == -1) {
                mode = currentMode;
            }
            // Camera switches and control panel changes stay in the current mode. Other use cases
            // read SRC_MODE with no default, so a missing key yields 0, and only an explicit -1
            // falls back to the current mode.
            int exitMode = (isCameraSwitch || controlPanelChange)
                    ? currentMode
                    : bundle.getInt("SRC_MODE");
            if (exitMode == -1) {
                exitMode = currentMode;
            }

            // A non-null HDR10 switch case decides on its own. The mode and facing check runs only
            // when that case is null.
            final boolean enteringHDR10 =
                    (hdr10SwitchCase == Constants.SwitchCase.CONTROL_PANEL_ENTER_HDR10)
                            || ((hdr10SwitchCase == null)
                            && SettingsHelper.isVideoHDR10Mode(mode, enterFacing));
            // Exiting is judged on the mode being left with the original facing, while entering
            // uses the requested mode and the entered facing.
            final boolean exitingHDR10 =
                    (hdr10SwitchCase == Constants.SwitchCase.CONTROL_PANEL_EXIT_HDR10)
                            || ((hdr10SwitchCase == null)
                            && SettingsHelper.isVideoHDR10Mode(exitMode, facing));

            mFlags.addOrRemoveIf(exitingHDR10, Flag.EXIT_HDR10_MODE);
            mFlags.addOrRemoveIf(enteringHDR10, Flag.ENTER_HDR10_MODE);

            // The change is consumed when leaving HDR10, or when entering it from a control panel
            // change. Entering by any other path returns false here.
            return (mFlags.contains(Flag.ENTER_HDR10_MODE) && controlPanelChange)
                       || mFlags.contains(Flag.EXIT_HDR10_MODE);
        } else if (change.isExiting(CameraModeSwitch.MODE_CHANGE_KEY)) {
            return mFlags.contains(Flag.EXIT_HDR10_MODE);

        } else if (change.isEntering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)
                || change.isReentering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)) {

            final int currentMode = SettingsHelper.getCurrentMode();
            mFlags.addOrRemoveIf(
                    SettingsHelper.isVideoHDR10Mode(currentMode, SettingsHelper.getCameraFacing()),
                    Flag.ENTER_HDR10_MODE);

            // When surfaces come back in HDR10 mode, the camera is marked closing and its view
            // hidden, and the event is consumed.
            if (mFlags.contains(Flag.ENTER_HDR10_MODE)) {
                setCameraClosing(true);
                setCameraView(false, false);
                return true;
            }

        } else if (change.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            //When Camera is in IDLE state we should reset Camera switching flag.
            mFlags.remove(Flag.CAMERA_SWITCHING);

            // Now other events can be handled.
            mEnableUiEvent = true;
            mCliGestureRecording = false;

            // EXIT_HDR10_MODE is cleared only for these use cases. For any other use case it stays
            // set into later events.
            if (mFlags.contains(Flag.EXIT_HDR10_MODE)
                    && CameraModeSwitch.isUseCaseAny((FsmContext) change.mFsmContext,
                        UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CAMERA_SWITCH,
                        UseCase.SAME_FACING_SWITCH, UseCase.CONTROL_PANEL_CHANGE,
                        UseCase.CONTROL_PANEL_REOPEN, UseCase.VIDEO_RESTART)) {

                mFlags.remove(Flag.EXIT_HDR10_MODE);

                // Not entering HDR10 again: fade the camera preview back in
                if (!mFlags.contains(Flag.ENTER_HDR10_MODE)) {
                    mModeSwitchBlurTex.setVisibility(false);
                    mModeSwitchBlurTex.setAlpha(1f);
                    resetBlurTex();

                    // Reset view to camera view
                    setCameraView();

                    // The fade always starts from fully transparent. It ends dimmed at 0.37 when
                    // the control panel is open and fully opaque otherwise.
                    float startAlpha = 0f;
                    final float endAlpha;
                    if (mIsControlPanelOpened) {
                        endAlpha = 0.37f;
                    } else {
                        endAlpha = 1f;
                    }

                    final Texture previewToFade =
                            SettingsHelper.isDualCaptureMode() ? mDualCapturePreviewTexture
                                    : mCameraPreviewDisplayTex;

                    animateFade(previewToFade, startAlpha, endAlpha, 7);

                    // The switching and animation flags are cleared only on this fade-in path,
                    // once the fade has been started.
                    mFlags.remove(Flag.CAMERA_SWITCHING);
                    mFlags.remove(Flag.ANIMATE_FOR_IMAGE_RATIO);
                    mFlags.remove(Flag.VIDEO_STOP);
                    mFlags.remove(Flag.ANIMATE_FOR_CROSS_FADE);

                }
                return true;
            }

        } else if (change.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)
                || change.isExiting(StateHelper.STATE_KEYS_APP_CLOSING)
                || change.isExiting(Main.CLOSE_KEY)) {
            // Closing events return false here, before the ENTER_HDR10_MODE check below, so they
            // are never consumed even in HDR10 mode.
            return false;

        }

        // While ENTER_HDR10_MODE is set, every event reaching this point is consumed, including
        // ones that match neither inner branch.
        if (mFlags.contains(Flag.ENTER_HDR10_MODE)) {
            if (change.isExiting(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)) {
                // With no view size yet, the preview layout is skipped but the event is still
                // consumed.
                if (mViewSize != null) {
                    applyPreviewChange(new BatchDraw(mViewSize, getPreviewSize()), false);

                    // Apply Drawing info for the HDR10 Mode comp
                    final HDR10ModeComponent component = (HDR10ModeComponent)
                            ((TextureManager) mTextureManager).getComponent(DrawOrder.HDR10);
                    // The HDR10 component may not be registered, in which case only this
                    // component's preview is updated.
                    if (component != null) {
                        component.applyPreviewChange(false);
                    }
                }
            } else if (change.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
                // Effects are initialised only on first camera init and only when MCF_ALLOW is on.
                if (CameraModeSwitch.isUseCase((FsmContext) change.mFsmContext, UseCase.CAMERA_INIT) &&
                        (Boolean) SettingsManager.get(SettingsManager.MCF_ALLOW).mValue) {
                    MeisheEffects.init();
                }
                mModeSwitchBlurTex.setVisibility(false);
                setCameraView(false, false);
            }
            return true;
        }

        return false;
    }

    // Dual capture texture is available?
    public final boolean isDualCaptureTextureEnabled() {
        // Both the master and the slave textures must be enabled.
        if (mDualCapturePreviewTexture != null) {
            return (mDualCapturePreviewTexture.mMasterCameraPreviewTexture.isEnabled() &&
                    mDualCapturePreviewTexture.mSlaveCameraPreviewTexture.isEnabled());
        }
        return false;
    }

    public final void layoutSubDisplayLines(final int width, final int height) {
        // No lines means nothing to lay out. Otherwise at least four lines are expected, in the
        // order top, bottom, right, left.
        if (mSubDisplayLines.isEmpty()) {
            return;
        }

        final Vector3F topVert = new Vector3F(0.0f, 1.0f, 0.0f);
        final Vector3F bottomVert = new Vector3F(0.0f, -1.0f, 0.0f);
        final Vector3F rightVert = new Vector3F(1.0f, 0.0f, 0.0f);
        final Vector3F leftVert = new Vector3F(-1.0f, 0.0f, 0.0f);

        // Each side gets half the gap between the full and the current size. For example, a full
        // height of 2000 and a height of 1600 give 200.
        final float leftRightLineLength = (mSubDisplayFullHeight - height) / 2.0f;
        final float topBottomLineLength = (mSubDisplayFullWidth - width) / 2.0f;

        ///////////////// top line
        LineTexture line = mSubDisplayLines.get(0);
        line.setVerts(topVert, bottomVert);
        // The vertices span 2 units, so scaling by half the length gives the full length: 200
        // becomes a scale of 100. mDensity sets the thickness.
        line.setPostScale(mDensity, leftRightLineLength / 2.0f, 1.0f);
        Vector3F pos = new Vector3F(mSubDisplayTrans);
        // This places the line centred in the top gap. With a full height of 2000 and a length of
        // 200, it sits 900 above the centre and covers 800 to 1000.
        pos.subtract(0.0f, -mSubDisplayFullHeight / 2.0f + leftRightLineLength / 2.0f);
        line.setTranslation(4, pos);

        ///////////////// bottom line
        line = mSubDisplayLines.get(1);
        line.setVerts(topVert, bottomVert);
        line.setPostScale(mDensity, leftRightLineLength / 2.0f, 1.0f);
        pos = new Vector3F(mSubDisplayTrans);
        pos.subtract(0.0f, mSubDisplayFullHeight / 2.0f - leftRightLineLength / 2.0f);
        line.setTranslation(4, pos);

        ///////////////// right line
        line = mSubDisplayLines.get(2);
        line.setVerts(rightVert, leftVert);
        line.setPostScale(topBottomLineLength / 2.0f, mDensity, 1.0f);
        pos = new Vector3F(mSubDisplayTrans);
        // This places the line centred in the right gap. With a full width of 1000 and a width of
        // 800, the length is 100 and it sits 450 right of the centre.
        pos.subtract(-mSubDisplayFullWidth / 2.0f + topBottomLineLength / 2.0f, 0.0f);
        line.setTranslation(4, pos);

        ///////////////// left line
        line = mSubDisplayLines.get(3);
        line.setVerts(rightVert, leftVert);
        line.setPostScale(topBottomLineLength / 2.0f, mDensity, 1.0f);
        pos = new Vector3F(mSubDisplayTrans);
        pos.subtract(mSubDisplayFullWidth / 2.0f - topBottomLineLength / 2.0f, 0.0f);
        line.setTranslation(4, pos);
    }
}
