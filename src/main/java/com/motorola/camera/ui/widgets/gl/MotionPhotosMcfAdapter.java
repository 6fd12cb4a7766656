/*
 * MCF state adapter whose behavior depends on kind: kind 0 has a MotionPhotosComponent owner and
 * handles best-shot video triggers, kind 1 has a CloseAppRunnable owner and handles the empty MCF
 * queue. Each callback does nothing for the other kind.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.fsm.camera.states.runnables.CloseAppRunnable;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.mcf.McfCallbackBestShotVideo;
import com.motorola.camera.settings.SettingsHelper;

/**
 * MCF state adapter for MotionPhotosComponent (kind 0) and CloseAppRunnable (kind 1)
 */
public final class MotionPhotosMcfAdapter extends McfStateMachine.McfStateAdapter {
    public final int kind;
    public final Object owner;

    public MotionPhotosMcfAdapter(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Called when MCF notifies a best shot video trigger.
     */
    @Override
    public final void onBestShotVideoTrigger(McfCallbackBestShotVideo callback) {
        switch (kind) {
            case 0: {
                MotionPhotosComponent component = (MotionPhotosComponent) owner;
                // With motion photos disabled the trigger is ignored and nothing is stored for the
                // job.
                if (SettingsHelper.isMotionPhotoEnabled(((SurfaceTextureRenderer) component.mRenderer)
                        .isCliDisplay())) {
                    int jobId = callback.jobId;
                    // Check zoom value
                    if (component.motionPhotosNotEnabledForZoomValue(jobId)) {
                        return;
                    }
                    // Trigger times are divided by 1000 to match the encoder's presentation times:
                    // 10,000,000,000 and 12,500,000,000 give 10,000,000 and 12,500,000, a
                    // 2,500,000 span, so a clip job runs.
                    long startTs = callback.videoStartTs / 1000L;
                    long stopTs = callback.videoStopTs / 1000L;

                    Runnable task;
                    long duration = stopTs - startTs;

                    // Needs timestamps, at least one second of video and frames being encoded
                    if ((startTs == 0L && stopTs == 0L) ||
                            duration < 1000000L ||
                            !component.mFlags.contains(MotionPhotosComponent.Flag.PROCESS_FRAME)) {
                        // A null clip entry lets addMotionVideoImageData merge as soon as the JPEG
                        // is stored.
                        component.mSavedMap.put(jobId + "_VIDEO", null);
                        // Saved without a clip: the JPEG goes out as soon as it is in.
                        task = () -> component.generateMotionPhoto(jobId);
                    } else {
                        task = new MotionPhotosJobRunnable(this, startTs, stopTs, jobId);
                    }
                    // Both kinds of task run on the component's executor; with the executor
                    // stopped the task is dropped.
                    component.runOnExecutor(task);
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onQueueEmpty() {
        switch (kind) {
            case 1: {
                CloseAppRunnable closeApp = (CloseAppRunnable) owner;
                // The lock and flag make sure close is posted at most once, however often the
                // queue empties.
                synchronized (closeApp.mMcfCloseLock) {
                    if (!closeApp.mMcfClose) {
                        closeApp.mFsmContext.mHandler.post(() -> closeApp.close(true));
                        closeApp.mMcfClose = true;
                    }
                }
                return;
            }
            default:
                return;
        }
    }
}
