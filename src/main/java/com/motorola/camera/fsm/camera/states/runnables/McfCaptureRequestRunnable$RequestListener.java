package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.RequestWrapper;

/**
 * Callback that receives each capture request together with its request id.
 */
public interface McfCaptureRequestRunnable$RequestListener {
    void onRequest(int requestId, RequestWrapper request);
}
