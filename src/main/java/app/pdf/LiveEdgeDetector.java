/*
 * Drives live document-boundary detection on camera frames through a native
 * CameraCleanLiveEdgeDetectionAndroidShim. reset cancels any running job, cleans up the old shim
 * and builds a freshly configured one; the constructor and createShim both run it. A frame's bytes
 * wait in pendingBytes while detection runs. onFrameResult then hands those bytes back to the
 * BoundaryDetectionHandler's event sink and passes the boundary output on. reset and onFrameResult
 * share job, shim, detecting and pendingBytes under the object's monitor; the plain getters and
 * setters take no lock.
 */
package app.pdf;

import android.os.SystemClock;

import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim;
import com.adobe.magic_clean.CameraCleanUtils;

import java.nio.ByteBuffer;

import app.annot.CaptureTimings;
import app.live.BoundaryDetectionHandler;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineScopeKt;

public final class LiveEdgeDetector {
    public String docTypeName;
    public CameraCleanUtils.DocSelectorType docSelectorType;
    public boolean hasResult;
    public float scale;
    public ByteBuffer bgraBuffer = ByteBuffer.allocate(0);
    public boolean ready;
    public long lastTimestamp;
    public int frameCount;
    public CameraCleanLiveEdgeDetectionAndroidShim shim;
    public Job job;
    public int width;
    public int height;
    public int rotation;
    public boolean detecting;
    public byte[] pendingBytes;
    public BoundaryDetectionHandler callback;

    public LiveEdgeDetector() {
        this.ready = true;

        this.reset();
    }

    /** The gray frame detection reads next (the pooled frame bytes), null when none waits. */
    public final byte[] getBuffer() {
        return pendingBytes;
    }

    public final void setBuffer(byte[] bytes) {
        pendingBytes = bytes;
    }

    /** Builds the native shim anew, see {@link #reset()}. */
    public final void createShim() {
        reset();
    }

    /** Whether frames are handed to detection (the live boundary is on). */
    public final boolean isRunning() {
        return detecting;
    }

    public final void setRunning(boolean running) {
        detecting = running;
    }

    /** When the last frame went to detection; 0 when none went since the restart. */
    public final long getLastFrameTime() {
        return lastTimestamp;
    }

    public final void setLastFrameTime(long time) {
        lastTimestamp = time;
    }

    /**
     * Takes a detection result and the scope it ran in; the scope must be non-null. All the work
     * happens under the monitor, so it cannot interleave with reset.
     */
    public final void onFrameResult(
            CoroutineScope job, CameraCleanLiveEdgeDetectionAndroidShim.CCameraCleanLiveBoundaryOutput result) {
        Intrinsics.checkNotNullParameter(job, "job");

        synchronized (this) {
            // frameCount restarts at 0 whenever a last-frame time is recorded and counts up only
            // while that time is 0. For example, three results with lastTimestamp 0 leave
            // frameCount at 3, and the first result after a time is set drops it back to 0.
            if (lastTimestamp > 0) {
                frameCount = 0;
            } else {
                ++frameCount;
            }

            // Without a callback, the pending bytes stay in place and no output is passed on; only
            // job is cleared.
            BoundaryDetectionHandler cb = this.callback;
            if (cb != null) {
                byte[] pendingBytes = this.pendingBytes;
                // The frame's bytes go back to the handler's event sink before the field is
                // cleared, so getBuffer then returns null and the next frame can be stored.
                cb.detector.getEventSink().releaseBuffer(pendingBytes);

                this.pendingBytes = null;

                // Output is passed on only while the scope is still active and detection is
                // running; a reset in between clears detecting, so a late result is dropped. The
                // callback is read again before use.
                if (CoroutineScopeKt.isActive(job) && this.detecting) {
                    SystemClock.elapsedRealtime();
                    BoundaryDetectionHandler current = this.callback;
                    if (current != null) {
                        current.handleOutput(result);
                    }
                }
            }

            SystemClock.elapsedRealtime();

            // Clearing job after each result leaves reset nothing to cancel once the result has
            // arrived.
            this.job = null;
        }
    }

    public final void reset() {
        this.detecting = false;

        // Teardown takes the same monitor as onFrameResult, so no result is handled while the job
        // is cancelled and the shim cleaned up.
        synchronized (this) {
            this.detecting = false;
            Job runningJob = this.job;
            if (runningJob != null) {
                runningJob.cancel((java.util.concurrent.CancellationException) null);
            }

            this.job = null;
            CameraCleanLiveEdgeDetectionAndroidShim shim = this.shim;
            if (shim != null) {
                // The old native shim is cleaned up before its reference is dropped; on first
                // construction there is none, and this step is skipped.
                shim.cleanup();
            }

            this.shim = null;
        }

        // The new shim is configured outside the lock and stored only after every interval is set,
        // so this.shim never holds a half-configured shim.
        try {
            CameraCleanLiveEdgeDetectionAndroidShim shim = new CameraCleanLiveEdgeDetectionAndroidShim(0.1d);
            shim.setDisplayedBoundaryUpdateInterval(250L);
            shim.setLiveBoundaryHintUpdateInterval(250L);
            // The CaptureTimings singleton is created here on first use if nothing has made it
            // yet.
            if (CaptureTimings.instance == null) {
                CaptureTimings.instance = new CaptureTimings();
            }
            shim.setLiveBoundaryCaptureEnableInterval(1500L);
            this.shim = shim;
        } catch (UnsatisfiedLinkError error) {
            // native edge detection unavailable; shim stays unset
        } catch (NoClassDefFoundError error) {
            // native edge detection unavailable; shim stays unset
        }
    }
}
