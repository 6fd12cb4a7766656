/*
 * Tracks running animations by integer id and switches the renderer's mode to match: adding one
 * asks for continuous rendering of the owning component, and animationUpdate advances each
 * animation, drops those that report they are finished, and returns to rendering when dirty once
 * none remain.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.ui.widgets.gl.animations.Animation;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extends the basic {@link iAnimationTracker} functionality to set the renderer to continuously
 * render when the traker has animations running and back to dirty rendering when there's no
 * animation being tracked.
 */
public final class ContinuouslyRenderingAnimationTracker extends iAnimationTracker {

    public final iRenderer renderer;
    public final iGlComponent component;
    /**
     * Concurrent map, so adding from another thread while animationUpdate iterates does not throw;
     * reusing an id replaces the earlier animation.
     */
    public final ConcurrentHashMap<Integer, Animation> animationMap;

    public ContinuouslyRenderingAnimationTracker(iRenderer renderer, iGlComponent component) {
        this.renderer = renderer;
        this.component = component;
        this.animationMap = new ConcurrentHashMap<>();
    }

    @Override
    public void addAnimation(Animation animation, int id) {
        animationMap.put(id, animation);
        ((SurfaceTextureRenderer) renderer).requestRenderContinuously(component);
    }

    @Override
    public void cancelAnimation(int id) {
        // Cancelling leaves the entry in the map; it is removed only when its animationUpdate
        // returns false.
        Animation anim = animationMap.get(id);

        if (anim != null) {
            anim.cancelAnimation();
        }
    }

    public boolean animationUpdate(float[] projMatrix) {
        // With nothing tracked it returns false and leaves the render mode alone.
        if (animationMap.isEmpty()) {
            return false;
        }

        for (final Iterator<Animation> it = animationMap.values().iterator(); it.hasNext();) {
            Animation value = it.next();
            if (!value.animationUpdate(projMatrix)) {
                it.remove();
            }
        }

        // The last animations may finish during this pass, and true is still returned for it.
        if (animationMap.isEmpty()) {
            ((SurfaceTextureRenderer) renderer).requestRenderWhenDirty(component);
        }
        return true;
    }

    @Override
    public boolean hasAnimation(int id) {
        return animationMap.containsKey(id);
    }
}
