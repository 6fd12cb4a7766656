/*
 * Every capture, burst or repeating call goes through answer(). It records the request, updates
 * the AF state from the request's trigger and posts both callbacks with a built
 * TotalCaptureResult. Single captures and bursts then post frames() to feed their ImageReader
 * targets once. Repeating calls first go through stream(), which keeps posting frames on the main
 * looper every FRAME_MS until the repeating list is replaced, stopped or closed. REQUESTS and the
 * two counters are static and shared by every session, while the AF state, timestamp and repeating
 * list belong to one session.
 */
package com.motorola.camera.phone;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The stand-in phone's camera HAL (host part): Robolectric's capture session accepts requests but never answers them.
 * Each request, single or repeating, is answered once with onCaptureStarted and onCaptureCompleted, the result built
 * by Robolectric's TotalCaptureResultBuilder with the request's own crop region, AF/AE regions and modes, as a camera
 * that settles at once reports them, and its AF state as the requests' AF triggers left it. A capture also hands a
 * plain frame to each ImageReader target of its request.
 */
@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class StandInCaptureSession extends ShadowCameraCaptureSessionImpl {
    /**
     * Sequence ids count up across all sessions and are never reset, so every answered call gets a
     * new one, even one without a callback.
     */
    private static final AtomicInteger sSequence = new AtomicInteger();
    /**
     * Frame numbers only advance for requests that have a callback, because answer() returns
     * before taking one otherwise.
     */
    private static final AtomicInteger sFrame = new AtomicInteger();
    /** A frame time of the repeating request's stream, 30 frames a second. */
    private static final long FRAME_MS = 33;
    /**
     * Whether the stream also keeps the sensor's pace in real time (a frame at most every FRAME_MS): for a test whose
     * screen does work of its own with each frame, as the host's clock can run far ahead of real time.
     */
    public static volatile boolean sRealTime;
    /** Every request the camera has been handed, oldest first. */
    public static final List<CaptureRequest> REQUESTS = new CopyOnWriteArrayList<>();
    /**
     * The running repeating request or burst, until another one, stopRepeating or close: it streams frames to its
     * ImageReader targets as the phone's clock moves.
     */
    private volatile List<CaptureRequest> mRepeating;

    @RealObject private CameraCaptureSessionImpl mSession;
    /** Sensor timestamp of the last request answered. */
    private long mTimestamp;
    /** The AF state: locked by an AF trigger's start, inactive after its cancel, as it was between triggers. */
    private int mAfState = CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED;

    @Implementation
    @Override
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
            Handler handler) {
        // Streaming starts before the first answer. stream() replaces any earlier repeating list,
        // which ends that list's tick chain.
        stream(Collections.singletonList(request));
        // Only this first frame gets callbacks and a result; later stream frames feed ImageReaders
        // without any result.
        return answer(request, callback, executor(handler));
    }

    @Implementation
    @Override
    protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor,
            CameraCaptureSession.CaptureCallback callback) {
        stream(Collections.singletonList(request));
        return answer(request, callback, executor);
    }

    @Implementation
    @Override
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        // answer() runs first, so frames() reads the timestamp it just set. With no callback,
        // answer() sets no timestamp, so the frames reuse the previous one (0 before any answered
        // request).
        return frames(request, answer(request, callback, executor(handler)), executor(handler));
    }

    @Implementation
    @Override
    protected int captureSingleRequest(CaptureRequest request, Executor executor,
            CameraCaptureSession.CaptureCallback callback) {
        return frames(request, answer(request, callback, executor), executor);
    }

    @Implementation
    protected int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback,
            Handler handler) {
        // Returns -1 for an empty list; otherwise the sequence id of the last request.
        int sequence = -1;
        for (CaptureRequest request : requests) {
            // Each request is answered and its frames posted in turn on the same looper, so
            // callbacks and frames alternate request by request.
            sequence = frames(request, answer(request, callback, executor(handler)), executor(handler));
        }
        return sequence;
    }

    @Implementation
    protected int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback,
            Handler handler) {
        int sequence = -1;
        // The whole burst becomes the repeating list, which stream() cycles through one request
        // per frame time.
        stream(requests);
        // Each request gets its callbacks once now, but no frames until the first tick.
        for (CaptureRequest request : requests) sequence = answer(request, callback, executor(handler));
        return sequence;
    }

    @Implementation
    protected void stopRepeating() {
        // A changed field makes the running tick see a different list and stop posting.
        mRepeating = null;
    }

    @Implementation
    @Override
    protected void close() {
        // Ends the stream the same way stopRepeating does, then lets the parent shadow close the
        // session.
        mRepeating = null;
        super.close();
    }

    /**
     * Makes the requests the running repeating ones: at each frame time as the phone's clock (the main looper's) moves,
     * the next of them in turn hands a plain frame to each of its ImageReader targets ({@link StandInImageReader}).
     */
    private void stream(List<CaptureRequest> requests) {
        // Each call starts its own tick chain. The identity check in run() ties a chain to the
        // list it started with, so only the newest chain keeps running.
        mRepeating = requests;
        // Ticks always run on the main looper, whatever handler the caller gave, so the phone's
        // clock drives the stream.
        Handler clock = new Handler(Looper.getMainLooper());
        clock.postDelayed(new Runnable() {
            private int mFrame;
            private long mShown;

            @Override
            public void run() {
                // Compared by identity, not equality: a new singleton list for the same request
                // still ends this chain.
                if (mRepeating != requests) return;
                // In real-time mode, a tick that comes less than FRAME_MS of wall time after the
                // last frame only reschedules itself. For example, a tick 10 ms after the last
                // frame is skipped and tried again FRAME_MS of looper time later.
                if (sRealTime && System.nanoTime() - mShown < FRAME_MS * 1_000_000) {
                    clock.postDelayed(this, FRAME_MS);
                    return;
                }
                mShown = System.nanoTime();
                // Cycles through the list. With a burst of three, frames go to requests 0, 1, 2, 0
                // and so on. mFrame belongs to this chain, so a new stream starts again from the
                // first request.
                CaptureRequest request = requests.get(mFrame++ % requests.size());
                // Stream frames take the clock's time at the tick, since no result carries a
                // timestamp for them.
                long timestamp = SystemClock.elapsedRealtimeNanos();
                for (Surface target : targets(request)) StandInImageReader.post(target, timestamp);
                clock.postDelayed(this, FRAME_MS);
            }
        }, FRAME_MS);
    }

    private static Collection<Surface> targets(CaptureRequest request) {
        // getTargets is hidden API on CaptureRequest, so it is called by reflection.
        return ReflectionHelpers.callInstanceMethod(request, "getTargets");
    }

    private static Executor executor(Handler handler) {
        // A null handler falls back to the main looper, so callbacks and frames run there.
        Handler h = handler != null ? handler : new Handler(Looper.getMainLooper());
        return h::post;
    }

    private int answer(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Executor executor) {
        // The id is taken and the request recorded even without a callback, so REQUESTS holds
        // every submitted request.
        int sequence = sSequence.incrementAndGet();
        REQUESTS.add(request);
        Integer trigger = request.get(CaptureRequest.CONTROL_AF_TRIGGER);
        // Only non-IDLE triggers change the state: START locks focus, and any other trigger sets
        // INACTIVE. A request without a trigger keeps the last state.
        if (trigger != null && trigger != CaptureRequest.CONTROL_AF_TRIGGER_IDLE) {
            mAfState = trigger == CaptureRequest.CONTROL_AF_TRIGGER_START
                    ? CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED : CaptureResult.CONTROL_AF_STATE_INACTIVE;
        }
        // Without a callback, no frame number, timestamp or result is made, and mTimestamp keeps
        // its previous value.
        if (callback == null) return sequence;
        long frame = sFrame.incrementAndGet();
        long timestamp = SystemClock.elapsedRealtimeNanos();
        mTimestamp = timestamp;
        // AE and AWB always report converged and AF reports the tracked state, so code that waits
        // for them finds them settled in the first result.
        TotalCaptureResultBuilder result = TotalCaptureResultBuilder.newBuilder().setSequenceId(sequence)
                .set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
                .set(CaptureResult.CONTROL_AF_STATE, mAfState)
                .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
                .set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED);
        // copy() only sets keys the request carries, so a key the request leaves out is also
        // absent from the result.
        copy(request, result, CaptureRequest.SCALER_CROP_REGION, CaptureResult.SCALER_CROP_REGION);
        copy(request, result, CaptureRequest.CONTROL_AF_REGIONS, CaptureResult.CONTROL_AF_REGIONS);
        copy(request, result, CaptureRequest.CONTROL_AE_REGIONS, CaptureResult.CONTROL_AE_REGIONS);
        copy(request, result, CaptureRequest.CONTROL_AF_MODE, CaptureResult.CONTROL_AF_MODE);
        copy(request, result, CaptureRequest.CONTROL_AE_MODE, CaptureResult.CONTROL_AE_MODE);
        copy(request, result, CaptureRequest.CONTROL_MODE, CaptureResult.CONTROL_MODE);
        copy(request, result, CaptureRequest.FLASH_MODE, CaptureResult.FLASH_MODE);
        copy(request, result, CaptureRequest.CONTROL_ZOOM_RATIO, CaptureResult.CONTROL_ZOOM_RATIO);
        // the lens's focal length, which a camera reports in each result
        CameraCharacteristics lens = ReflectionHelpers.getField(ReflectionHelpers.getField(mSession, "mDeviceImpl"),
                "mCharacteristics");
        // Every result reports the first focal length in the device's characteristics; an empty
        // list there would throw.
        result.set(CaptureResult.LENS_FOCAL_LENGTH, lens.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)[0]);
        TotalCaptureResult total = result.build();
        // the builder leaves out the request and frame number that a device's result carries
        ReflectionHelpers.setField(CaptureResult.class, total, "mRequest", request);
        ReflectionHelpers.setField(CaptureResult.class, total, "mFrameNumber", frame);
        // Both callbacks run in one posted task, so onCaptureStarted comes right before its
        // onCaptureCompleted, with the same timestamp and frame number.
        executor.execute(() -> {
            callback.onCaptureStarted(mSession, request, timestamp, frame);
            callback.onCaptureCompleted(mSession, request, total);
        });
        return sequence;
    }

    /**
     * After a capture's callbacks, hands a plain frame with its result's sensor timestamp to each ImageReader target of
     * the request ({@link StandInImageReader}).
     */
    private int frames(CaptureRequest request, int sequence, Executor executor) {
        // Read when the capture is submitted, so a later answer() can't change the timestamp these
        // frames carry.
        long timestamp = mTimestamp;
        executor.execute(() -> {
            for (Surface target : targets(request)) StandInImageReader.post(target, timestamp);
        });
        return sequence;
    }

    private static <T> void copy(CaptureRequest request, TotalCaptureResultBuilder result, CaptureRequest.Key<T> from,
            CaptureResult.Key<T> to) {
        T value = request.get(from);
        // Keys the request doesn't set are skipped rather than written as null.
        if (value != null) result.set(to, value);
    }
}
