/*
 * Checks whether every surface a SurfaceManager reports is an output target of one CaptureRequest,
 * and leaves the answer in two one-element boolean arrays. f$0 records whether any surface came at
 * all, and f$1 whether all of them were targets. f$1 must start true, because onSurface can only
 * turn it false.
 */
package com.motorola.camera.ui.widgets.gl;

import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

public final /* synthetic */ class RequestTargetSurfaceCheck implements ListenerSet.Event, SurfaceManager.SurfaceCallback {
    /**
     * Held as Object and cast in onSurface. f$0 and f$1 must be boolean arrays of at least one
     * element and f$2 a CaptureRequest, or the casts throw ClassCastException.
     */
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;
    public final /* synthetic */ Object f$2;

    public /* synthetic */ RequestTargetSurfaceCheck(Object obj, Object obj2, Object obj3) {
        this.f$0 = obj;
        this.f$1 = obj2;
        this.f$2 = obj3;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        ((AnalyticsListener) obj).getClass();
    }

    /**
     * Surface callback folding into two one-element arrays. surfaceSeen is set whenever any
     * surface is reported. allTargets stays true only while every reported surface is a target of
     * the capture request, so one miss keeps it false.
     */
    @Override // com.motorola.camera.fsm.camera.SurfaceManager.SurfaceCallback
    public final void onSurface(Surface surface) {
        boolean[] surfaceSeen = (boolean[]) this.f$0;
        boolean[] allTargets = (boolean[]) this.f$1;
        CaptureRequest captureRequest = (CaptureRequest) this.f$2;
        Byte trueByte = RequestBuilderHelper.TRUE_BYTE;
        boolean targeted = true;
        surfaceSeen[0] = true;
        // Once one surface has missed, later surfaces skip the reflective lookup.
        if (allTargets[0]) {
            // Reads the request's target surfaces through reflection
            Method method = Util.GET_TARGETS_MTD;
            boolean contains;
            // If the reflective method is missing or fails, the surface counts as not targeted, so
            // the result leans to false rather than throwing.
            if (method != null) {
                try {
                    // The request's targets are fetched anew for each surface, and contains
                    // compares them to the reported surface with equals.
                    contains = ((Collection) method.invoke(captureRequest)).contains(surface);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    contains = false;
                }
            } else {
                contains = false;
            }
            if (!contains) {
                targeted = false;
            }
        } else {
            targeted = false;
        }
        // Example: surfaces A then B, where only A is a target. After A, f$1 stays true; after B
        // it becomes false and stays false for any surface after.
        allTargets[0] = targeted;
    }
}
