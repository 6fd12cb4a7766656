/*
 * Callback interface with a single no-argument method that signals a video is ready.
 */
package com.motorola.camera.mediacodec;

public interface MotionPhotoVideoListener {
    void onVideoReady();
}
