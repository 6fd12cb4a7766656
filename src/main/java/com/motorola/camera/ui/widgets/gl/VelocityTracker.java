package com.motorola.camera.ui.widgets.gl;

import java.util.LinkedList;

/**
 * Class dealing with tracking the scroller's velocity for scrolling
 * purposes or limits.
 */
public final class VelocityTracker
{
    /**  Direction in which we are scrolling back */
    public int mScrollBackDirection = 0;

    /**
     * One sample of scrolling, kept so velocity can be judged over time.
     */
    public static final class Movement {
        /**
         * Duration of this movement.
         */
        public float mDuration;

        /**
         * Velocity of this movement.
         */
        public float mVelocity;

    }

    /**
     * Queue of tracked movements.
     */
    public final LinkedList<Movement> mMovementQueue = new LinkedList<Movement>();

}
