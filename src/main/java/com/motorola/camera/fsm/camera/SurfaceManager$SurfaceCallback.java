package com.motorola.camera.fsm.camera;

import android.view.Surface;

/**
 * Called by forSurface once for each live matching surface.
 */
public interface SurfaceManager$SurfaceCallback {
    /**
     * @param s is guarantied to be valid. Although you should not store it.
     *
     */
    void onSurface(Surface s);
}
