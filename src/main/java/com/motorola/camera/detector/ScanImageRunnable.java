/*
 * Runs one of two unrelated jobs, chosen by which constructor built it. Job 0 sends an image to
 * the detector's ML Kit scanner and attaches listeners: success hands the barcode list to
 * ScanResultListener on the main thread, failure is logged, and completion goes to
 * ScanCompleteListener. Job 1 turns a background-service status into a job-listener task posted on
 * the save-image service's job handler. The shared fields change meaning with the job, as the two
 * constructors show.
 */
package com.motorola.camera.detector;

import android.os.Bundle;

import android.util.Log;

import com.motorola.camera.background.service.jms.coprocessor.saveimageService.BgServiceCompanion;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.common.InputImage;
import com.motorola.camera.background.service.jms.coprocessor.saveimageService.BgServiceConnection;
import com.motorola.camera.background.service.jms.coprocessor.saveimageService.SaveImageServiceHandler;
import com.motorola.camera.background.service.jms.coprocessor.saveimageService.TransferJobListenerTask;

import kotlin.jvm.internal.Intrinsics;

public final class ScanImageRunnable implements Runnable {
    /**
     * 0 for the scan job and 1 for the service-status job; run treats any value other than 0 as
     * the service job.
     */
    public final int classId;
    public final int intValue;
    public final Object first;
    /**
     * Start uptime for the scan job and the job id for the service job.
     */
    public final long time;
    public final Object second;

    public ScanImageRunnable(MLKitBarcodeDetector sc, InputImage image, int rotation, long uptimeMillis) {
        this.classId = 0;
        this.first = sc;
        this.second = image;
        this.intValue = rotation;
        this.time = uptimeMillis;
    }

    public ScanImageRunnable(int status, BgServiceConnection bgServiceConnection, long jobId, Bundle bundle) {
        this.classId = 1;
        this.intValue = status;
        this.first = bgServiceConnection;
        this.time = jobId;
        this.second = bundle;
    }

    @Override
    public final void run() {
        Object payload = this.second;
        int code = this.intValue;
        Object owner = this.first;
        long timestamp = this.time;
        switch (this.classId) {
            case 0:
                MLKitBarcodeDetector sc = (MLKitBarcodeDetector) owner;
                InputImage inputImage = (InputImage) payload;
                BarcodeScanner barcodeScanner = sc.mScanner;
                // With no scanner, either because creation has not run yet or because close
                // already has, the frame is dropped and no listener is attached, so onComplete
                // never runs for it.
                if (barcodeScanner != null) {
                    Task task;
                    // Holding the scanner's monitor keeps the processing call atomic with respect
                    // to a close. ML Kit fails the task itself for a closed scanner or for an
                    // image under 32 x 32.
                    synchronized (barcodeScanner) {
                        task = barcodeScanner.process(inputImage);
                    }
                    ScanResultListener scanResultListener = new ScanResultListener(sc, inputImage, code, timestamp);
                    task.getClass();
                    java.util.concurrent.Executor mainThread = TaskExecutors.MAIN_THREAD;
                    task.addOnSuccessListener(mainThread, scanResultListener);
                    task.addOnFailureListener(mainThread, e -> Log.e("MLKitBarcodeDetector", "Barcode scan failed", e));
                    // Registered without an executor, so the Tasks API calls it on the main
                    // thread; ScanCompleteListener then moves the work onto the detector's thread.
                    task.addOnCompleteListener(new ScanCompleteListener(sc, timestamp));
                    return;
                }
                return;
            default:
                BgServiceConnection bgServiceConnection = (BgServiceConnection) owner;
                Bundle errorBundle = (Bundle) payload;
                BgServiceCompanion companion = BgServiceConnection.Companion;
                Intrinsics.checkNotNullParameter(bgServiceConnection, "this$0");
                Intrinsics.checkNotNullParameter(errorBundle, "$errorBundle");
                SaveImageServiceHandler.TransferJobListener consumerAdapter = bgServiceConnection.listener;
                // Status 1 posts a task with 0 and status 2 posts a task with 1. Any other status,
                // or a null listener, posts nothing.
                if (code != 1) {
                    if (code == 2 && consumerAdapter != null) {
                        ((SaveImageServiceHandler) consumerAdapter.loader).mJobProcessHandler.post(new TransferJobListenerTask(consumerAdapter, timestamp, 1));
                        return;
                    }
                    return;
                } else if (consumerAdapter != null) {
                    ((SaveImageServiceHandler) consumerAdapter.loader).mJobProcessHandler.post(new TransferJobListenerTask(consumerAdapter, timestamp, 0));
                    return;
                } else {
                    return;
                }
        }
    }
}
