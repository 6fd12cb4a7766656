/*
 * Funnels camera device operations through one shared instance. Each static entry point wraps its
 * arguments in a callable object and posts it as message code 1 to the instance's handler. That
 * handler's looper runs on a thread started in the constructor, so operations run one at a time in
 * the order they were posted. The nested holder class creates the shared instance with variant 0,
 * which takes the branch that builds the handler and a CameraStateManager. The two Object fields
 * hold different types depending on the constructor variant, so callers cast them.
 */
package com.motorola.camera.device;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.util.SparseArray;


import com.motorola.camera.device.callables.CaptureRequestListener;
import com.motorola.camera.device.callables.CameraCallable;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.callables.CaptureRequestCallable;
import com.motorola.camera.device.callables.CreateCaptureRequestsCallable;
import com.motorola.camera.device.callables.CreateCaptureRequestListener;
import com.motorola.camera.device.callables.CreateReprocCaptureRequestCallable;
import com.motorola.camera.device.callables.McfSetEventsCallable;
import com.motorola.camera.device.callables.OpenCameraCallable;
import com.motorola.camera.device.callables.SetRepeatingBurstCallable;
import com.motorola.camera.device.callables.SetRepeatingRequestCallable;
import com.motorola.camera.device.callables.SetRepeatingRequestListener;
import com.motorola.camera.device.callables.StopRepeatingListener;
import com.motorola.camera.device.callables.StopRepeatingRequestCallable;
import com.motorola.camera.fsm.camera.states.runnables.OpenCameraRunnable;
import com.motorola.camera.mcf.McfParameters;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Queues camera device calls so that they run one after another on a dedicated handler thread.
 */
public class CameraService {

    /**
     * Holds a Handler in the default branch and a ByteArrayOutputStream for variant 6, and stays
     * null for variant 19.
     */
    public Object mServiceHandler;
    /**
     * Holds a CameraStateManager in the default branch, a SparseArray for variant 19, and a
     * DataOutputStream writing into mServiceHandler's buffer for variant 6.
     */
    public Object mCameraStateManager;

    /**
     * Any variant other than 6 or 19 takes the threaded setup; for example 0, as used by the
     * holder, starts the thread and builds the handler.
     */
    public CameraService(int variant) {
        if (variant != 6) {
            if (variant != 19) {
                CameraHandlerThread thread = new CameraHandlerThread();
                // The thread is started before getLooper is called so that the handler binds to
                // that thread's looper.
                thread.start();
                mServiceHandler = new Handler(thread.getLooper(), new MessageTaskCallback(0));
                mCameraStateManager = new CameraStateManager();
                return;
            }
            mCameraStateManager = new SparseArray<>();
            return;
        }
        // Initial capacity is 512 bytes; the stream on the next line wraps this same buffer, so
        // anything written through mCameraStateManager lands in mServiceHandler.
        mServiceHandler = new ByteArrayOutputStream(512);
        mCameraStateManager = new DataOutputStream((ByteArrayOutputStream) mServiceHandler);
    }

    /**
     * The cast holds because the holder builds the shared instance with variant 0, whose state
     * object is a CameraStateManager.
     */
    public static CameraStateManager getCameraStateManager() {
        return (CameraStateManager) CameraService.LazyLoader.INSTANCE.mCameraStateManager;
    }

    public static void openCamera(String cameraId, CameraListener callback,
            OpenCameraRunnable.OpenCameraRunnableCameraListener cameraListener, Handler cameraCallbackHandler) {
        // The callable receives both the service handler and the caller's callback handler, so it
        // can reach both threads.
        CameraService self = CameraService.LazyLoader.INSTANCE;
        self.addCallable(new OpenCameraCallable(cameraId, callback, cameraListener,
                cameraCallbackHandler, (Handler) self.mServiceHandler));
    }

    public static void createCaptureRequests(String cameraId, ArrayList requests,
            CameraListener callback, Handler cameraCallbackHandler) {
        CameraService.LazyLoader.INSTANCE.addCallable(
                new CreateCaptureRequestsCallable(cameraId, requests, callback,
                        cameraCallbackHandler));
    }

    /** Queues the building of a reprocess request from a capture's result. */
    public static void createReprocCaptureRequest(String cameraId, TotalCaptureResult result,
            CreateCaptureRequestListener callback, Handler cameraCallbackHandler) {
        CameraService.LazyLoader.INSTANCE.addCallable(
                new CreateReprocCaptureRequestCallable(cameraId, result, callback,
                        cameraCallbackHandler));
    }

    public static void capture(String cameraId, CaptureRequest request, CameraListener callback,
            CaptureRequestListener imageCapture, Handler cameraCallbackHandler) {
        // Delegates to the full overload with refresh set to false.
        capture(cameraId, request, callback, imageCapture, cameraCallbackHandler, false);
    }

    public static void capture(String cameraId, CaptureRequest request, CameraListener callback,
            CaptureRequestListener imageCapture, Handler cameraCallbackHandler, boolean refresh) {
        CameraService self = CameraService.LazyLoader.INSTANCE;
        // The service handler is passed in here as well as being used to queue the callable.
        CaptureRequestCallable callable = new CaptureRequestCallable(cameraId, request,
                callback, imageCapture, (Handler) self.mServiceHandler, cameraCallbackHandler,
                refresh);
        self.addCallable(callable);
    }

    public static void setRepeatingRequest(String cameraId, CaptureRequest request,
            CameraListener listener, SetRepeatingRequestListener setRepeatingRequestListener,
            Handler cameraCallbackHandler) {
        CameraService self = CameraService.LazyLoader.INSTANCE;
        SetRepeatingRequestCallable callable = new SetRepeatingRequestCallable(cameraId, request,
                listener, setRepeatingRequestListener, (Handler) self.mServiceHandler,
                cameraCallbackHandler);
        self.addCallable(callable);
    }

    public static void setRepeatingBurst(String cameraId, List requests, CameraListener listener,
            SetRepeatingRequestListener setRepeatingRequestListener,
            Handler cameraCallbackHandler) {
        CameraService self = CameraService.LazyLoader.INSTANCE;
        SetRepeatingBurstCallable callable = new SetRepeatingBurstCallable(cameraId, requests,
                listener, setRepeatingRequestListener, (Handler) self.mServiceHandler,
                cameraCallbackHandler);
        self.addCallable(callable);
    }

    public static void stopRepeatingRequest(String cameraId,
            StopRepeatingListener stopRepeatingListener, CameraListener listener,
            Handler cameraCallbackHandler) {
        CameraService self = CameraService.LazyLoader.INSTANCE;
        // Unlike the calls that start repeating requests, this callable is not given the service
        // handler.
        StopRepeatingRequestCallable callable = new StopRepeatingRequestCallable(cameraId,
                stopRepeatingListener, listener, cameraCallbackHandler);
        self.addCallable(callable);
    }

    public static void mcfSetEvents(McfParameters eventParameters) {
        // Event parameters are queued like device calls, so they take effect in order relative to
        // captures and repeating requests posted before them.
        CameraService.LazyLoader.INSTANCE.addCallable(new McfSetEventsCallable(eventParameters));
    }

    /**
     * Valid only on an instance built by the default branch, where mServiceHandler is a Handler.
     * Messages on one handler are handled in posting order on its looper thread, so calls made
     * from any thread are serialized.
     */
    public final void addCallable(CameraCallable callable) {
        Handler serviceHandler = (Handler) mServiceHandler;
        serviceHandler.sendMessage(
                serviceHandler.obtainMessage(1, callable));
    }

public static abstract class LazyLoader {
    /**
     * The instance is created once, when the class is first initialized, so the handler thread
     * starts the first time any static entry point runs.
     */
    public static final CameraService INSTANCE = new CameraService(0);
}
}
