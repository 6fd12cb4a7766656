/*
 * Applies a new orientation to a TextureManager from a queued task: when $r8$classId is 0 the run
 * stores the orientation on the manager and passes it to each of its GL components through
 * onRotate, and any other id does nothing. The caller's timestamp travels with the task only to
 * feed the debug timing log.
 */
package com.motorola.camera.ui.widgets.gl;

import android.os.SystemClock;
import android.util.Log;


import com.motorola.camera.Util;

import java.util.Iterator;

/**
 * Shared runnable. Case 0 applies a new orientation to every GL component. (The release build's
 * cases 1 and 2 were media3's own video-event dispatch, created inside media3, and are left out.)
 */
public final /* synthetic */ class OrientationUpdateRunnable implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ int f$1;
    public final /* synthetic */ long f$2;

    /**
     * The argument order (orientation, id, timestamp, receiver) differs from the field order, so a
     * caller must pass the orientation first and the id second.
     */
    public /* synthetic */ OrientationUpdateRunnable(int intArg, int classId, long longArg, Object receiver) {
        this.$r8$classId = classId;
        this.f$0 = receiver;
        this.f$1 = intArg;
        this.f$2 = longArg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int classId = this.$r8$classId;
        long longArg = this.f$2;
        int intArg = this.f$1;
        Object receiver = this.f$0;
        switch (classId) {
            case 0:
                TextureManager textureManager = (TextureManager) receiver;
                // In the debug log, dur covers the time since the caller's timestamp (longArg),
                // queueing included. dur2 covers only the rotate loop.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // Set before the loop, so the manager already holds the new orientation while each
                // component rotates.
                textureManager.mOrientation = intArg;
                Iterator it = textureManager.mComponents.values().iterator();
                while (it.hasNext()) {
                    iGlComponent icomponent = (iGlComponent) it.next();
                    // Null entries in the component map are skipped rather than rotated.
                    if (icomponent != null) {
                        icomponent.onRotate(intArg);
                    }
                }
                // Example: with longArg taken 12 ms before the task ran and a 3 ms loop, the log
                // reads dur:15, dur2:3.
                if (Util.KPI_DEBUG) {
                    Log.d("TextureManager", String.format("onRotate ori:%s, dur:%s, dur2:%s", Integer.valueOf(intArg), Long.valueOf(SystemClock.elapsedRealtime() - longArg), Long.valueOf(SystemClock.elapsedRealtime() - elapsedRealtime)));
                }
                return;
            default:
                return;
        }
    }
}
