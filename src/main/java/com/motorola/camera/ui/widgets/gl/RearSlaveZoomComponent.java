/*
 * Drives the zoom toggle, slider and frame textures for the rear slave camera in dual capture
 * mode, on the same DualCaptureZoomComponent base as the master component. It sits on the opposite
 * side of the layout offset from the master. Most behaviour is gated on the RR camera group:
 * jumps, touch results, the frame texture, sub-state-machine listening and stateChanged are all
 * off outside it. onUpdate hides the zoom for an audio lens switch in any group, then runs its
 * ordinal switch only outside the RF group. stateChanged is only called after
 * registerSubFsmListeners(ctx, true) has been made while the RR group is selected.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier.TYPE;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext.BundleType;
import com.motorola.camera.fsm.camera.FsmContext.SubStateMachineType;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.textures.IZoomSliderBar;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

public final class RearSlaveZoomComponent extends DualCaptureZoomComponent {
    protected RearSlaveZoomComponent() {
        super(null, null);
    }

    public RearSlaveZoomComponent(iRenderer renderer, TextureManager textureManager) {
        super(renderer, textureManager);
    }

    @Override
    public final Vector3F getButtonPosition() {
        if (SettingsManager.isDualCapturePIPLayout()) {
            return super.getButtonPosition();
        }
        float result = ((LayoutManager) ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager()).getYOffsetIfNotWideScreen();
        float sliderBgOffset = (BaseZoomComponent.ZOOM_SLIDER_BG * this.mDensity) / 2.0f;
        // The offset is negative in MS preview, the reverse of the master; with ZOOM_SLIDER_BG
        // times mDensity at 120 and a layout offset of 10, y is -50 in MS preview and 70
        // otherwise.
        if (SettingsManager.isDualCaptureMSPreview()) {
            sliderBgOffset = -sliderBgOffset;
        }
        return new Vector3F(0.0f, result + sliderBgOffset, 0.0f);
    }

    @Override
    public final PointF getLayoutSize() {
        // The sizing matches the master: the preview width in split mode and the view width
        // otherwise, with a height of the density-scaled slider background.
        return new PointF(LayoutManagerUtil.isSplitMode(((SurfaceTextureRenderer) this.mRenderer).getLayoutManager()) ? (float) CameraApp.sInstance.mPreviewRect.width() : (float) this.mViewSize.width, BaseZoomComponent.ZOOM_SLIDER_BG * this.mDensity);
    }

    @Override
    public final CameraType getCameraType() {
        return SettingsManager.getDualCaptureRearSlaveCameraType();
    }

    @Override
    public final void handleJump(CameraType lastCameraType, ZoomSegment seg, boolean alsoSetModel) {
        // Outside the RR group a jump request is dropped and nothing changes.
        if (SettingsManager.isDualCaptureCameraGroupRR()) {
            super.handleJump(lastCameraType, seg, alsoSetModel);
        }
    }

    @Override
    public final boolean handleFrameTexture() {
        // Adds the RR group check to the master's frame-texture condition.
        return SettingsHelper.isDualCaptureMode() && SettingsManager.isDualCaptureCameraGroupRR() && SettingsManager.isDualCaptureSSLayout() && !ZoomHelper.isArcZoomUI();
    }

    @Override
    public final synchronized void onDraw(float[] vpMatrix, float[] texViewM, float[] vpShadowMatrix) {
        // The frame is drawn first so the base component's textures land on top of it.
        this.mFrameTexture.draw(vpMatrix, texViewM);
        super.onDraw(vpMatrix, texViewM, vpShadowMatrix);
    }

    @Override
    public final boolean onPreDraw(float[] vpMatrix, float[] texViewM, float[] vpShadowMatrix) {
        // Keeps the component drawing while the frame is visible, even when the base would skip
        // it.
        return super.onPreDraw(vpMatrix, texViewM, vpShadowMatrix) || this.mFrameTexture.isVisible();
    }

    @Override
    public final boolean onUiEvent(MotionEvent event) {
        // The base handler runs first in every group, so its side effects always happen, but the
        // event is reported as handled only in the RR group.
        return super.onUiEvent(event) && SettingsManager.isDualCaptureCameraGroupRR();
    }

    @Override
    public final String getTag() {
        return "RearSlaveZoomComponent";
    }

    @Override
    public final void onUpdate(TYPE type, Object args) {
        if (isTexInitialized() && SettingsHelper.isDualCaptureMode()) {
            // This named check runs before the RF filter, so a lens switch hides the zoom and
            // blocks the toggle bar in every group.
            if (type == TYPE.DUAL_CAPTURE_AUDIO_LENS_SWITCH) {
                this.mToggleBarStateHelper.setAllowVisibleState(false);
                setZoomVisibility(false);
            }
            // In the RF group no ordinal case is handled.
            if (!SettingsManager.isDualCaptureCameraGroupRF()) {
                // cases are Notifier.TYPE ordinals
                switch (type.ordinal()) {
                    case 32:
                        setZoomVisibility(false);
                        return;
                    case 33:
                        // Textures are reset only in MS preview, which is the reverse of the
                        // master.
                        if (SettingsManager.isDualCaptureMSPreview()) {
                            resetTextureState();
                            return;
                        }
                        return;
                    case 13:
                        setZoomVisibility(false);
                        // The class hash code serves as the animation key, passed with 400 and
                        // false.
                        animateUpdateLayout(this, RearSlaveZoomComponent.class.hashCode(), 400, false);
                        return;
                    case 11:
                    case 12:
                        this.mToggleBarStateHelper.setAllowVisibleState(false);
                        setZoomVisibility(false);
                        return;
                    case 68:
                        // args is compared by reference with the slave camera type, and another
                        // camera hides this toggle; the peer flag is set in both cases.
                        if (args != SettingsManager.getDualCaptureRearSlaveCameraType()) {
                            this.mToggleTexture.setVisibility(false);
                        }
                        this.mPeerToggleUnreleased = true;
                        return;
                    case 69:
                        // The toggle is reshown only for another camera and only when
                        // visibleToggleTexture allows it, and the peer flag is cleared in every
                        // case.
                        if (!(args == SettingsManager.getDualCaptureRearSlaveCameraType() || !visibleToggleTexture())) {
                            this.mToggleTexture.setVisibility(true);
                        }
                        this.mPeerToggleUnreleased = false;
                        return;
                    default:
                        return;
                }
            }
        }
    }

    @Override
    public final void resetTextureState() {
        // Toggle visibility is recomputed from the current settings, while the slider and frame
        // are hidden but kept at full alpha.
        this.mToggleTexture.setVisibility(visibleToggleTexture());
        this.mToggleTexture.setAlpha(1.0f);
        enableToggleTexture();
        ((IZoomSliderBar) this.mZoomSliderBar).setVisibility(false);
        this.mFrameTexture.setAlpha(1.0f);
        this.mFrameTexture.setVisibility(false);
    }

    @Override
    public final void registerSubFsmListeners(FsmContext fsmContext, boolean regValue) {
        // Unlike the master, both registration and removal also require the RR group, so listeners
        // change only while that group is selected.
        if (SettingsHelper.isDualCaptureMode() && SettingsManager.isDualCaptureCameraGroupRR()) {
            ZoomStateMachine stateMachine = (ZoomStateMachine) fsmContext.getSubStateMachine(SubStateMachineType.ZOOM);
            if (regValue) {
                stateMachine.addStateListener(this);
            } else {
                stateMachine.removeStateListener(this);
            }
        }
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        if (SettingsHelper.isDualCaptureMode() && SettingsManager.isDualCaptureCameraGroupRR()) {
            boolean frMode = true;
            if (event.isEntering(Zoom.ZOOM_KEY)) {
                Bundle bundle = ((FsmContext) event.mFsmContext).getBundle(BundleType.ZOOM);
                if (bundle != null) {
                    // With no zoom bundle, mActiveCameraType keeps its earlier value.
                    this.mActiveCameraType = (CameraType) bundle.getParcelable("CAMERA_TYPE");
                }
                // frMode stays true only while the slave camera is active, and the RR test repeats
                // the outer guard. Zoom-state entry needs frMode true, whereas the master needs
                // its flag false.
                if (!(SettingsManager.isDualCaptureCameraGroupRR() && this.mActiveCameraType == SettingsManager.getDualCaptureRearSlaveCameraType())) {
                    frMode = false;
                }
                if (isZoomButtonVisible() && frMode) {
                    enteringZoomState(event);
                } else {
                    // Otherwise the drag type comes from the bundle, or 0 when there is none, and
                    // drag type 1 hides the zoom.
                    if (bundle == null) {
                        this.mDragType = 0;
                    } else {
                        this.mDragType = bundle.getInt("TYPE");
                    }
                    if (this.mDragType == 1) {
                        setZoomVisibility(false);
                    }
                }
            } else if (!event.isExiting(SingleShotStates.SINGLE_SHOT_KEY)) {
                // Every event other than entering zoom goes to the base, except leaving single
                // shot, which only re-enables the toggle when the button is visible.
                super.stateChanged(event);
            } else if (isZoomButtonVisible()) {
                enableToggleTexture();
            }
        }
    }

    @Override
    public final boolean visibleToggleTexture() {
        boolean rrLayoutVisible = false;
        if (isZoomButtonEnable() || (!isZoomButtonEnable() && this.mVideoRecording)) {
            // The toggle needs RR to be supported and selected, and either SS layout or PIP in MS
            // preview, the opposite PIP condition from the master.
            if (SettingsHelper.isDualCaptureRRSupported() && SettingsManager.isDualCaptureCameraGroupRR() && (SettingsManager.isDualCaptureSSLayout() || (SettingsManager.isDualCapturePIPLayout() && SettingsManager.isDualCaptureMSPreview()))) {
                rrLayoutVisible = true;
            }
            // The other view must also be collapsed, and any failed check ends at false.
            if (rrLayoutVisible && this.mToggleBarStateHelper.isOtherViewCollapseState()) {
                return true;
            }
        }
        return false;
    }
}
