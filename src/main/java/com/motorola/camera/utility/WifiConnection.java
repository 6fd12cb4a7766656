package com.motorola.camera.utility;

import com.motorola.camera.utility.PostedTaskRunnable;

import com.motorola.camera.EventListener;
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
     * Only CameraNotOpenException sends CLOSE_APP_COMPLETE; any other error is ignored.
     */
    public void onError(Exception exception) {
        if (exception instanceof CameraNotOpenException) {
            ((FsmContext) mEvent.mFsmContext).sendTrigger(new Trigger(Trigger.Event.CLOSE_APP_COMPLETE));
        }
    }

    public int mAttempts = 0;
    public final EventListener mEventListener;
    public final ChangeEvent mEvent;
    public String    mPassword;
    public String    mSsid;
    public int       mType;
    public boolean   mIsHidden;
    /**
     * Built in the field initializer, so it holds this object before the constructor body sets the
     * other final fields.
     */
    public final PostedTaskRunnable mCheckForWifiRunnable = new PostedTaskRunnable(this);

    public WifiConnection(EventListener eventListener, ChangeEvent event) {

        mEventListener = eventListener;
        mEvent = event;
    }
}
