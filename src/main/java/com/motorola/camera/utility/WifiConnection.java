/*
 * Acts as a camera callback for a Wi-Fi connect step that runs inside the camera state machine.
 * connect() copies the network's SSID, password, type and hidden flag out of the state machine's
 * Wi-Fi bundle. It then posts a reused check runnable to the machine's handler. A successful
 * camera call needs no action, while CameraNotOpenException ends the flow by sending
 * CLOSE_APP_COMPLETE.
 */
package com.motorola.camera.utility;

import com.motorola.camera.utility.PostedTaskRunnable;

import android.os.Bundle;

import com.motorola.camera.EventListener;
import com.motorola.camera.detector.results.tidbit.WifiAp;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.exception.CameraNotOpenException;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;

public final class WifiConnection implements CameraListener {

    public void onComplete(Object result) {
        result = (Void) result;
    }

    /**
     * Other exceptions are ignored, so only a closed camera moves the state machine on.
     */
    public void onError(Exception exception) {
        if (exception instanceof CameraNotOpenException) {
            ((FsmContext) mEvent.mFsmContext).sendTrigger(new Trigger(Trigger.Event.CLOSE_APP_COMPLETE));
        }
    }

    /**
     * Reset to 0 by each connect() before the first check is posted.
     */
    public int mAttempts = 0;
    public final EventListener mEventListener;
    public final ChangeEvent mEvent;
    public String    mPassword;
    public String    mSsid;
    public int       mType;
    public boolean   mIsHidden;
    /**
     * One runnable built with this instance and reused, so each connect() re-posts the same
     * object.
     */
    public final PostedTaskRunnable mCheckForWifiRunnable = new PostedTaskRunnable(this);

    public WifiConnection(EventListener eventListener, ChangeEvent event) {

        mEventListener = eventListener;
        mEvent = event;
    }

    /**
     * Reads the network the scanned code named from the Wi-Fi bundle (stored on the way into the
     * connect state) and starts the checks: once Wi-Fi is on, the network is offered to the
     * system's add-network screen.
     */
    public void connect() {
        FsmContext fsmContext = (FsmContext) mEvent.mFsmContext;
        Bundle bundle = fsmContext.getBundle(FsmContext.BundleType.WIFI);
        mSsid = bundle.getString(WifiAp.KEY_SSID);
        mPassword = bundle.getString(WifiAp.KEY_PASSWORD);
        // Bundle returns 0 for a missing int, false for a missing boolean and null for a missing
        // string.
        mType = bundle.getInt(WifiAp.KEY_TYPE);
        mIsHidden = bundle.getBoolean(WifiAp.KEY_HIDDEN);
        mAttempts = 0;
        // Posted, not run inline, so the first check runs on the state machine's handler thread
        // after connect() returns.
        fsmContext.mHandler.post(mCheckForWifiRunnable);
    }
}
