/*
 * Base class for per-capture state trackers: subclasses receive capture callbacks and publish
 * changes to listeners held in one shared set.
 */
package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.CaptureResult;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class SubStateMachine {
    /**
     * Copy-on-write, so notification loops iterate over a snapshot while listeners are added or
     * removed; adding a listener that is already present has no effect.
     */
    public final CopyOnWriteArraySet mStateListeners = new CopyOnWriteArraySet();

    /**
     * Null listeners are rejected with IllegalArgumentException instead of being stored.
     */
    public synchronized void addStateListener(Object listener) {
        if (listener != null) {
            this.mStateListeners.add(listener);
        } else {
            throw new IllegalArgumentException("listener should not be null");
        }
    }

    public abstract void onCaptureCompleted(CaptureResult captureResult, String cameraId);

    public abstract void onCaptureProgressed(CaptureResult captureResult, String cameraId);

    public abstract void resetState();

    public final synchronized void removeStateListener(Object listener) {
        if (listener != null) {
            this.mStateListeners.remove(listener);
        } else {
            throw new IllegalArgumentException("listener should not be null");
        }
    }
}
