package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.ui.widgets.gl.animations.Animation;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks currently running animations for a UI component.
 * This allows a caller to query for animations running on a component
 * which can aid in preventing conflicts in animation usage.
 */
public abstract class iAnimationTracker {
    /**
     * Shared counter for callers to draw animation ids; incrementAndGet is atomic across threads.
     */
    public final AtomicInteger nextUniqueId = new AtomicInteger();

    /**
     * Track the given animation using the given id.
     * @param animation The animation.
     * @param id The associated id.
     */
    public abstract void addAnimation(Animation animation, int id);

    /**
     * Get whether or not we are tracking an animation with the given id.
     * @param id The id of the animation.
     * @return True if an animation with the given id is being tracked; false otherwise.
     */
    public abstract boolean hasAnimation(int id);

    /**
     * Cancels a tracked animation using the given id.
     * @param id The associated id.
     */
    public abstract void cancelAnimation(int id);
}
