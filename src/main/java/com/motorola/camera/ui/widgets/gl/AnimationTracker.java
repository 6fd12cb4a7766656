/*
 * Keeps GL animations keyed by integer id and advances them all once per frame in animationUpdate,
 * dropping each entry whose update returns false. Adding, cancelling, clearing and hasAnimation
 * lock the tracker, so they never interleave with a frame pass; existAnimation reads the
 * concurrent map without that lock. A cancel listener, when set, runs once at the end of the next
 * non-empty update and is then cleared.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.ui.widgets.gl.animations.Animation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AnimationTracker extends iAnimationTracker {
    public final ConcurrentHashMap mAnimationMap = new ConcurrentHashMap();
    public final ArrayList mAnimationsToRemove = new ArrayList();
    public Runnable mCancelListener = null;

    @Override // com.motorola.camera.ui.widgets.gl.iAnimationTracker
    public final synchronized void addAnimation(Animation animation, int i) {
        // Reusing an id replaces the earlier animation in the map.
        this.mAnimationMap.put(Integer.valueOf(i), animation);
    }

    /**
     * Returns false only when nothing is registered; otherwise true, even if every animation
     * finished during this pass.
     */
    public final boolean animationUpdate(float[] matrix) {
        synchronized (this) {
            if (this.mAnimationMap.isEmpty()) {
                return false;
            }
            for (Map.Entry entry : (Set<Map.Entry>) this.mAnimationMap.entrySet()) {
                if (entry.getValue() == null || !((Animation) entry.getValue()).animationUpdate(matrix)) {
                    // Finished ids are collected during the loop and removed after it; the list is
                    // cleared afterwards so it is empty at the start of every call.
                    this.mAnimationsToRemove.add((Integer) entry.getKey());
                }
            }
            Iterator it = this.mAnimationsToRemove.iterator();
            while (it.hasNext()) {
                this.mAnimationMap.remove((Integer) it.next());
            }
            this.mAnimationsToRemove.clear();
            // The listener runs inside the lock, after removals. With an empty map the early
            // return skips it, so it waits for a pass that has animations.
            Runnable cancelListener = this.mCancelListener;
            if (cancelListener != null) {
                cancelListener.run();
                this.mCancelListener = null;
            }
            return true;
        }
    }

    @Override // com.motorola.camera.ui.widgets.gl.iAnimationTracker
    public final synchronized void cancelAnimation(int i) {
        // Cancelling only notifies the animation; its entry stays until an update pass drops it.
        Animation animation = (Animation) this.mAnimationMap.get(Integer.valueOf(i));
        if (animation != null) {
            animation.cancelAnimation();
        }
    }

    public final synchronized void cancelAnimations() {
        for (Animation animation : (Collection<Animation>) this.mAnimationMap.values()) {
            animation.cancelAnimation();
        }
    }

    public final synchronized void clearAnimations() {
        this.mAnimationMap.clear();
    }

    public final boolean existAnimation(int i) {
        // Same check as hasAnimation but without taking the tracker lock.
        return this.mAnimationMap.containsKey(Integer.valueOf(i));
    }

    @Override // com.motorola.camera.ui.widgets.gl.iAnimationTracker
    public final synchronized boolean hasAnimation(int i) {
        return this.mAnimationMap.containsKey(Integer.valueOf(i));
    }
}
