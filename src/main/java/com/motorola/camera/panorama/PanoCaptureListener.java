/*
 * Extends PanoListener with two progress callbacks. One carries a bitmap and counts, and the other
 * adds width, angles, orientation and heading.
 */
package com.motorola.camera.panorama;

import android.graphics.Bitmap;

public interface PanoCaptureListener extends PanoListener {
    void onProgress(Bitmap bitmap, int progress, int totalCounts);
    void onProgress(int width, Bitmap bitmap, int progressCount, double currentAngle, double targetAngle, int orientation, int heading);
}
