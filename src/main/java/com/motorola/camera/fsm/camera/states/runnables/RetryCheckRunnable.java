package com.motorola.camera.fsm.camera.states.runnables;

import android.os.BaseBundle;

import androidx.room.QueryInterceptorDatabase$$ExternalSyntheticLambda1;

import com.motorola.camera.CameraApp;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

import kotlin.jvm.functions.Function0;

/**
 * Retries after an error when the ERROR_RETRY bundle asks for it, this FSM is the active one and
 * the activity is visible.
 */
public final class RetryCheckRunnable
        extends CameraRunnable {

    public final Function0 mGetActiveFsmMethod;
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

        if (null != errorBundle && errorBundle.getBoolean("error_retry", false)) {
            boolean activeFsmCheck = false;
            if (mGetActiveFsmMethod != null) {
                Object activeFsm = mGetActiveFsmMethod.invoke();
                // A null active FSM is accepted, so a retry is not blocked before any FSM has
                // claimed the camera.
                activeFsmCheck = (activeFsm == null || activeFsm == fsmContext.mIdentifier)
                        && CameraApp.sInstance.mIsActivityVisible;
            }

            if (activeFsmCheck) {
                mRetryCount = errorBundle.getInt("error_retry_count");

                CameraApp app = CameraApp.sInstance;
                String[] coreRawStreamModes = JsonConfig.DEFAULT_CORE_RAW_STREAM_MODES;
                // Clears every pending app handler callback so earlier delayed retries do not pile
                // up with this one.
                app.mHandler.removeCallbacksAndMessages(null);

                // The retry runs 500 ms later with this runnable, the context and the error
                // bundle.
                app.postDelayed(
                        new QueryInterceptorDatabase$$ExternalSyntheticLambda1(
                                12, this, fsmContext, errorBundle),
                        500L);
            }
        }
    }

}
