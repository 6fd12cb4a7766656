/*
 * Empty marker interface with no members.
 */
package com.motorola.camera.mediacodec;

public interface MotionPhotosJpegDivert {
}
