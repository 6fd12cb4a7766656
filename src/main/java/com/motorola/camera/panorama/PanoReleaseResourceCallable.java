/*
 * Frees the engine's preview bitmap under the engine lock, recycling it only if it is present and
 * not yet recycled.
 */
package com.motorola.camera.panorama;

import com.motorola.camera.panorama.morpho.MorphoEngine;

public final class PanoReleaseResourceCallable extends PanoCallable
{
    public PanoReleaseResourceCallable() {
        super(null);
    }

    public String getTag() {
        return "PanoReleaseResourceCallable";
    }

    public PanoCallableReturn call() {
        MorphoEngine engine = MorphoEngine.getInstance();
        synchronized (engine) {
            if ((engine.mPreviewBitmap != null) && (!engine.mPreviewBitmap.isRecycled())) {
                engine.mPreviewBitmap.recycle();
            }
            // The reference is cleared in every case, so later readers see null rather than a
            // recycled bitmap.
            engine.mPreviewBitmap = null;
        }
        return new PanoCallableReturn((Object) null);
    }
}
