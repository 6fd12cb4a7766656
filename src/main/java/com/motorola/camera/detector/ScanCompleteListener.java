/*
 * Forwards a scan task's completion to MLKitBarcodeDetector.onComplete, on the worker thread while
 * it accepts work and on the calling thread once it has shut down.
 */
package com.motorola.camera.detector;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ScanCompleteListener implements OnCompleteListener {
    public final MLKitBarcodeDetector detector;
    public final long startTime;

    public ScanCompleteListener(MLKitBarcodeDetector detector, long startTime) {
        this.detector = detector;
        this.startTime = startTime;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        boolean submitted = false;
        MLKitBarcodeDetector detector = this.detector;
        long startTime = this.startTime;
        // The check runs under the executor's lock, which shutdown also holds, so submit never
        // reaches a shut-down executor.
        synchronized (detector.mExecutor) {
            if (!detector.mExecutor.isShutdown()) {
                detector.mExecutor.submit(() -> detector.onComplete(task));
                submitted = true;
            }
        }
        if (!submitted) {
            detector.onComplete(task);
        }
    }
}
