package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Handler;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

import java.util.ArrayList;

public final class McfCaptureRequestRunnable$CreateFullFrameRequestsRunnable extends CameraRunnable
        implements CameraListener {

    public final String mCameraId;
    public final boolean mIsMaster;
    public final McfCaptureRequestRunnable$RequestListener mRequestListener;
    public final ArrayList mRequests;
    public final int mSize;
    public final Handler mHandler;

    @Override
    public final void run(StateKey expectedState, FsmContext fsmContext, Object event) {
        super.run(expectedState, fsmContext, event);

        // run appends mSize wrappers to mRequests and never clears it, so running the same
        // instance twice would double the list.
        for (int i = 0; i < mSize; i++) {
            mRequests.add(new RequestWrapper(3, 2, mIsMaster));
        }

        Handler handler = fsmContext.mHandler;
        // CameraService calls back into this listener on the FSM handler.
        CameraService.createCaptureRequests(mCameraId, mRequests, this, handler);
    }

    /**
     * Construct a full frame requests runnable.
     *
     * @param cameraId        CameraDevice ID to create requests with
     * @param requestListener Listener notified once the requests are created.
     * @param size            Number of requests to create.
     * @param handler         Handler on which the request listener is notified.
     */
    public McfCaptureRequestRunnable$CreateFullFrameRequestsRunnable(
            String cameraId, McfCaptureRequestRunnable$RequestListener requestListener, int size, Handler handler) {
        mCameraId = cameraId;
        // Master status is resolved once here at construction, not again when run executes.
        mIsMaster = CameraService.getCameraStateManager().isMaster(mCameraId);
        mRequestListener = requestListener;
        mRequests = new ArrayList(size);
        mSize = size;
        mHandler = handler;
    }

    @Override
    public final void onComplete(Object result) {
        // The listener gets the same list object that was filled in run, posted on the
        // caller-supplied handler.
        mHandler.post(() -> mRequestListener.onCreatedRequest(mRequests));
    }

    /**
     * Errors are ignored, so the request listener is never notified when creation fails.
     */
    @Override
    public final void onError(Exception exception) {
    }
}
