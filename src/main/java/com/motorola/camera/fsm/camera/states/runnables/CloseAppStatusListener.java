/*
 * Watches camera status while CloseAppRunnable waits on MCF jobs. The first time a camera's
 * session or open state reads CLOSE, it posts close(false) to the state machine's handler, so
 * teardown runs there rather than on the callback thread. It then sets mCancelled, which stops
 * later callbacks from scheduling a second close until the next run clears it.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraStateManager;

final class CloseAppStatusListener implements CameraStateManager.CameraStatusSmListener {

    private final CloseAppRunnable mRunnable;

    CloseAppStatusListener(CloseAppRunnable runnable) {
        mRunnable = runnable;
    }

    @Override
    public void onStatus(String cameraId, CameraStateManager.CameraStatusHolder status) {
        CameraStateManager manager = CameraService.getCameraStateManager();
        if (!mRunnable.mCancelled) {
            if (CameraStateManager.Status.CLOSE == manager.getCameraSession(cameraId)
                    || CameraStateManager.Status.CLOSE == manager.getCameraOpen(cameraId)) {
                mRunnable.mFsmContext.mHandler.post(
                        new Runnable() {
                    @Override
                    public void run() {
                        mRunnable.close(false);
                    }
                });
                mRunnable.mCancelled = true;
            }
        }
    }
}
