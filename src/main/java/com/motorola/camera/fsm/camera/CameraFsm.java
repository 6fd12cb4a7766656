package com.motorola.camera.fsm.camera;

import android.util.Log;

import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.Fsm;
import com.motorola.camera.jms.BgJobRunnable;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Wraps an Fsm whose work runs on the FsmContext handler thread.
 */
public final class CameraFsm implements iCameraFsm, iFsmLoader {
    public final Fsm mCameraFsm;
    public EnumMap mDelayStates;

    public CameraFsm(CameraFsm.LoadCallback loadCallback, ChangeEvent changeEvent) {
        FsmContext fsmContext = new FsmContext(this);
        this.mCameraFsm = new Fsm(this, fsmContext);
        // The states are all registered before the load task is posted, so that task sees the
        // complete state set.
        Iterator iterator = ((Set) changeEvent.mState).iterator();
        while (iterator.hasNext()) {
            this.mCameraFsm.addState((CameraState) iterator.next());
        }
        fsmContext.mHandler.post(new CameraFsmRunnable(8, this, loadCallback, changeEvent));
    }

    /**
     * Adds the listener for each state it asks about. Runs on the FsmContext handler thread; the
     * Controller posts it there.
     */
    public final void registerStateChangeListener(StateChangeListener listener) {
        new BgJobRunnable(4, this, listener).run();
    }

    /**
     * Removes the listener from the given states. Runs on the FsmContext handler thread, like
     * registerStateChangeListener.
     */
    public final void unregisterStateChangeListener(StateChangeListener listener, Collection states) {
        new CameraFsmRunnable(10, this, listener, states).run();
    }

    /**
     * Returns the trigger's result only for synchronous triggers; asynchronous ones always return
     * false.
     */
    public final boolean sendTrigger(Trigger trigger) {
        Fsm fsm = this.mCameraFsm;
        Trigger.Event event = Trigger.Event.ERROR;
        // ERROR triggers log the caller's stack to show who raised them.
        if (trigger.mEvent == event) {
            Log.e("CameraFsm", Log.getStackTraceString(new Exception("Dump ERROR Stack Trace")));
        }
        // Blocks the calling thread until the handler runs the trigger; calling this from the
        // handler thread itself would never return.
        if (trigger.mSyncronous) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            ((FsmContext) fsm.mFsmContext).mHandler.post(new CameraFsmRunnable(9, this, trigger, countDownLatch));
            try {
                countDownLatch.await();
            } catch (InterruptedException unused) {
            }
            return trigger.mResult;
        }
        ((FsmContext) fsm.mFsmContext).mHandler.post(new BgJobRunnable(5, this, trigger));
        return false;
    }

    /**
     * What the activity hands over, with the state collector, when it builds the state machine;
     * the load job receives it but calls nothing on it.
     */
    public static final class LoadCallback {
    }
}
