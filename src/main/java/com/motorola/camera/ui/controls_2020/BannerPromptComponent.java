/*
 * Shows a banner prompt, hides it as the camera state machine moves, and turns it to match the
 * device orientation. stateChanged registers two notifier listeners on entering the
 * mode-wait-loading state and removes them on leaving the close state. In between, it dismisses
 * the banner on capture, review, error and close states, on a mode change, and on a gallery
 * opening with a custom animation. rotate only acts when bannerData exists and is rotatable, and
 * it reads mOrientation on the UI thread. dismiss hides the view and posts BANNER_PROMPT_TRIGGERED
 * with IS_SELECTED false, whether or not a banner was showing.
 */
package com.motorola.camera.ui.controls_2020;

import android.os.BaseBundle;
import android.os.Bundle;
import android.util.ArraySet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;


import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.SharedNotifierListener;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.PanoShotStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.SmartCameraStates;
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates;
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.ui.uicomponents.AbstractComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.drawable.Drawable;

public final class BannerPromptComponent extends AbstractComponent {
    /**
     * Entering any of these states dismisses the banner through the HIDE_STATES branch of
     * stateChanged.
     */
    public static final ArrayList HIDE_STATES;
    public static final ArrayList INFLATION_STATES;
    /**
     * Union of the inflation, hide, gallery-open and mode-change states, built in the static block
     * below.
     */
    public static final Set LISTENED_STATES;
    public ImageView bannerIcon;
    public TextView bannerText;
    public TextView bannerTitle;
    public Button acceptButton;
    public Button dismissButton;
    /**
     * When this is null, rotate returns at once and a mode change does not dismiss; its rotatable
     * and sustainWhileChangingMode flags steer those two paths.
     */
    public BannerPromptComponent.BannerData bannerData;

    /**
     * Listens to SHOW_BANNER_PROMPT only between entering MODE_WAIT_LOADING_KEY and exiting
     * Main.CLOSE_KEY.
     */
    public final SharedNotifierListener zoomConflictListener = new SharedNotifierListener(this, 3);
    /**
     * Dismisses the banner when CONTROL_PANEL_TRIGGERED fires; the second callback does nothing
     * and returns null.
     */
    public final ControlVisibilityListener panelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(() -> { dismiss(); return null; }, () -> null, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);

    @Override
    public final List viewStubInflationStates() {
        return INFLATION_STATES;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        // The base class handles the event first; the branches below are exclusive and are tested
        // in this order, so one event runs at most one of them.
        super.stateChanged(event);
        if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            Notifier.addListener(Notifier.TYPE.SHOW_BANNER_PROMPT, zoomConflictListener);
            ComponentVisibilityControl.registerControlPanelListener(true, panelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
        }
        else if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // Example: with sustainWhileChangingMode true and a use case other than MODE_SWITCH,
            // MONO_SWITCH or CAMERA_SWITCH, the banner stays; with the flag false, any mode change
            // dismisses it.
            boolean modeSwitch = CameraModeSwitch.isUseCaseAny(((FsmContext) event.mFsmContext), UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CAMERA_SWITCH);
            if (bannerData != null && (!bannerData.sustainWhileChangingMode || modeSwitch)){
                dismiss();
            }
        }
        else if (event.isEntering(HIDE_STATES)){
            dismiss();
        }
        else if(event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            final BaseBundle gBundle = ((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.GALLERY);
            // A missing gallery bundle or an absent flag, which defaults to false, leaves the
            // banner showing.
            if(gBundle != null && gBundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                dismiss();
            }
        } else if (event.isExiting(Main.CLOSE_KEY)) {
            // Pairs with the registration on entering MODE_WAIT_LOADING_KEY; entering the close
            // state has already dismissed the banner, since CLOSE_KEY is in HIDE_STATES.
            ComponentVisibilityControl.registerControlPanelListener(false, panelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
            Notifier.removeListener(Notifier.TYPE.SHOW_BANNER_PROMPT, zoomConflictListener);
        }
    }

    @Override
    public final Collection getStatesToListenFor() {
        return LISTENED_STATES;
    }

    @Override
    public final void rotate(int orientation) {
        if (bannerData == null || !bannerData.rotatable) {
            return;
        }
        // Stored before posting, so the UI-thread block uses whatever mOrientation holds when it
        // runs.
        mOrientation = orientation;
        runOnUiThread(() -> {
            if (mParentView == null) return;
            float translationX;
            float translationY;
            float rotationValue;
            float scaleX = 1f;
            float scaleY = 1f;
            float pivotX = 0f;
            boolean isRTL = CameraApp.sInstance.isRtlLayout();
            // RTL mirrors the angle: 90 becomes 270, 270 becomes 90, and 0 becomes 360, which
            // falls to the default branch.
            int newOrientation = isRTL ? 360 - mOrientation : mOrientation;
            // Each branch turns the banner by the shortest angle towards its target rotation
            switch (newOrientation) {
                case 90:
                    rotationValue = mParentView.getRotation();
                    // Example: current rotation 270 gives -180, then +360 = 180, which is not
                    // above 180, so the result is 450.
                    float difference90 = 90 - rotationValue;
                    if (difference90 < 0) {
                        difference90 += 360;
                    }
                    if (difference90 > 180) {
                        difference90 = difference90 - 360;
                    }
                    rotationValue += difference90;
                    // In LTR both axes are flipped, which adds a half-turn to the 90° rotation;
                    // RTL keeps the scale at 1.
                    scaleX = !isRTL ? -1f : 1f;
                    scaleY = !isRTL ? -1f : 1f;
                    translationX = isRTL ? -mParentView.getWidth() : mParentView.getWidth();
                    translationY = mParentView.getWidth() - mParentView.getHeight();
                    break;
                case 270:
                    rotationValue = mParentView.getRotation();
                    // The target uses mOrientation, not newOrientation. In LTR, 270 targets 90
                    // (from 0, rotation becomes 90). In RTL, an input of 90 targets 270 (from 0,
                    // 270 exceeds 180, so -90).
                    float difference270 = 360 - mOrientation - rotationValue;
                    if (difference270 < 0) {
                        difference270 += 360;
                    }
                    if (difference270 > 180) {
                        difference270 = difference270 - 360;
                    }
                    rotationValue += difference270;
                    translationX = !isRTL ? mParentView.getWidth() - mParentView.getHeight() : -mParentView.getWidth() + mParentView.getHeight();
                    translationY = -mParentView.getHeight();
                    break;
                default:
                    rotationValue = mParentView.getRotation();
                    // Targets upright. Example: from 90 the difference is 270, which is above 180,
                    // so -90, and the result is 0; from -90 it is 450, which becomes 90, giving 0.
                    float difference = 360 - rotationValue;
                    if (difference < 0) {
                        difference += 360;
                    }
                    if (difference > 180) {
                        difference = difference - 360;
                    }
                    rotationValue += difference;
                    // Scale stays at its initial 1 here, which undoes any flip left by the 90
                    // branch.
                    translationX = 0f;
                    translationY = 0f;
                    break;
            }

            // RTL pivots on the right edge (measured width), LTR on the left edge (0).
            pivotX = isRTL ? mParentView.getMeasuredWidth() : pivotX;
            mParentView.setPivotX(pivotX);

            // Pivot on the bottom edge, which the translations in each branch are computed
            // against.
            float pivotY = mParentView.getHeight();
            mParentView.setPivotY(pivotY);

            // A hidden view jumps straight to the new pose; a visible one animates there.
            if (mParentView.getVisibility() != View.VISIBLE) {
                mParentView.setRotation(rotationValue);
                mParentView.setScaleX(scaleX);
                mParentView.setScaleY(scaleY);
                mParentView.setTranslationX(translationX);
                mParentView.setTranslationY(translationY);
            } else {
                mParentView.animate()
                        .rotation(rotationValue)
                        .scaleY(scaleY)
                        .scaleX(scaleX)
                        .translationX(translationX)
                        .translationY(translationY)
                        .start();
            }
        });
    }

    /**
     * Hiding runs on the UI thread, while the notification is posted from the calling thread;
     * bannerData is left unchanged.
     */
    public final void dismiss() {
        runOnUiThread(() -> animateHide());
        final Bundle bundle = new Bundle();
        bundle.putBoolean("IS_SELECTED", false);
        Notifier.sNotifier.postNotify(Notifier.TYPE.BANNER_PROMPT_TRIGGERED, bundle);
    }

    static {
        // Built once when the class loads, before any instance reads the lists.
        INFLATION_STATES = new ArrayList<>( Arrays.asList( CameraModeSwitch.MODE_WAIT_LOADING_KEY ) );
        HIDE_STATES = new ArrayList<>( Arrays.asList(
                CameraModeSwitch.MODE_SHOW_UI_KEY, CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY,
                ErrorState.ERROR_KEY, Main.CLOSE_KEY,
                MultiShotStates.MULTI_SHOT_KEY, PanoShotStates.PS_CAPTURE_KEY,
                SingleShotStates.SS_CAPTURE_TIMER_KEY, SingleShotStates.SS_REVIEW_KEY,
                SingleShotStates.SS_WAIT_FOR_MEMORY_KEY, SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY,
                VideoStates.CODEC_VIDEO_RECORDING_KEY, VideoStates.VIDEO_START_CAPTURE_KEY,
                VideoStates.VIDEO_REVIEW_KEY, WideSelfieShotStates.WS_CAPTURE_KEY ) );
        // ArraySet drops duplicates across the four sources.
        Set< StateKey > listenedStates = new ArraySet<>();
        listenedStates.addAll( INFLATION_STATES );
        listenedStates.addAll( HIDE_STATES );
        listenedStates.addAll( new ArrayList<>(Arrays.asList( GalleryStates.GALLERY_OPEN_KEY) ) );
        listenedStates.addAll( new ArrayList<>( Arrays.asList( CameraModeSwitch.MODE_CHANGE_KEY) ));
        LISTENED_STATES = listenedStates;
    }

    public BannerPromptComponent(View parentView, EventListener eventListener) {
        super(parentView, eventListener);
        // A null eventListener throws here, after super has already run; parentView is not
        // checked.
        Intrinsics.checkNotNullParameter(eventListener, "eventListener");
    }


public static final class BannerData {

    public String titleText;

    public String messageText;

    public String positiveButtonText;

    public String negativeButtonText;

    public Drawable drawable;

    public boolean display;

    public BannerPromptComponent.OnClickListener positiveCallback;

    public BannerPromptComponent.OnClickListener negativeCallback;

    public boolean rotatable;

    public boolean sustainWhileChangingMode;

    /**
     * Defaults: empty button labels, display on, rotatable on; sustainWhileChangingMode stays
     * false, so a mode change dismisses unless a caller sets it.
     */
    public BannerData() {
        this.positiveButtonText = "";
        this.negativeButtonText = "";
        this.display = true;
        this.rotatable = true;
    }
}

public interface OnClickListener {

    /**
     * Receives the component itself, so a callback can call dismiss or read bannerData.
     */
    void onClick(BannerPromptComponent bannerPromptComponent);
}
}
