/*
 * Drives the zoom toggle for the front half of a dual-capture preview. It draws only its toggle
 * texture and passes touches to it. Settings are read on every call and decide three things:
 * placement for each layout, which camera type this component serves, and whether the toggle may
 * show. Notifier events and zoom state changes hide or restore the toggle and the zoom, and the
 * component ignores them outside dual-capture mode. visibleToggleTexture is the one visibility
 * rule, and both resetTextureState and the event handler rely on it.
 */
package com.motorola.camera.ui.widgets.gl;

import android.os.Bundle;
import android.view.MotionEvent;

import com.motorola.camera.Notifier.TYPE;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext.BundleType;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.textures.IZoomSliderBar;

public final class FrontZoomComponent extends DualCaptureZoomComponent {
    protected FrontZoomComponent() {
        super(null, null);
    }

    public FrontZoomComponent(iRenderer renderer, TextureManager textureManager) {
        super(renderer, textureManager);
    }

    @Override
    public final Vector3F getButtonPosition() {
        // Outside the PIP layout the button sits at x = 0. Its y is the layout's non-widescreen
        // offset plus half the density-scaled slider background, or minus that half in MS preview.
        // For example, an offset of 200 with a scaled background of 120 gives y = 260, or 140 in
        // MS preview.
        if (SettingsManager.isDualCapturePIPLayout()) {
            return super.getButtonPosition();
        }
        float yOffsetIfNotWideScreen = ((LayoutManager)((SurfaceTextureRenderer)mRenderer).getLayoutManager()).getYOffsetIfNotWideScreen();
        float buttonSize = (BaseZoomComponent.ZOOM_SLIDER_BG * mDensity) / 2.0f;
        if (SettingsManager.isDualCaptureMSPreview()) {
            buttonSize = -buttonSize;
        }
        yOffsetIfNotWideScreen += buttonSize;
        return new Vector3F(0.0f, yOffsetIfNotWideScreen, 0.0f);
    }

    @Override
    public final CameraType getCameraType() {
        return SettingsManager.getDualCaptureFrontCameraType();
    }

    @Override
    public final String getTag() {
        return "FrontZoomComponent";
    }

    @Override
    public final synchronized void onDraw(float[] mvpMatrix, float[] texMatrix, float[] stMatrix) {
        // Only the toggle texture is drawn, using the mvp and st matrices. texMatrix goes unused,
        // and the slider bar is not drawn here.
        this.mToggleTexture.draw(mvpMatrix, stMatrix);
    }

    @Override
    public final boolean onUiEvent(MotionEvent ev) {
        // Touches reach the toggle only in dual-capture mode, and false is returned whenever the
        // toggle does not consume them.
        if (SettingsHelper.isDualCaptureMode()) {
            if (this.mToggleTexture.onUiEvent(ev)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onUpdate(TYPE e, Object arg) {
        // Events are dropped until the textures exist, outside dual-capture mode, and in the RR
        // camera group.
        if (isTexInitialized() && SettingsHelper.isDualCaptureMode() && !SettingsManager.isDualCaptureCameraGroupRR()) {
            // Dispatches on the Notifier.TYPE ordinal
            switch (e.ordinal()) {
                case 11:
                case 12:
                    this.mToggleBarStateHelper.setAllowVisibleState(false);
                    setZoomVisibility(false);
                    break;
                case 13:
                    setZoomVisibility(false);
                    // Hides the zoom, then animates this component's layout over 400 ms, using
                    // this class's hash code as the key.
                    animateUpdateLayout(this, FrontZoomComponent.class.hashCode(), 400L, false);
                    break;
                case 32:
                    setZoomVisibility(false);
                    break;
                case 33:
                    if (SettingsManager.isDualCaptureMSPreview()) {
                        resetTextureState();
                    }
                    break;
                case 68:
                    // The toggle hides when the event names a camera type other than the front
                    // one. Case 69 shows it again only if visibleToggleTexture also allows it.
                    if (arg != SettingsManager.getDualCaptureFrontCameraType()) {
                        this.mToggleTexture.setVisibility(false);
                    }
                    break;
                case 69:
                    if (arg != SettingsManager.getDualCaptureFrontCameraType() && visibleToggleTexture()) {
                        this.mToggleTexture.setVisibility(true);
                    }
                    break;
                default:
                    return;
            }
        }
    }

    @Override
    public final void resetTextureState() {
        // Returns the toggle to its default state: clickable, not draggable, not long-clickable
        // and fully opaque, with visibility set by visibleToggleTexture. The slider bar is always
        // hidden.
        this.mToggleTexture.setVisibility(visibleToggleTexture());
        this.mToggleTexture.mClickable = true;
        this.mToggleTexture.setDraggable(false);
        this.mToggleTexture.setLongClickable(false);
        this.mToggleTexture.setAlpha(1.0f);
        ((IZoomSliderBar) this.mZoomSliderBar).setVisibility(false);
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        // Only dual-capture mode with the RF camera group is handled. Every other event is dropped
        // and never reaches the superclass.
        if (SettingsHelper.isDualCaptureMode() && SettingsManager.isDualCaptureCameraGroupRF()) {
            boolean isZoomBarEnable = true;
            if (e.isEntering(Zoom.ZOOM_KEY)) {
                Bundle b = ((FsmContext) e.mFsmContext).getBundle(BundleType.ZOOM);
                // Without a zoom bundle, mActiveCameraType keeps its previous value.
                if (b != null) {
                    this.mActiveCameraType = (CameraType) b.getParcelable("CAMERA_TYPE");
                }
                if (SettingsManager.isDualCaptureCameraGroupRR() && this.mActiveCameraType != SettingsManager.getDualCaptureFrontCameraType()) {
                    isZoomBarEnable = false;
                }
                // When the zoom button is hidden or the bar is disabled, the drag type is
                // recorded, as 0 when there is no bundle. The zoom is hidden only for drag type 1,
                // and enteringZoomState is skipped in both cases.
                if (!isZoomButtonVisible() || !isZoomBarEnable) {
                    int i;
                    if (b == null) {
                        i = 0;
                    } else {
                        i = b.getInt("TYPE");
                    }
                    this.mDragType = i;
                    if (this.mDragType == 1) {
                        setZoomVisibility(false);
                        return;
                    }
                    return;
                }
                enteringZoomState(e);
                return;
            }
            // Events other than entering Zoom go to the base handling.
            super.stateChanged(e);
        }
    }

    @Override
    public final boolean visibleToggleTexture() {
        boolean visible = false;
        // Visibility needs an enabled zoom button and either the SS layout or the PIP layout in MS
        // preview. When RR is supported it also needs the RF group, and another view must be
        // collapsed. For example, the PIP layout without MS preview always gives false.
        if (isZoomButtonEnable()) {
            boolean needToHideForPurpose;
            if (SettingsManager.isDualCaptureSSLayout()) {
                needToHideForPurpose = true;
            } else if (!SettingsManager.isDualCapturePIPLayout() || !SettingsManager.isDualCaptureMSPreview()) {
                needToHideForPurpose = false;
            } else {
                needToHideForPurpose = true;
            }
            if (SettingsHelper.isDualCaptureRRSupported()) {
                needToHideForPurpose &= SettingsManager.isDualCaptureCameraGroupRF();
            }
            if (needToHideForPurpose && this.mToggleBarStateHelper.isOtherViewCollapseState()) {
                visible = true;
            }
        }
        return visible;
    }
}
