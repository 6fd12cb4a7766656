package com.motorola.camera.detector;

import androidx.collection.ArraySetKt;

import com.google.android.gms.internal.mlkit_vision_barcode.zzrl;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.internal.BarcodeScannerImpl;
import com.google.mlkit.vision.barcode.internal.zzb;
import com.google.mlkit.vision.barcode.internal.zze;
import com.google.mlkit.vision.barcode.internal.zzi;
import com.google.mlkit.vision.common.internal.MobileVisionBase;
import com.motorola.camera.CameraApp;

import java.util.concurrent.Executor;

import com.google.mlkit.common.MlKit;

/**
 * Scanner lifecycle task: classId 0 builds the scanner on the detector's executor, and any other
 * value closes it and shuts the executor down.
 */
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
                // Library initialization runs once per process even with several detectors alive.
                synchronized (MLKitBarcodeDetector.sLock) {
                    if (!MLKitBarcodeDetector.sInitialized) {
                        MlKit.initialize(CameraApp.sInstance);
                        MLKitBarcodeDetector.sInitialized = true;
                    }
                }
                Executor executor = sc.mExecutor;
                // Passing the detector's executor makes ML Kit run its callbacks on the same
                // single thread, so the non-null branch below keeps it.
                BarcodeScannerOptions barcodeScannerOptions = new BarcodeScannerOptions(0, false, executor);
                zze scannerFactory = (zze) MlKitContext.getInstance().get(zze.class);
                scannerFactory.getClass();
                zzi scannerTask = (zzi) scannerFactory.zza.get(barcodeScannerOptions);
                ExecutorSelector executorSelector = scannerFactory.zzb;
                if (executor != null) {
                    executorSelector.getClass();
                } else {
                    executor = (Executor) executorSelector.zza.get();
                }
                boolean isBundled = zzb.zzf();
                zzrl libraryInfo = ArraySetKt.zzb(true != isBundled ? "play-services-mlkit-barcode-scanning" : "barcode-scanning");
                // Assigned last, so mScanner becomes non-null only when fully built.
                sc.mScanner = new BarcodeScannerImpl(barcodeScannerOptions, scannerTask, executor, libraryInfo);
                return;
            default:
                // Teardown: mScanner is nulled before shutdown so later scan requests see null and
                // do nothing.
                MLKitBarcodeDetector closingDetector = this.detector;
                MobileVisionBase mobileVisionBase = closingDetector.mScanner;
                if (mobileVisionBase != null) {
                    mobileVisionBase.close();
                }
                closingDetector.mScanner = null;
                // Shutdown runs under the executor's monitor, the same lock the listeners hold
                // while checking isShutdown and submitting, so no submit can hit a shut-down
                // executor.
                synchronized (closingDetector.mExecutor) {
                    closingDetector.mExecutor.shutdown();
                }
                return;
        }
    }
}
