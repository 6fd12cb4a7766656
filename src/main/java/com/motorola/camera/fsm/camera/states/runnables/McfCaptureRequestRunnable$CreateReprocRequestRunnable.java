package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.jms.BgJobManager$$ExternalSyntheticLambda0;

/**
 * Builds a reprocess capture request for one camera and hands the finished builder back on the
 * given handler.
 */
public final class McfCaptureRequestRunnable$CreateReprocRequestRunnable extends CreateCaptureRequestRunnable {
    public final Handler mHandler;
    public final boolean mIsMaster;
    public final String mCameraId;
    public final McfCaptureRequestRunnable$RequestListener mRequestListener;
    public final int mIdx;

    public McfCaptureRequestRunnable$CreateReprocRequestRunnable(String cameraId, McfCaptureRequestRunnable$RequestListener listener, Handler handler) {
        this.mCameraId = cameraId;
        // Read once here, so the camera's master status is fixed for this runnable's lifetime.
        this.mIsMaster = CameraService.getCameraStateManager().isMaster(cameraId);
        this.mRequestListener = listener;
        this.mIdx = 0;
        this.mHandler = handler;
    }

    @Override
    public final void run(StateKey key, FsmContext context, Object object) {
        super.run(key, context, object);
    }

    @Override
    public final void onComplete(Object object) {
        // Posting moves the builder off the calling thread onto the handler's thread before it is
        // used.
        this.mHandler.post(new BgJobManager$$ExternalSyntheticLambda0(9, this, (CaptureRequest.Builder) object));
    }
}
