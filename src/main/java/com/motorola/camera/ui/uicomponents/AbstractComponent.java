package com.motorola.camera.ui.uicomponents;

import android.os.Looper;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.ui.widgets.gl.DrawOrder;
import com.motorola.camera.ui.widgets.gl.PreviewSurfaceView;
import com.motorola.camera.ui.widgets.gl.TextureManager;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera3.R;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Base for UI components. The lifecycle callbacks are no-ops, and the component holds either an
 * inflated view or a ViewStub, never both from the constructor.
 */
public abstract class AbstractComponent extends StateChangeListener implements UIComponent {

    /**
     * The view that is associated with this {@link UIComponent}. It is injected into the
     * constructor.
     */
    public View mParentView;

    /**
     * The {@link ViewStub} containing the lazily inflated resources for this
     * {@link UIComponent}.
     */
    public ViewStub mViewStub;

    /**
     * The parent class that handles the events from this class. Initialized
     * in the constructor
     */
    public final EventListener mEventHandler;

    /**
     * The current orientation in degrees
     */
    public int mOrientation;

    /**
     * Class constructor.
     *
     * @param parentView
     *            The view associated with this component
     */
    public AbstractComponent(View parentView, EventListener eventHandler) {
        // While a ViewStub is held, mParentView is null, so show, hide and the animations do
        // nothing. isViewStubInflated() turns true only once mViewStub is cleared, so whatever
        // inflates the stub has to null it.
        if (parentView instanceof ViewStub) {
            mViewStub = (ViewStub) parentView;
        } else {
            mParentView = parentView;
        }
        mEventHandler = eventHandler;
    }

    /**
     * A method to inflate the viewStub and set its parameters.
     * This method is meant to be a no-op to be overridden in the
     * subclass.
     */
    public void inflateViewStub() {
    }

    /**
     * A method to update the viewStub's parameters.
     */
    public void updateViewStub() {
    }

    /**
     * A method to get the states where the ViewStub needs to be inflated.
     * This method is meant to be a no-op to be overridden in the
     * subclass.
     */
    public List viewStubInflationStates() {
        return Collections.emptyList();
    }

    @Override
    public void attach() {
        // This is a no-op to be overridden in the
        // subclass.
    }

    @Override
    public void start() {
        // This is a no-op to be overridden in the
        // subclass.
    }

    @Override
    public void init() {
        // This is a no-op to be overridden in the
        // subclass.
    }

    @Override
    public void hasFocus() {
        // This is a no-op to be overridden in the
        // subclass.
    }

    @Override
    public void resume() {
        // This is a no-op to be overridden in the
        // subclass.
    }

    @Override
    public void pause() {
        // This is a no-op to be overridden in the
        // subclass.
    }

    @Override
    public void onConfigurationChanged(boolean orientationChanged) {
        // This is a no-op to be overridden in the
        // subclass.
    }

    /**
     * Default implementation simply hide the UI component.
     */
    public void remove() {
        if (mParentView != null) {
            mParentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void rotate(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Updates the rotation of a view when the device is in the
     * landscape orientation.
     *
     * @param view the view whose rotation needs to get updated. It is only
     *             rotated while it is visible.
     */
    public final void updateLandscapeViewRotation(View view) {
        //Update the view's rotation in the landscape orientation
        if (view.getVisibility() == View.VISIBLE) {
            switch (mOrientation) {
                case 90:
                case 270:
                    // Counter-rotates the view: 90 becomes 270 and 270 becomes 90. Any other
                    // orientation leaves the current rotation untouched rather than resetting it.
                    view.setRotation(360 - mOrientation);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Simply show the UI component.
     */
    public void show() {
        if (mParentView != null) {
            // Alpha is restored because animateHide() leaves it at 0. Without this, a view shown
            // after an animated hide would stay transparent.
            mParentView.setAlpha(1f);
            mParentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Using ViewPropertyAnimator animate show the UI component.
     */
    public void animateShow() {
        if (mParentView == null) {
            return;
        }

        ViewPropertyAnimator animator = mParentView.animate();
        if (animator == null) {
            return;
        }
        // Cancelling drops any pending end action, so a running fade-out cannot call hide() after
        // this fade-in begins.
        animator.cancel();

        // A visible view with partial alpha still animates, continuing from its current alpha.
        if (mParentView.getVisibility() == View.VISIBLE && mParentView.getAlpha() == 1f) {
            //Already visible, no need to animate
            return;
        }
        // The start action makes the view visible so the fade can be seen. The end action pins
        // alpha to 1 and visibility to VISIBLE.
        animator.setDuration(200L)
                .alpha(1f)
                .withLayer() //Create a layer for performance, will be discarded after the
                             // animation ends
                .withStartAction(() -> mParentView.setVisibility(View.VISIBLE))
                .withEndAction(this::show);
    }

    /**
     * Simply hide the UI component.
     */
    public void hide() {
        if (mParentView != null) {
            mParentView.setVisibility(View.GONE);
        }
    }

    /**
     * Using ViewPropertyAnimator animate hide the UI component.
     */
    public void animateHide() {
        if (mParentView == null) {
            return;
        }
        ViewPropertyAnimator animator = mParentView.animate();
        if (animator == null) {
            return;
        }
        animator.cancel();

        // INVISIBLE views are skipped too, not just GONE ones.
        if (mParentView.getVisibility() != View.VISIBLE) {
            //Already not visible, no need to animate
            return;
        }
        // The view ends GONE with alpha 0. show() and animateShow() undo the alpha.
        animator.setDuration(200L)
                .alpha(0f)
                .withLayer() //Create a layer for performance, will be discarded after the
                             // animation ends
                .withEndAction(this::hide);
    }

    public final void cancelAnimation() {
        if (mParentView == null) {
            return;
        }
        ViewPropertyAnimator animator = mParentView.animate();
        if (animator == null) {
            return;
        }
        animator.cancel();
    }

    @Override
    public Collection getStatesToListenFor() {
        return Collections.emptyList();
    }

    @Override
    public void stateChanged(ChangeEvent stateChangeEvent) {
        ChangeEvent.Type newState = (ChangeEvent.Type) stateChangeEvent.mType;
        if (ChangeEvent.Type.ENTERING == newState) {
            // Handled later on the app's handler rather than inside the state change.
            CameraApp.sInstance.postRunnable(
                    () -> evalViewStubInflated(stateChangeEvent));
        }
    }

    /**
     * Inflates the ViewStub when the entered state requires it, then updates the inflated views.
     *
     * @param event The stateChangeEvent containing the information about the state changes
     */
    protected void evalViewStubInflated(ChangeEvent event) {
        // Check if the ViewStub for this component needs to be inflated
        if (!isViewStubInflated() && viewStubInflationStates().contains(
                event.mState)) {
            // Runs at most once as long as the inflating code clears mViewStub.
            inflateViewStub();
        }
        if (isViewStubInflated() && viewStubInflationStates().contains(event.mState)) {
            updateViewStub();
        }
    }

    /**
     * @return Whether the ViewStub has already been inflated, i.e. no ViewStub is held.
     */
    public final boolean isViewStubInflated() {
        return (mViewStub == null);
    }

    /**
     * Convenience method to find a {@link iGlComponent} of the requested type in the shared
     * collection of Gl components.
     *
     * @return the component if it is found in the collection or else null
     */
    public final iGlComponent findGlComponent(DrawOrder order) {
        // Requires mParentView. This throws NullPointerException while only a ViewStub is held.
        final View root = mParentView.getRootView();
        final View surface = root.findViewById(R.id.preview_surface);
        if (surface instanceof PreviewSurfaceView) {
            final TextureManager manager =
                            ((PreviewSurfaceView) surface).getTextureManager();
                    if (manager != null) {
                        iGlComponent component = manager.getComponent(order);
                        if (component != null) {
                            return component;
                        }
                    }
        }

        return null;
    }

    /**
     * Runs the runnable on the UI thread, posting it to a view when called from another
     * thread.
     */
    public final void runOnUiThread(Runnable r) {
        // Off the main thread, the runnable is posted to the view, else to the stub. If both are
        // null it is silently dropped. On the main thread it runs synchronously.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            View parentView = mParentView;
            View viewStub = mViewStub;
            if (parentView != null) {
                parentView.post(r);
            } else if (viewStub != null) {
                viewStub.post(r);
            }
        } else {
            r.run();
        }
    }

/**
 * This enum defines the types of all the components within the camera app.
 */
public enum Type {
    /**
     * Order 1 covers the core surfaces and roots, and order 2 covers the stage-1 and capture-bar
     * items.
     */
    CAMERA_VIEW(R.id.preview_surface, 1),
    COMPOSE_MANAGER(R.id.compose_root, 1),
    CAMERA_SURFACE_VIEW(R.id.camera_view_hdr10_stub, 1),
    TOAST(R.id.toast_ui, 1),
    DIALOG_POPUP(R.id.main, 1),
    STAGE1_UI(R.id.stage1_layout, 2),

    CAPTURE_BAR_CAMERA_SWITCH(R.id.camera_switch, 2),
    CAPTURE_BAR_GALLERY(R.id.camera_gallery, 2),
    SMALL_SCREEN_MODES_MENU(R.id.modes_menu, 2),
    CAPTURE_BAR_SHUTTER(R.id.capture_bar_shutter_layout, 2),
    DUAL_CAPTURE_CONTROL_BAR(R.id.capture_bar_dual_capture_control_bar, 2),
    /**
     * Entries given only an id use the one-argument constructor and get order 3.
     */
    INDICATOR_BAR(R.id.indicator_bar),
    CONTROL_BAR(R.id.control_bar),
    /**
     * A null id means this type is tied to no parent view resource.
     */
    INACTIVITY(null),
    MEDIA_CONTROL(null),
    AUTO_ENHANCE(null),
    PHOTO_BOOTH(R.id.photo_booth_stub),
    ONLINE_HELP(R.id.oneline_help_stub),
    PRO_MODE_BAR(R.id.pro_bar_stub),
    TALKBACK(R.id.talkback_stub),
    INSTRUCTIONAL_TEXT_BLOCK(R.id.instructional_stub),
    CLI_ONBOARD(R.id.cli_container_stub),
    EXTERNAL_DISPLAY_TIPS(R.id.external_display_tips_stub),
    SCENE_DETECTION_DEBUG(R.id.scene_debug_stub),
    DISPLAY_CUTOUT_CIRCLE(R.id.display_cutout_circle_stub),
    CONTROL_PANEL(R.id.control_panel_container),
    CAPTURE_CONTROL_BUTTON(R.id.capture_control_button_stub),
    ZOOM_TOGGLE(R.id.zoom_bar_stub),
    RECORDING_TOAST(R.id.recording_toast_stub),
    UI_GUIDELINES(R.id.controls_2020_layout),
    VIDEO_CAPTURE_BAR_CONTROLS(R.id.video_capture_bar_stub),
    FACE_BEAUTY_CONTROL_BAR(R.id.face_beauty_control_stub),
    MOTION_CAPTURE_CONTROL_BAR(R.id.motion_capture_control_stub),
    TIME_LAPSE_SLIDER_BAR(R.id.time_lapse_slider_bar_stub),
    VIDEO_PORTAIT_SLIDER_BAR(R.id.video_portrait_slider_bar_stub),
    VIDEO_PORTAIT_TOAST(R.id.video_portrait_toast_stub),
    MIRROR_CONTROL_PANEL(R.id.mirror_control_panel_stub),
    SELECT_COLOR_SLIDER_BAR(R.id.select_color_slider_bar_stub),
    PORTRAIT_BOKEH_SLIDER_BAR(R.id.portrait_bokeh_slider_bar_stub),
    FILTER_COMPONENT(R.id.live_filter_bar_stub),
    LONG_EXPOSURE_COMPONENT(R.id.long_exposure_bar_stub),
    DUAL_CAPTURE_LAYOUT_BAR(R.id.dual_capture_layout_bar_stub),
    DUAL_CAPTURE_AUDIO_LENS_SWITCH(R.id.audio_lens_switch_toggle_stub),
    INDICATION_BAR_VIDEO_RECORDING(R.id.indicator_bar_video_recording_stub),
    SCENE_DETECTION_OPT_IN(R.id.scene_detection_opt_in_stub),
    SCAN_BAR_COMPONENT(R.id.scan_bar_stub),
    SCAN_BAR_CARD_COMPONENT(R.id.scan_bar_card_stub),
    DUAL_CAPTURE_PREVIEW_SWAP(R.id.dual_capture_preview_swap_stub),
    APP_INFO(R.id.app_info_stub),
    UPDATE_PROMPT(R.id.app_updates_stub),
    CUTOUT_MODE(R.id.cutout_mode_stub),
    MASK_UI(R.id.mask_stub),
    BANNER_PROMPT(R.id.app_prompt_stub),
    SUPER_SLOW_MOTION(R.id.super_slow_motion_stub),
    LEVELER(R.id.leveler_stub),
    SLIDE_SCAN_CONTROLLER(R.id.slide_scan_control_stub),
    TUTORIAL(R.id.tutorial_stub),
    TUTORIAL_MODE(R.id.tutorial_mode_stub),
    PANO_TUTORIAL(R.id.pano_tutorial_stub),
    SCENE_DETECTION_PILL(R.id.scene_detection_pill_stub),
    AUTO_FOCUS_TRACKING_ROI(R.id.auto_focus_tracking_stub),
    VIDEO_DV_BOARD(R.id.video_dv_board_stub),
    VIDEO_DV_TIMER(R.id.video_dv_timer_stub),
    VIDEO_DV_TUTORIAL(R.id.video_dv_tutorial_stub),
    VIDEO_NV_PROMPT(R.id.video_nv_prompt_stub),
    VSTAB_IHC_BUTTON(R.id.vstab_ihc_stub),
    VSTAB_IHC_LUX_TOAST(R.id.vstab_ihc_lux_toast_stub);

    /**
     * If set, this type manages the view(s) child of the given resource id.
     */
    public final Integer mParentResId;

    /**
     * Defines the order to init and start all the components.
     */
    public final int mOrder;

    /**
     * Integer rather than int so that entries can carry null.
     */
    private Type(final Integer parentViewResId, int order) {
        mParentResId = parentViewResId;
        mOrder = order;
    }

    // Components without an explicit order use order 3.
    private Type(final Integer parentViewResId) {
        mParentResId = parentViewResId;
        mOrder = 3;
    }
}
}
