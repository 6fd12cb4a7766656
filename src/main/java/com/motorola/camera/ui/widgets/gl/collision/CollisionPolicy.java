package com.motorola.camera.ui.widgets.gl.collision;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

/**
 * How a GL component reacts when another texture (the peeker, e.g. the touch ROI ring) comes near
 * or over it. The peeker rect is in the centred view coordinates the textures use.
 */
public abstract class CollisionPolicy {
    /**
     * Returns whether the component collides with the peeker.
     */
    public abstract boolean onCollisionCheck(RectWrapper peeker);
}
