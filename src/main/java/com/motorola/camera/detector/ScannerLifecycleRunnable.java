/*
 * Creates or closes the detector's ML Kit scanner on the detector's worker thread: classId 0 means
 * creation and any other value means closing. Creation initialises ML Kit once for all detectors
 * and builds a scanner that runs on the same executor. Closing releases the scanner, clears the
 * field and shuts the executor down.
 */
package com.motorola.camera.detector;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.motorola.camera.CameraApp;

import java.util.concurrent.Executor;

import com.google.mlkit.common.MlKit;

public final class ScannerLifecycleRunnable implements Runnable {
    public final int classId;
    public final MLKitBarcodeDetector detector;

    public ScannerLifecycleRunnable(MLKitBarcodeDetector sc, int classId) {
        this.classId = classId;
        this.detector = sc;
    }

    @Override
    public final void run() {
        switch (classId) {
            case 0:
                MLKitBarcodeDetector sc = this.detector;
                sc.getClass();
                // The lock is static, so two detectors created at the same moment still initialise
                // ML Kit only once.
                synchronized (MLKitBarcodeDetector.sLock) {
                    if (!MLKitBarcodeDetector.sInitialized) {
                        MlKit.initialize(CameraApp.sInstance);
                        MLKitBarcodeDetector.sInitialized = true;
                    }
                }
                Executor executor = sc.mExecutor;
                // Passing the detector's executor makes ML Kit run its callbacks on the same
                // single thread, so the non-null branch below keeps it.
                // All formats (0), no extra options.
                BarcodeScannerOptions barcodeScannerOptions = new BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(0)
                        .setExecutor(executor)
                        .build();
                sc.mScanner = BarcodeScanning.getClient(barcodeScannerOptions);
                return;
            default:
                MLKitBarcodeDetector closingDetector = this.detector;
                BarcodeScanner mobileVisionBase = closingDetector.mScanner;
                if (mobileVisionBase != null) {
                    mobileVisionBase.close();
                }
                // Cleared so that later scan tasks find no scanner and drop their frames.
                closingDetector.mScanner = null;
                synchronized (closingDetector.mExecutor) {
                    // This runs on the executor itself, and shutdown lets already-queued tasks
                    // finish while rejecting new ones. The lock-guarded isShutdown checks
                    // elsewhere keep callers from submitting after this point.
                    closingDetector.mExecutor.shutdown();
                }
                return;
        }
    }
}
