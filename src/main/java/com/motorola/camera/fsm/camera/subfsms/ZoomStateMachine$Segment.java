package com.motorola.camera.fsm.camera.subfsms;

/**
 * A major tick on the arc zoom bar, with the per-tick frame counters that drive blocking.
 */
public final class ZoomStateMachine$Segment {

    public final float mZoomRatio;
    /**
     * Frames seen just below (left) or above (right) the tick. They are reset when the ratio
     * leaves all tick windows.
     */
    public int mLeftCnt;
    public int mRightCnt;
    public boolean mBlocked;

    public ZoomStateMachine$Segment(float zoomRatio) {
        this.mZoomRatio = zoomRatio;
    }

    @Override
    public final String toString() {
        return "Segment { mZoomRatio " + this.mZoomRatio + ", mLeftCnt " + this.mLeftCnt + ", mRightCnt " + this.mRightCnt + ", mBlocked " + this.mBlocked + "}";
    }
}
