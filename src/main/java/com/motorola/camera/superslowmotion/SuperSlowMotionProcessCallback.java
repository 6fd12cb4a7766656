/*
 * Events a transcode reports back: completion, progress as a float, and errors.
 */
package com.motorola.camera.superslowmotion;

public interface SuperSlowMotionProcessCallback {
    void onProcessingComplete();

    void onProcessingProgressChanged(float progress);

    void onProcessingError();
}
