package com.motorola.camera.fsm.camera.states;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.fragment.app.FragmentController;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera3.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Lets only one FSM own the camera at a time: entering waits for the current owner to release,
 * then tells other FSMs to close.
 */
public final class Main$SingleInstanceRunnable extends CameraRunnable {
    /**
     * Its mHost holds the identifier of the owning FSM, or null when none; the object also serves
     * as the monitor.
     */
    public static final FragmentController sActiveInstance = new FragmentController(1);
    /**
     * Maps FSM identifier to a weak reference so registration does not keep a finished FSM alive.
     */
    public static final HashMap sFsmMap = new HashMap();
    public final boolean mEnter;

    public Main$SingleInstanceRunnable(boolean enter) {
        this.mEnter = enter;
    }

    /**
     * Sends CLOSE_APP with FINISH_APP and an error message to every registered FSM except the one
     * given; entries whose FSM has been collected are skipped.
     */
    public static void sendCloseApp(Integer num) {
        StringBuilder sb = new StringBuilder();
        sb.append(num);
        String sb2 = sb.toString();
        HashMap hashMap = sFsmMap;
        Log.d("Main$SingleInstanceRunnable", "Sending close app event to other FSMs. Current fsm ID: " + sb2 + ". Running FSMs " + hashMap.keySet());
        BaseBundle baseBundle = new Bundle();
        baseBundle.putBoolean("FINISH_APP", true);
        baseBundle.putString("error_message", CameraApp.sInstance.getString(R.string.dialog_camera_error_requested_by_another_process));
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            // Compares by reference, not equals; Integer caching makes this hold only for small
            // identifiers.
            if (entry.getKey() != num) {
                FsmContext fsmContext = (FsmContext) ((WeakReference) entry.getValue()).get();
                if (fsmContext != null) {
                    fsmContext.sendTrigger(new Trigger(Trigger$Event.CLOSE_APP, baseBundle, false));
                }
            }
        }
    }

    @Override // com.motorola.camera.fsm.camera.CameraRunnable
    public final void run(StateKey stateKey, FsmContext fsmContext, Object obj) {
        super.run(stateKey, fsmContext, obj);
        Integer num = fsmContext.mIdentifier;
        if (this.mEnter) {
            sFsmMap.put(num, new WeakReference(fsmContext));
            synchronized (sActiveInstance) {
                // Waits at most 2000 ms from now for the current owner to release, e.g. after 1500
                // ms elapsed the next wait is 500 ms.
                long uptimeMillis = SystemClock.uptimeMillis() + 2000;
                while (sActiveInstance.mHost != null) {
                    long uptimeMillis2 = uptimeMillis - SystemClock.uptimeMillis();
                    if (uptimeMillis2 <= 0) {
                        Log.e("Main$SingleInstanceRunnable", String.format("timed out (waiting on %s)", sActiveInstance.mHost));
                        // On timeout or interrupt the wait is abandoned and this FSM takes
                        // ownership anyway.
                        break;
                    }
                    try {
                        sActiveInstance.wait(uptimeMillis2);
                    } catch (InterruptedException unused) {
                        break;
                    }
                }
                // Other FSMs are closed before ownership passes to this one.
                sendCloseApp(num);
                sActiveInstance.mHost = num;
            }
            return;
        }
        sFsmMap.remove(num);
        synchronized (sActiveInstance) {
            // Only the owner may clear ownership and wake one waiting enter; a mismatch is logged
            // and ownership is left unchanged.
            if (num.equals(sActiveInstance.mHost)) {
                sActiveInstance.mHost = null;
                sActiveInstance.notify();
            } else {
                Log.e("Main$SingleInstanceRunnable", String.format("instance mismatch (expected %s, got %s)", num, sActiveInstance.mHost));
            }
        }
    }
}
