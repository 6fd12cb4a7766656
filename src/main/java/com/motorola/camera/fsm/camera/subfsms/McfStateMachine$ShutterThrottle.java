package com.motorola.camera.fsm.camera.subfsms;

/**
 * Shutter throttle helper class
 */
public final class McfStateMachine$ShutterThrottle {
    /**
     * resetState restores these fields to the values declared here.
     */
    public boolean mShutterBlocked = false;
    public long mLastShutterTime = 0;
    public long mStartLastShutterTime = 0;
    /**
     * resetState sets this back to 50.
     */
    public long mDuration = 50;

    /**
     * Synchronized setter to be thread safe.
     *
     * @param blockShutter true to block the shutter
     */
    public final synchronized void setBlockShutter(boolean blockShutter) {
        // Locks the throttle itself, the same monitor resetState takes.
        mShutterBlocked = blockShutter;
    }
}
