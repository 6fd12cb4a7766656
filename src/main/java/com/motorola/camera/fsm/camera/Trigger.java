package com.motorola.camera.fsm.camera;

/**
 * Trigger to change state in the FSM
 */
public final class Trigger {
    public final Trigger$Event mEvent;
    public final Object mData;
    public final boolean mSyncronous;
    /**
     * Mutable, and not part of equals or hashCode.
     */
    public boolean mResult = false;

    /**
     * Defaults to CAMERA_SWITCH_PREVIEW_END with no data, not synchronous.
     */
    public Trigger() {
        this(Trigger$Event.CAMERA_SWITCH_PREVIEW_END, null, false);
    }

    /**
     * Constructor - with event enum
     *
     * @param event Trigger event
     */
    public Trigger(Trigger$Event event) {
        this(event, null, false);
    }

    /**
     * Constructor - with event enum, data object and synchronous flag.
     *
     * @param event      Trigger event
     * @param data       Associated data
     * @param syncronous If true, event processed synchronously.
     */
    public Trigger(Trigger$Event event, Object data, boolean syncronous) {
        mEvent = event;
        mData = data;
        mSyncronous = syncronous;
    }

    /**
     * Only mEvent counts, so triggers with different data or sync flags are equal and hash alike.
     */
    @Override
    public boolean equals(Object cmp) {
        return this == cmp ||
                (cmp != null && this.getClass() == cmp.getClass() &&
                        mEvent == ((Trigger) cmp).mEvent);
    }

    @Override
    public int hashCode() {
        return mEvent.hashCode();
    }

    @Override
    public String toString() {
        return "Trigger{" +
                "mEvent=" + mEvent +
                ", mData=" + mData +
                '}';
    }
}
