/*
 * Registers the error state and the runnable that handles each entry into it. On entry the
 * runnable checks the trigger's data and the context's last error in a fixed order, and each
 * handled case returns early: external-camera open failures, errors that can still be retried
 * while the shared ERROR_RETRY count is under 2, storage errors with little free space, and the
 * no-cameras case. Any other error clears the retry bundle and picks an ErrorReason and dialog
 * strings. It then either logs and sends ERROR_CLOSED at once or shows a popup whose button sends
 * it, and records the reason under ERRTYP.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.device.exception.CameraDisabledException;
import com.motorola.camera.device.exception.CameraExceptionWrapper;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.mcf.McfTaskRunnable;
import com.motorola.camera.ui.widgets.AlertPopup.AlertPopupData;
import com.motorola.camera.ui.widgets.AlertPopup.StorageFullPopupData;
import com.motorola.camera3.R;
import java.io.IOException;

/**
 * FSM State - Error<br>
 * Entered when an error occurs; reports the error to the user and then closes the camera.
 */
public final class ErrorState implements iCameraState {
    /** State Key to reference the Error State within the Camera State Machine */
    public static final StateKey ERROR_KEY = new StateKey(StateKey.Key.ERROR);

    @Override
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.ERROR;
    }

    @Override
    public final void configure(ChangeEvent event) {
        // The always-run runnable executes on every entry, so each new error is examined afresh.
        CameraStateBuilder error = new CameraStateBuilder();
        error.mStateKey = ERROR_KEY;
        error.mAlwaysRunCode = new ErrorState.ErrorAlwaysCodeRunnable();

        CameraTransitionBuilder transition = new CameraTransitionBuilder();
        // ERROR_CLOSED is the trigger the runnable sends once an error is reported, either
        // straight away or from a popup button; it and the back key both lead to the close state.
        transition.mEvent = Trigger.Event.ERROR_CLOSED;
        transition.mEndState = Main.CLOSE_KEY;
        error.mTransitions.add(new CameraTransition(transition));

        transition = new CameraTransitionBuilder();
        transition.mEvent = Trigger.Event.BACK_KEY;
        transition.mEndState = Main.CLOSE_KEY;
        error.mTransitions.add(new CameraTransition(transition));

        error.mTransitions.add(StateHelper.getCloseAppTransition());
        event.addState(error.build());
    }

/**
 * Runs on every transition into the error state
 */
public static final class ErrorAlwaysCodeRunnable extends CameraRunnable {

    @Override
    public final void run(StateKey key, FsmContext context, Object data) {
        super.run(key, context, data);

        // Retry bookkeeping shared through the context: error_retry_count is read from it below,
        // and it is cleared once an error is not retried.
        Bundle errorBundle = mFsmContext.getBundle(FsmContext.BundleType.ERROR_RETRY);

        // Only a failed open of an external camera takes this branch, and it returns before the
        // retry test, so this method never retries such a failure.
        if ((data instanceof Bundle) && ((Bundle) data).getBoolean("OPEN_CAMERA_ERROR") &&
                ((Bundle) data).getBoolean("IS_EXTERNAL_CAMERA")) {
            // Userdebug builds show a popup whose positive button sends ERROR_CLOSED; other builds
            // log the message and close at once.
            if (Util.USERDEBUG_BUILD) {
                AlertPopupData dialogData = new AlertPopupData();

                dialogData.title = R.string.dialog_ext_error_title;
                dialogData.message = R.string.dialog_ext_error_message;
                boolean keepOrientation = context.isCliDisplay();
                dialogData.positiveCallback =
                        alertPopup -> mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR_CLOSED));
                dialogData.positiveButtonText = R.string.dialog_got_it;
                dialogData.keepOrientation = keepOrientation;

                Notifier.sNotifier.notify(Notifier.TYPE.SYSTEM_POPUP, dialogData);
            } else {
                Log.e("ErrorState.ErrorAlwaysCodeRunnable",
                        CameraApp.sInstance.getString(R.string.dialog_ext_error_message));
                mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR_CLOSED));
            }

            // Handled. No more processing
            return;
        }

        // Regular error
        if ((data instanceof Bundle)
                && (((Bundle) data).getBoolean("error_retry") ||
                ((Bundle) data).getBoolean("OPEN_CAMERA_ERROR"))
                && (errorBundle.getInt("error_retry_count") < 2)) {
            // A Bundle flagged error_retry or OPEN_CAMERA_ERROR is retried while error_retry_count
            // is under 2, and a missing count reads as 0. With counts 0 and 1 the error is
            // retried; at 2 it falls through to the dialog path. The count itself is not changed
            // here.
            errorBundle.putBoolean("error_retry",
                    errorBundle.getInt("error_retry_count") < 2);
            // The retry bundle, with error_retry set, is attached to ERROR_CLOSED.
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR_CLOSED, errorBundle, false));

            // Handled. No more processing
            return;
        }

        // I/O and SQLite failures count as storage-full only when usable space in the app's data
        // directory is low; with enough space they continue to the generic dialog.
        if ((data instanceof IOException) || (data instanceof SQLiteException)) {
            // Storage is considered full below 150 MB of usable space
            if (CameraApp.sInstance.getDataDir().getUsableSpace() < 157286400L) {
                AlertPopupData dialogData = new StorageFullPopupData(1);

                dialogData.negativeCallback =
                        alertPopup -> mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR_CLOSED));
                dialogData.negativeButtonText = android.R.string.no;

                Notifier.sNotifier.postNotify(Notifier.TYPE.SYSTEM_POPUP, dialogData);

                // Handled. No more processing
                return;
            }
        }

        // Returns before the retry bundle is cleared, without sending any trigger and without
        // recording ERRTYP.
        if ((data instanceof Bundle) && ((Bundle) data).getBoolean("NO_CAMERAS_ERROR")) {
            // No cameras error. Don't track analytics value.
            return;
        }

        // Only errors that are not retried reach this line, so clearing makes error_retry_count
        // read as 0 for the next error.
        errorBundle.clear();

        // otherwise ...
        ErrorReason reason = ErrorReason.CAMERA_ERROR_UNKNOWN;
        // The last error is normalised into a wrapper: a StateKey fills only the state, an Integer
        // only the HAL code, and anything else gives a null state with code -1.
        Object lastError = context.mLastError;
        CameraExceptionWrapper wrapper;
        if (lastError instanceof CameraExceptionWrapper) {
            wrapper = (CameraExceptionWrapper) lastError;
        } else if (lastError instanceof StateKey) {
            wrapper = new CameraExceptionWrapper((StateKey) lastError, null, -1);
        } else if (lastError instanceof Integer) {
            wrapper = new CameraExceptionWrapper(null, null, (Integer) lastError);
        } else {
            wrapper = new CameraExceptionWrapper(null, null, -1);
        }
        StateKey lastState = wrapper.mState;

        // A Bundle last error yields a wrapper with a null state, so this flag is what lets such
        // an open failure reach the isOpenError branch.
        boolean isOpenError = (context.mLastError instanceof Bundle) &&
                ((Bundle) context.mLastError).getBoolean("OPEN_CAMERA_ERROR");
        int titleId = R.string.dialog_camera_error_title;
        int messageId = R.string.dialog_camera_error;

        if (lastState != null) {
            // A failure while in the open-camera mode state becomes CAMERA_OPEN_ERROR with
            // open-error strings, and becomes CAMERA_DISABLED_ERROR when the wrapped exception is
            // CameraDisabledException; any other state stays unknown.
            if (!CameraModeSwitch.MODE_OPEN_CAMERA_KEY.equals(lastState)) {
                reason = ErrorReason.CAMERA_ERROR_UNKNOWN;
            } else {
                // Failed at opening the camera
                reason = ErrorReason.CAMERA_OPEN_ERROR;
                titleId = R.string.dialog_camera_error_open_title;
                messageId = R.string.dialog_camera_error_open;

                if (wrapper.mException instanceof CameraDisabledException) {
                    reason = ErrorReason.CAMERA_DISABLED_ERROR;
                    titleId = R.string.dialog_camera_error_disabled_title;
                    messageId = R.string.dialog_camera_error_disabled;
                }
            }
        } else if (isOpenError) {
            // Keeps the generic title but uses the open-error message.
            reason = ErrorReason.CAMERA_OPEN_ERROR;
            messageId = R.string.dialog_camera_error_open;
        } else {
            // HAL error code 100: camera server died
            if (wrapper.mHalErrorCode == 100) {
                reason = ErrorReason.CAMERA_ERROR_SERVER_DIED;
            }
        }

        ErrorReason quotaErrorReason = ErrorReason.VID_REC_START_ERR;
        if (data != null && data instanceof Bundle) {
            String errorMessage = ((Bundle) data).getString("error_message");
            // Messages matching the localized prepare or create-session failure strings switch to
            // the video reason and dialog; "Quota exceeded" only posts an McfTaskRunnable and
            // leaves the reason unchanged.
            if (TextUtils.equals("Quota exceeded", errorMessage)) {
                CameraApp.sInstance.postRunnable(new McfTaskRunnable(7));
            } else if (TextUtils.equals(errorMessage,
                    CameraApp.sInstance.getString(R.string.video_exception_prepare_failed)) ||
                    TextUtils.equals(errorMessage,
                            CameraApp.sInstance.getString(
                                    R.string.video_exception_create_session_failed))) {
                reason = quotaErrorReason;
                titleId = R.string.dialog_video_error_prepare_title;
                messageId = R.string.dialog_video_error_prepare;
            }
        }

        // Outside userdebug builds only the video reason gets a popup. For example, a
        // non-userdebug open failure logs the open-error text and sends ERROR_CLOSED at once.
        if (!Util.USERDEBUG_BUILD && (reason != quotaErrorReason)) {
            Log.e("ErrorState.ErrorAlwaysCodeRunnable", CameraApp.sInstance.getString(messageId));
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR_CLOSED));
        } else {
            AlertPopupData dialogData = new AlertPopupData();

            if (titleId != -1) {
                dialogData.title = titleId;
            }

            if (messageId != -1) {
                dialogData.message = messageId;
            }

            boolean keepOrientation = context.isCliDisplay();
            dialogData.positiveCallback =
                    alertPopup -> mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR_CLOSED));
            dialogData.positiveButtonText = R.string.dialog_got_it;
            dialogData.keepOrientation = keepOrientation;

            Notifier.sNotifier.notify(Notifier.TYPE.SYSTEM_POPUP, dialogData);
        }

        // Set analytics for error
        CameraApp.sInstance.getAnalytics().mSessionValues.putString("ERRTYP", reason.mCheckInValue);
    }
}

/**
 * Why the camera failed, as reported with the session's analytics under ERRTYP.
 */
public enum ErrorReason {
    CAMERA_ERROR_UNKNOWN,
    CAMERA_OPEN_ERROR,
    CAMERA_DISABLED_ERROR,
    CAMERA_ERROR_SERVER_DIED,
    /**
     * Chosen only for video prepare or session-creation failures.
     */
    VID_REC_START_ERR;

    // The value written for ERRTYP: the reason's name.
    public final String mCheckInValue = name();
}
}
