/*
 * Thread factory whose classId gives the camera's background executors their own named threads.
 * The names cover memory killing, barcode detection, AE processing, media store access, setting
 * sounds, and gallery work. Branch 2 delegates thread creation to Mcf, and every other classId
 * makes the motion photo processing thread.
 */
package com.motorola.camera;

import com.motorola.camera.mcf.Mcf;

import java.util.concurrent.ThreadFactory;

public final class CameraThreadFactory implements ThreadFactory {
   public final int classId;

   public CameraThreadFactory(int classId) {
    this.classId = classId;
   }


    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        switch(this.classId) {
            case 0:
                return new Thread(runnable, "MemKiller");
            case 1:
                return new Thread(runnable, "MLKitBarcodeDetector");
            case 2:
                // The thread's name and settings are left entirely to Mcf.
                return Mcf.createMcfThread(runnable);
            case 3:
                return new Thread(runnable, "AE_Processing");
            case 4:
                return new Thread(runnable, "MediaStoreClient");
            case 5:
                return new Thread(runnable, "SettingSoundPlayer");
            case 6:
                return new Thread(runnable, "CaptureBarGalleryComponent");
            default:
                Thread thread = new Thread(runnable, "motion_photo_process");
                // Priority 10 is Thread.MAX_PRIORITY, and only this thread gets it; the others
                // inherit the creating thread's priority.
                thread.setPriority(10);
                return thread;
        }
    }
}
