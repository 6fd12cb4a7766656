/*
 * Drives the zoom toggle, slider and frame textures for the rear master camera in dual capture
 * mode, reusing the DualCaptureZoomComponent base for drawing and zoom logic. The layout methods
 * place the bar using the layout manager's Y offset and the slider background height scaled by
 * density. The camera type is read from SettingsManager on every call rather than kept. Notifier
 * updates through onUpdate and zoom sub-state-machine events through stateChanged change which
 * textures are visible, and stateChanged is only reached after registerSubFsmListeners(ctx, true).
 * Both handlers do nothing outside dual capture mode, and onUpdate also waits until the textures
 * are initialized.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.PointF;
import android.os.Bundle;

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

import java.util.Objects;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

public final class RearMasterZoomComponent extends DualCaptureZoomComponent {
    protected RearMasterZoomComponent() {
        super(null, null);
    }

    public RearMasterZoomComponent(iRenderer renderer, TextureManager textureManager) {
        super(renderer, textureManager);
    }

    @Override
    public final Vector3F getButtonPosition() {
        // In PIP layout the base position is used unchanged, and the offset below applies only to
        // the other layouts.
        if (SettingsManager.isDualCapturePIPLayout()) {
            return super.getButtonPosition();
        }
        float result = ((LayoutManager) ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager()).getYOffsetIfNotWideScreen();
        // The offset is half the slider background height, positive in MS preview and negative
        // otherwise, which is the reverse of the slave component; if ZOOM_SLIDER_BG times mDensity
        // is 120 and the layout offset is 0, y is 60 in MS preview and -60 otherwise.
        float sliderBgOffset = (BaseZoomComponent.ZOOM_SLIDER_BG * this.mDensity) / 2.0f;
        if (!SettingsManager.isDualCaptureMSPreview()) {
            sliderBgOffset = -sliderBgOffset;
        }
        return new Vector3F(0.0f, result + sliderBgOffset, 0.0f);
    }

    @Override
    public final PointF getLayoutSize() {
        // The width follows the preview rectangle in split mode and the view width otherwise, and
        // the height is always the density-scaled slider background.
        return new PointF(LayoutManagerUtil.isSplitMode(((SurfaceTextureRenderer) this.mRenderer).getLayoutManager()) ? (float) CameraApp.sInstance.mPreviewRect.width() : (float) this.mViewSize.width, BaseZoomComponent.ZOOM_SLIDER_BG * this.mDensity);
    }

    @Override
    public final CameraType getCameraType() {
        return SettingsManager.getDualCaptureRearMasterCameraType();
    }

    @Override
    public final boolean handleFrameTexture() {
        // The frame texture is handled here only in SS layout when the arc zoom UI is off.
        return SettingsHelper.isDualCaptureMode() && SettingsManager.isDualCaptureSSLayout() && !ZoomHelper.isArcZoomUI();
    }

    @Override
    public final synchronized void onDraw(float[] vpMatrix, float[] texViewM, float[] vpShadowMatrix) {
        // The frame is drawn first so the base component's textures are drawn on top of it.
        this.mFrameTexture.draw(vpMatrix, texViewM);
        super.onDraw(vpMatrix, texViewM, vpShadowMatrix);
    }

    @Override
    public final boolean onPreDraw(float[] vpMatrix, float[] texViewM, float[] vpShadowMatrix) {
        // Keeps the component in the draw pass while the frame is visible, even when the base
        // would skip it.
        return super.onPreDraw(vpMatrix, texViewM, vpShadowMatrix) || this.mFrameTexture.isVisible();
    }

    @Override
    public final String getTag() {
        return "RearMasterZoomComponent";
    }

    @Override
    public final void onUpdate(TYPE type, Object args) {
        if (isTexInitialized() && SettingsHelper.isDualCaptureMode()) {
            // cases are Notifier.TYPE ordinals
            switch (type.ordinal()) {
                case 9:
                    Bundle b = (Bundle) args;
                    // A null bundle throws NullPointerException before any state changes.
                    Objects.requireNonNull(b);
                    // When the lens-switch flag is set, the toggle bar and zoom are hidden before
                    // the model is rebuilt.
                    if (b.getBoolean("DUAL_CAPTURE_AUDIO_LENS_SWITCH_MODE_CHANGE")) {
                        this.mToggleBarStateHelper.setAllowVisibleState(false);
                        setZoomVisibility(false);
                    }
                    // The model, toggle, slider and active segment are all rebuilt for the current
                    // master camera before the ratio is restored.
                    CameraType lastCameraType = SettingsManager.getDualCaptureRearMasterCameraType();
                    this.mZoomModel.setupZoomModelForAudioLensSwitch(lastCameraType);
                    this.mToggleTexture.updateToggleState(this.mZoomModel);
                    setupZoomSlider(lastCameraType);
                    ((IZoomSliderBar) this.mZoomSliderBar).resetActiveSegment();
                    float initRatio = getZoomSettingRatio(lastCameraType);
                    // The stored ratio is capped at the segment maximum times 100 and then
                    // truncated to an int; with a maximum of 8.0 and a stored 1000.5, 800 is
                    // applied, and a stored 250.7 becomes 250.
                    setZoomRatio((int) Math.min(initRatio, this.mZoomModel.getZoomMaxX(this.mZoomModel.getSegmentByCameraType(lastCameraType)) * 100.0f), lastCameraType, false);
                    return;
                case 11:
                case 12:
                    this.mToggleBarStateHelper.setAllowVisibleState(false);
                    setZoomVisibility(false);
                    return;
                case 68:
                    // args is compared by reference with the master camera type, and a different
                    // camera hides this toggle; the peer flag is set in both cases.
                    if (args != SettingsManager.getDualCaptureRearMasterCameraType()) {
                        this.mToggleTexture.setVisibility(false);
                    }
                    this.mPeerToggleUnreleased = true;
                    return;
                case 69:
                    // The toggle is shown again only when args names another camera and
                    // visibleToggleTexture allows it, and the peer flag is cleared in every case.
                    if (!(args == SettingsManager.getDualCaptureRearMasterCameraType() || !visibleToggleTexture())) {
                        this.mToggleTexture.setVisibility(true);
                    }
                    this.mPeerToggleUnreleased = false;
                    return;
                case 32:
                    setZoomVisibility(false);
                    return;
                case 33:
                    // Textures are reset only outside MS preview, which is the reverse of the
                    // slave component.
                    if (!SettingsManager.isDualCaptureMSPreview()) {
                        resetTextureState();
                        return;
                    }
                    return;
                case 13:
                    setZoomVisibility(false);
                    // The class hash code serves as the animation key, passed with 400 and false.
                    animateUpdateLayout(this, RearMasterZoomComponent.class.hashCode(), 400, false);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void resetTextureState() {
        // Toggle visibility is recomputed from the current settings, while the slider and frame
        // are hidden but kept at full alpha.
        boolean visible = visibleToggleTexture();
        this.mToggleTexture.setVisibility(visible);
        this.mToggleTexture.setAlpha(1.0f);
        enableToggleTexture();
        ((IZoomSliderBar) this.mZoomSliderBar).setVisibility(false);
        this.mFrameTexture.setAlpha(1.0f);
        this.mFrameTexture.setVisibility(false);
    }

    @Override
    public final void registerSubFsmListeners(FsmContext fsmContext, boolean regValue) {
        // Both registration and removal happen only in dual capture mode.
        if (SettingsHelper.isDualCaptureMode()) {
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
        if (SettingsHelper.isDualCaptureMode()) {
            boolean rrMode = true;
            if (event.isEntering(Zoom.ZOOM_KEY)) {
                Bundle bundle = ((FsmContext) event.mFsmContext).getBundle(BundleType.ZOOM);
                if (bundle != null) {
                    // With no zoom bundle, mActiveCameraType keeps its earlier value.
                    this.mActiveCameraType = (CameraType) bundle.getParcelable("CAMERA_TYPE");
                }
                // rrMode stays true only in the RR group while a camera other than the master is
                // active, and zoom-state entry needs it false.
                if (!SettingsManager.isDualCaptureCameraGroupRR() || this.mActiveCameraType == SettingsManager.getDualCaptureRearMasterCameraType()) {
                    rrMode = false;
                }
                if (isZoomButtonVisible() && !rrMode) {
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
                super.stateChanged(event);
            } else if (isZoomButtonVisible()) {
                enableToggleTexture();
            }
        }
    }

    @Override
    public final boolean visibleToggleTexture() {
        // The first test reduces to enabled or recording. The toggle also needs SS layout, or PIP
        // outside MS preview, and the other view collapsed.
        return (isZoomButtonEnable() || (!isZoomButtonEnable() && this.mVideoRecording))
                && (SettingsManager.isDualCaptureSSLayout() || (SettingsManager.isDualCapturePIPLayout() && !SettingsManager.isDualCaptureMSPreview()))
                && this.mToggleBarStateHelper.isOtherViewCollapseState();
    }
}
