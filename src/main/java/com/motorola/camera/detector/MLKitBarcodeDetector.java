/*
 * Tracks which barcode stays in view across camera frames, and owns the single worker thread and
 * ML Kit scanner that the rest of the package uses. The constructor queues scanner creation on
 * that executor and dispose queues closing and shutdown, so scanner setup, result processing,
 * completion handling and teardown run one at a time in the order they were submitted. Each
 * frame's result reaches processBarcodes in one of two ways: a non-empty list arrives through
 * ResultProcessingRunnable, and an empty one arrives from onComplete as null. processBarcodes
 * keeps a candidate and a confirmed current barcode, and with backoff on it counts runs of empty
 * frames.
 */
package com.motorola.camera.detector;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.motorola.camera.CameraThreadFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MLKitBarcodeDetector {
    /**
     * Single-thread executor that runs the lifecycle, result and completion tasks this package
     * submits. It is also the lock that every submit shares with shutdown, here and in the
     * listeners.
     */
    public final ExecutorService mExecutor;
    public final IMLKitBarcodeListener mBarcodeListener;
    /**
     * Null until the creation task has run, and null again after the close task; a scan task that
     * finds it null does nothing.
     */
    public BarcodeScanner mScanner;
    /**
     * Barcode from the latest frame, waiting for a later frame to confirm it.
     */
    public Barcode mCandidateBarcode;
    /**
     * Confirmed barcode. ResultProcessingRunnable builds a tidbit from it whenever it is non-null
     * after processBarcodes.
     */
    public Barcode mCurrentBarcode;
    public boolean mScanning = false;
    public boolean mScanAllowed = false;
    /**
     * Uptime in milliseconds of the last completed scan task, cancelled tasks included.
     */
    public long mLastCaptureTimeStamp;
    /**
     * Counts consecutive empty frames while backoff is on, stops at 9, and is reset by any
     * non-empty frame.
     */
    public int mBackoffFrameCounter = 0;
    /**
     * Rises to 1 on the 5th and to 2 on the 9th consecutive empty frame, and is reset together
     * with the counter.
     */
    public int mBackoffTimeBetweenScansFactor = 0;
    public final long mTimeBetweenScans;
    public final boolean mShouldBackoff;
    /**
     * Static guard, so MlKit.initialize runs once for all detector instances.
     */
    public static final Object sLock = new Object();
    public static boolean sInitialized = false;

    /** Who the detector works for; its engine gets the recognised barcodes as tidbits. */
    public interface IMLKitBarcodeListener {
        ScanningEngine getScanningEngine();
    }

    public MLKitBarcodeDetector(IMLKitBarcodeListener listener, int interBarcodeCaptureTime,
            boolean shouldBackoff) {
        mExecutor = Executors.newSingleThreadExecutor(new CameraThreadFactory(1));
        mBarcodeListener = listener;
        mTimeBetweenScans = interBarcodeCaptureTime;
        mShouldBackoff = shouldBackoff;
        // Creation runs on the worker thread, so mScanner stays null until this task has run.
        mExecutor.submit(new ScannerLifecycleRunnable(this, 0));
    }

    /** Frames are scanned only while allowed (photo idle). */
    public final void setScanAllowed(boolean scanAllowed) {
        mScanAllowed = scanAllowed;
    }

    /**
     * Closes the scanner and shuts the executor down, on the executor so it follows any queued
     * scan work.
     */
    public final void dispose() {
        // Cleared before queueing, so frames stop being allowed at once even while earlier work is
        // still queued.
        mScanAllowed = false;
        // Uses the same lock as the shutdown in ScannerLifecycleRunnable, so submit never meets a
        // shut-down executor. A second dispose before the first close runs queues another close,
        // which finds mScanner null and only repeats the shutdown.
        synchronized (mExecutor) {
            if (!mExecutor.isShutdown()) {
                mExecutor.submit(new ScannerLifecycleRunnable(this, 1));
            }
        }
    }

    /**
     * Completion handler: stamps the capture time and, for a task that was not cancelled, clears
     * mScanning so the next frame may be scanned.
     */
    public final void onComplete(Task task) {
        // Stamped for every outcome, including cancellation.
        mLastCaptureTimeStamp = SystemClock.uptimeMillis();
        if (!task.isCanceled()) {
            // A success with a null or empty list counts as a frame with no barcode, while
            // non-empty lists go through ResultProcessingRunnable instead. A failed task clears
            // mScanning without touching the barcode state.
            if (task.isSuccessful()
                    && (task.getResult() != null ? ((List) task.getResult()).size() : 0) == 0) {
                processBarcodes(null);
            }
            // Stays set for a cancelled task.
            mScanning = false;
        }
    }

    /**
     * A non-null list must be non-empty, because of get(0) below. Trace for a 1D code A: frame 1
     * makes A the candidate and current stays null. Frame 2 matches the candidate, so current
     * becomes the previous candidate object. Frame 3 matches both, and current becomes the newest
     * copy.
     */
    public final void processBarcodes(List<Barcode> barcodes) {
        // Value for mCurrentBarcode when the candidate is not confirmed below
        Barcode fallbackBarcode = null;
        if (barcodes != null) {
            mBackoffTimeBetweenScansFactor = 0;
            mBackoffFrameCounter = 0;
            Barcode candidate = mCandidateBarcode;
            Barcode match = null;
            if (candidate != null) {
                Iterator<Barcode> iterator = barcodes.iterator();
                while (iterator.hasNext()) {
                    Barcode item = iterator.next();
                    if (item != null) {
                        if (item == candidate) {
                            match = item;
                            break;
                        }
                        // Each frame yields new objects, so equal raw bytes count as the same
                        // code; two null byte arrays also compare equal.
                        if (Arrays.equals(item.getRawBytes(), candidate.getRawBytes())) {
                            match = item;
                            break;
                        }
                    }
                }
            }
            // With no match in this frame, the old candidate is dropped.
            mCandidateBarcode = match;
            // Falls back to the current barcode if it is still in view, and otherwise to the first
            // barcode in the list.
            if (match == null) {
                Barcode current = mCurrentBarcode;
                if (current != null) {
                    Iterator<Barcode> currentIterator = barcodes.iterator();
                    while (true) {
                        if (!currentIterator.hasNext()) {
                            match = null;
                            break;
                        }
                        Barcode item = currentIterator.next();
                        if (item != null) {
                            if (item != current) {
                                if (Arrays.equals(item.getRawBytes(), current.getRawBytes())) {
                                    match = item;
                                    break;
                                }
                            } else {
                                match = item;
                                break;
                            }
                        }
                    }
                }
                mCandidateBarcode = match;
                if (mCandidateBarcode == null) {
                    mCandidateBarcode = barcodes.get(0);
                }
            } else {
                // The previous candidate object, not the new match, becomes current if both checks
                // below fall through.
                fallbackBarcode = candidate;
            }
            Barcode newCandidate = mCandidateBarcode;
            int format = newCandidate != null ? newCandidate.getFormat() : -1;
            // Data Matrix, QR, PDF417 and Aztec are accepted on first sight
            if (format == 16 || format == 256 || format == 2048 || format == 4096) {
                mCurrentBarcode = mCandidateBarcode;
                return;
            }
            Barcode currentBarcode = mCurrentBarcode;
            Barcode candidateBarcode = mCandidateBarcode;
            // A non-2D candidate becomes current at once only when it matches the current one.
            // Otherwise current falls to fallbackBarcode below, for example to null when a
            // different 1D code has replaced the candidate.
            if (currentBarcode != null && candidateBarcode != null) {
                if (currentBarcode == candidateBarcode
                        || Arrays.equals(currentBarcode.getRawBytes(), candidateBarcode.getRawBytes())) {
                    mCurrentBarcode = mCandidateBarcode;
                    return;
                }
            }
        } else {
            // Trace with backoff on: empty frames 1 to 4 raise the counter to 4. Frame 5 sees 4
            // and lifts the factor to 1, frame 9 sees 8 and lifts it to 2, and from the 10th frame
            // on the counter rests at 9.
            if (mShouldBackoff) {
                int backoffFrameCounter = mBackoffFrameCounter;
                if (backoffFrameCounter == 4 || backoffFrameCounter == 8) {
                    mBackoffTimeBetweenScansFactor++;
                }
                if (backoffFrameCounter <= 8) {
                    mBackoffFrameCounter++;
                }
            }
            // The first empty frame only drops the candidate; a second empty frame in a row also
            // clears current through the last line.
            if (mCandidateBarcode != null) {
                mCandidateBarcode = null;
                return;
            }
        }
        mCurrentBarcode = fallbackBarcode;
    }
}
