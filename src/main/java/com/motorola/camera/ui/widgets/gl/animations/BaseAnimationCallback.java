/*
 * Empty default listener, so a subclass overrides only the events it handles. In this package,
 * TranslateAnimation reports start, update and end, and reports a cancel through onAnimationEnd
 * rather than onAnimationCancel.
 */
package com.motorola.camera.ui.widgets.gl.animations;

import com.motorola.camera.ui.widgets.gl.Vector3F;

/**
 * Callback of a texture Animation. Every method is a no-op here; listeners override the events
 * they need. The animation calls onAnimationStart when it starts, onAnimationRepeat at each new
 * pass, onAnimationCancel when it is cancelled and onAnimationEnd once it has finished.
 */
public class BaseAnimationCallback {

    public void onAnimationStart() {
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationCancel(Animation animation) {
    }

    public void onAnimationRepeat() {
    }

    /**
     * Receives the current position of a translate animation.
     */
    public void onAnimationUpdate(Vector3F value) {
    }
}
