/*
 * Shows alert dialogs that other code requests through the SYSTEM_POPUP notification. Entering
 * INIT_KEY registers the listener, and closing, leaving the error state or a back press in the
 * first-use feedback state removes it. Each notification builds an AlertPopup on a posted
 * runnable, inflating the stub first if needed, and applies the last orientation given to rotate.
 * State exits dismiss the current popup, also on posted runnables.
 */
package com.motorola.camera.ui.uicomponents;

import android.view.View;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.states.CameraInit;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.FirstUseStates;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.ui.widgets.AlertPopup;

import java.util.Arrays;
import java.util.Collection;

/**
 * UI component to show system popup dialogs in the camera app.
 */
public final class DialogPopup extends AbstractComponent implements Notifier.Listener {

    /**
     * Instance of AlertPopup, to be used to display alert message dialogs.
     */
    public AlertPopup mAlertPopup;

    /**
     * Class constructor, passes no parent view and no event listener.
     */
    protected DialogPopup() {
        // No parent view or listener is passed here, so onUpdate must inflate before mParentView
        // can be used.
        super(null, null);
    }

    /**
     * Built by UIComponentFactory with the popup's stub view and the event handler.
     */
    public DialogPopup(View parentView, EventListener eventListener) {
        super(parentView, eventListener);
    }

    @Override
    public final Collection getStatesToListenFor() {
        return Arrays.asList(CameraInit.INIT_KEY, CameraInit.INIT_PERMISSIONS_KEY,
                CameraModeSwitch.MODE_REQUEST_PERMISSIONS_KEY, ErrorState.ERROR_KEY,
                Main.CLOSE_KEY, FirstUseStates.FIRST_USE_TUTORIAL_FEEDBACK_KEY);
    }

    @Override
    public final void onUpdate(Notifier.TYPE type, Object data) {
        if (Notifier.TYPE.SYSTEM_POPUP == type) {
            CameraApp.sInstance.postRunnable(() -> {
                // The notification data must be an AlertPopup.RuntimeResources, or the cast fails
                // inside the posted runnable.
                AlertPopup.RuntimeResources resources = (AlertPopup.RuntimeResources) data;
                // The stub is inflated lazily on the first popup, since nothing else in this class
                // inflates it.
                if (mParentView == null) {
                    inflateViewStub();
                }

                // Each notification creates a new popup and replaces the field; any earlier popup
                // is not dismissed here.
                mAlertPopup = new AlertPopup(mParentView.getContext(), resources);
                mAlertPopup.show();

                // The stored orientation is applied right after showing, so a popup opened after a
                // rotation still matches it.
                mAlertPopup.setOrientation(mOrientation);
            });
        }
    }

    @Override
    public final void rotate(int orientation) {
        mOrientation = orientation;

        // Orientation is always stored, but applied to the popup only while the parent view is
        // visible.
        if (mAlertPopup != null && mParentView.getVisibility() == View.VISIBLE) {
            mAlertPopup.setOrientation(mOrientation);
        }
    }

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        if (changeEvent.isEntering(CameraInit.INIT_KEY)) {
            Notifier.sNotifier.addListener(Notifier.TYPE.SYSTEM_POPUP, this);
        } else if (changeEvent.isEntering(Main.CLOSE_KEY)
                || changeEvent.isExiting(ErrorState.ERROR_KEY)) {
            Notifier.sNotifier.removeListener(Notifier.TYPE.SYSTEM_POPUP, this);

            if (mAlertPopup == null) {
                return;
            }

            // The runnable checks the field again because it runs later. When mNegativeOnCancel is
            // set, the negative listener is called first, so a close counts as a negative answer.
            CameraApp.sInstance.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mAlertPopup != null) {
                        if (mAlertPopup.mNegativeOnCancel
                                && mAlertPopup.mNegativeClickListener != null) {
                            mAlertPopup.mNegativeClickListener.onClick(mAlertPopup);
                        }

                        mAlertPopup.dismiss();
                    }
                }
            });
        } else if (((FsmContext) changeEvent.mFsmContext).getBundle(
                FsmContext.BundleType.FIRST_USE).getBoolean("BACK_KEY")
                && changeEvent.isReentering(FirstUseStates.FIRST_USE_TUTORIAL_FEEDBACK_KEY)) {
            // Runs only when the first-use bundle has BACK_KEY set and the feedback state is
            // re-entered; the bundle is cleared afterwards, so the same back press cannot trigger
            // this again.
            Notifier.sNotifier.removeListener(Notifier.TYPE.SYSTEM_POPUP, this);

            if (mAlertPopup != null) {
                CameraApp.sInstance.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (mAlertPopup != null) {
                            mAlertPopup.dismiss();
                        }
                    }
                });
            }

            ((FsmContext) changeEvent.mFsmContext).clearBundle(
                    FsmContext.BundleType.FIRST_USE);
        } else if (changeEvent.isExiting(CameraInit.INIT_PERMISSIONS_KEY)
                || changeEvent.isExiting(CameraModeSwitch.MODE_REQUEST_PERMISSIONS_KEY)) {
            if (mAlertPopup == null) {
                return;
            }

            // This avoids firing a cancel event to this modal window
            CameraApp.sInstance.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Unlike a close, this dismisses without calling the negative listener.
                    mAlertPopup.dismiss();
                }
            });
        }
    }
}
