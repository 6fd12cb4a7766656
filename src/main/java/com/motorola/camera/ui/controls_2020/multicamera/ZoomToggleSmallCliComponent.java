/*
 * Shows a single zoom-toggle button on the small CLI display, driven by camera state-machine
 * events. The view stub is inflated when the mode-wait-loading state is reached, which leaves the
 * view invisible with the button reset to the 1x label. Entering an idle state shows the toggle,
 * or hides it if the current mode is not allowed for the CLI wide camera. Leaving idle hides it,
 * and entering an app-closing state removes it. stateChanged posts every view change to the UI
 * thread.
 */
package com.motorola.camera.ui.controls_2020.multicamera;

import android.util.ArraySet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.motorola.camera.EventListener;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.RotationAwareComponent;
import com.motorola.camera.ui.widgets.gl.BaseZoomComponent;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Component to show zoom toggles on 2020 small CLI
 */
public final class ZoomToggleSmallCliComponent extends RotationAwareComponent {

    /**
     * Label the button is reset to on each inflation, built from the integer ratio pattern with
     * the value 1.
     */
    public static final String MAIN_CLI_TEXT = String.format(BaseZoomComponent.RATIO_INT_PATTERN, 1);
    public static final String WIDE_CLI_TEXT =
            String.format(BaseZoomComponent.RATIO_DEC_PATTERN, ZoomHelper.getZoomDecimalString(5));

    public Button buttonControl;

    public ZoomToggleSmallCliComponent(View parent, EventListener eventListener) {
        super(parent, eventListener);
    }

    @Override
    @NonNull
    public final List<StateKey> viewStubInflationStates() {
        return INFLATION_STATES;
    }

    /**
     * Static fields initialize in textual order, so this list must stay above the static block
     * that copies it into LISTENED_STATES; moved below it, that block would read null and throw.
     */
    public static final ArrayList<StateKey> INFLATION_STATES =
            new ArrayList<>(Arrays.asList(CameraModeSwitch.MODE_WAIT_LOADING_KEY));

    @Override
    @NonNull
    public final Collection<StateKey> getStatesToListenFor() {
        return LISTENED_STATES;
    }
    /**
     * Backed by an ArraySet, so a key found in more than one of the three source collections is
     * held only once.
     */
    public static final Set<StateKey> LISTENED_STATES = new ArraySet<>();
    static {
        LISTENED_STATES.addAll(INFLATION_STATES);
        LISTENED_STATES.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        LISTENED_STATES.addAll(StateHelper.STATE_KEYS_IDLE);
    }
    @Override
    public final void inflateViewStub() {
        if (isViewStubInflated()) {
            return;
        }
        // A view stub inflates only once, so the reference is dropped after use; the check above
        // returns early on any later call.
        mParentView = mViewStub.inflate();
        mViewStub = null;

        buttonControl = (mParentView == null) ? null : mParentView.findViewById(R.id.zoom_toggle_bar_button);
        if (buttonControl != null) {
            buttonControl.setSelected(false);
            buttonControl.setText(MAIN_CLI_TEXT);
        }
        // Runs after buttonControl is assigned, because getRotatedViews returns an empty list
        // while it is still null.
        rotate(mOrientation, false);

        // The toggle starts hidden and becomes visible only through show() once an idle state is
        // entered.
        mParentView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void animateShow() {
        throw null;
    }

    @Override
    public final void stateChanged(@NonNull ChangeEvent changeEvent) {
        super.stateChanged(changeEvent);
        // This branch is tested first, so an event that enters both a closing state and an idle
        // state removes the view instead of showing it.
        if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            runOnUiThread(this::remove);
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE)
                && isZoomToggleSupported()) {
            // True only when the small-CLI feature flag is set, the event handler reports a CLI
            // display, and the state machine's use case is a same-facing switch, camera init or
            // mode switch.
            boolean showAnim =
                FeaturesUtil.SUPPORT_SMALL_CLI
                    && (mEventHandler.isCliDisplay())
                    && CameraModeSwitch.isUseCaseAny((FsmContext) changeEvent.mFsmContext,
                                          UseCase.SAME_FACING_SWITCH,
                                          UseCase.CAMERA_INIT,
                                          UseCase.MODE_SWITCH);
            runOnUiThread(() -> show(showAnim));
        } else if (changeEvent.isExiting(StateHelper.STATE_KEYS_IDLE)) {
            runOnUiThread(() -> {
                // The view stays null until the stub inflates, so an idle exit before that does
                // nothing; any animation running on the view is cancelled before the view is
                // hidden.
                if (mParentView != null) {
                    mParentView.clearAnimation();
                    mParentView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public final void show() {
        // Support is checked again on each call, so a mode not allowed for the CLI wide camera
        // hides the toggle instead of letting the base class show it.
        if (!isZoomToggleSupported()) {
            hide();
            return;
        }
        super.show();
    }

    private void show(boolean animate) {
        show();
    }

    @NonNull
    @Override
    public final List<View> getRotatedViews() {
        // Empty before inflation, or when the inflated layout lacks the button.
        return (buttonControl != null) ? Collections.singletonList(buttonControl) : Collections.emptyList();
    }

    public final boolean isZoomToggleSupported() {
        // Supported when the current mode is among the MODE setting's allowed values for the CLI
        // wide camera; the result is recomputed on every call and not cached.
        Collection<?> allowedModesForWide = SettingsManager.get(SettingsManager.MODE)
                .getAllowedSupportedValues(CameraType.CLI_WIDE);
        return allowedModesForWide.contains(SettingsHelper.getCurrentMode());
    }
}
