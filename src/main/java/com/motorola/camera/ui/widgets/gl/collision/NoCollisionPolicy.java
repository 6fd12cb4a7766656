/*
 * Answers every check with false without reading the peeker, so even a null rect gives false.
 */
package com.motorola.camera.ui.widgets.gl.collision;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

/**
 * Default policy of every component: it never reacts to a peeker.
 */
public final class NoCollisionPolicy extends CollisionPolicy {
    @Override
    public boolean onCollisionCheck(RectWrapper peeker) {
        return false;
    }
}
