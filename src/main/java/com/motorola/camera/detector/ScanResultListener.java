/*
 * Receives a successful scan's barcode list on the main thread and queues a
 * ResultProcessingRunnable for it on the detector's worker thread, passing along the frame,
 * rotation and start time.
 */
package com.motorola.camera.detector;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public final class ScanResultListener implements OnSuccessListener {
    public final MLKitBarcodeDetector detector;
    public final InputImage image;
    public final int rotation;
    public final long startTime;

    public ScanResultListener(MLKitBarcodeDetector detector, InputImage inputImage, int rotation,
            long startTime) {
        this.detector = detector;
        this.image = inputImage;
        this.rotation = rotation;
        this.startTime = startTime;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object result) {
        MLKitBarcodeDetector detector = this.detector;
        InputImage image = this.image;
        int rotation = this.rotation;
        long startTime = this.startTime;
        List barcodes = (List) result;
        synchronized (detector.mExecutor) {
            // Empty lists are not queued here, because they reach processBarcodes as null through
            // onComplete. Nothing is queued after shutdown, which is checked under the same lock
            // that shutdown takes.
            if (!barcodes.isEmpty() && !detector.mExecutor.isShutdown()) {
                detector.mExecutor.submit(new ResultProcessingRunnable(detector, image, rotation, startTime, barcodes));
            }
        }
    }
}
