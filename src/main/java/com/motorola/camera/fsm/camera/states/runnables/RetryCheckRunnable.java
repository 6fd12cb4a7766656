/*
 * Schedules a re-initialisation of the camera state machine after an error when the ERROR_RETRY
 * bundle asks for one. run checks the request and whether this FSM may act, clears pending work on
 * the app handler and posts retry 500 ms later. retry checks again, since things can change during
 * the delay, then raises the stored count and sends INIT.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.BaseBundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;

import kotlin.jvm.functions.Function0;

public final class RetryCheckRunnable
        extends CameraRunnable {

    /**
     * Returns the active FSM identifier, or null when none is active; a null function disables
     * retries.
     */
    public final Function0 mGetActiveFsmMethod;
    /**
     * Copied from the bundle in run, then incremented and written back in retry, so each retry
     * raises the stored count by one.
     */
    public int mRetryCount;

    /**
     * Constructor for the RetryCheckRunnable.
     * @param getActiveFsmMethod the function to be executed to return the active FSM
     */
    public RetryCheckRunnable(Function0 getActiveFsmMethod) {
        mGetActiveFsmMethod = getActiveFsmMethod;
    }

    @Override
    public final void run(StateKey key, FsmContext fsmContext, Object context) {
        super.run(key, fsmContext, context);

        BaseBundle errorBundle = fsmContext.getBundle(FsmContext.BundleType.ERROR_RETRY);

        // An absent bundle or error_retry key means no retry.
        if (null != errorBundle && errorBundle.getBoolean("error_retry", false)) {
            boolean activeFsmCheck = false;
            if (mGetActiveFsmMethod != null) {
                Object activeFsm = mGetActiveFsmMethod.invoke();
                activeFsmCheck = (activeFsm == null || activeFsm == fsmContext.mIdentifier)
                        && CameraApp.sInstance.mIsActivityVisible;
            }

            if (activeFsmCheck) {
                mRetryCount = errorBundle.getInt("error_retry_count");

                CameraApp app = CameraApp.sInstance;
                String[] coreRawStreamModes = JsonConfig.DEFAULT_CORE_RAW_STREAM_MODES;
                // Clears every pending callback and message on the app handler, so an earlier
                // posted retry is replaced rather than run twice.
                app.mHandler.removeCallbacksAndMessages(null);

                app.postDelayed(
                        () -> retry(
                                fsmContext, errorBundle),
                        500L);
            }
        }
    }

    /**
     * The delayed retry. It is valid only while the activity is visible and either no FSM is
     * active or the active one is this context; with no lookup method set, it is always skipped.
     */
    private void retry(FsmContext context, BaseBundle bundle) {
        boolean isValid = false;
        if (mGetActiveFsmMethod != null) {
            Object activeFsm = mGetActiveFsmMethod.invoke();
            isValid = (activeFsm == null || activeFsm == context.mIdentifier)
                    && CameraApp.sInstance.mIsActivityVisible;
        }
        if (isValid) {
            bundle.putInt("error_retry_count", ++mRetryCount);
            context.sendTrigger(new Trigger(Trigger.Event.INIT));
        } else {
            Log.w("RetryCheckRunnable", "Activity or fsm are no longer valid, skip retry");
        }
    }
}
