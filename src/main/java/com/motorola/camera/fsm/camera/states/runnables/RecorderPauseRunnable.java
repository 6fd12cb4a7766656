/*
 * Pauses or resumes video recording, depending on the flag given at construction. run queues a
 * RecorderPauseCallable on the camera service, and its Long time comes back through onComplete.
 * onComplete records that time as a pause or resume time in both the session and the current
 * clip's recording time. It then sends RECORDING_PAUSED or RECORDING_RESUMED and stores
 * VIDEO_PAUSED in the video bundle.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CallableListener;
import com.motorola.camera.device.callables.RecorderPauseCallable;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;

public final class RecorderPauseRunnable extends CameraRunnable implements CallableListener<Long> {

    /**
     * True pauses and false resumes; the same flag picks the branch in onComplete, so each
     * instance does only one of the two.
     */
    public final boolean mPausing;

    public RecorderPauseRunnable(boolean pausing) {
        mPausing = pausing;
    }

    @Override
    public void run(StateKey key, FsmContext context, Object token) {
        super.run(key, context, token);
        RecorderPauseCallable callable = new RecorderPauseCallable(mPausing, this, context.mHandler);
        CameraService.LazyLoader.INSTANCE.addCallable(callable);
    }

    @Override
    public void onError(Exception ex) {
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR));
    }

    @Override
    public void onComplete(Long time) {
        // This is the session object RecorderPrepareRunnable creates, so it must exist before a
        // pause or resume completes.
        VideoSessionData sessionData = mFsmContext.mVideoSessionData;
        if (mPausing) {
            // Save pause time
            sessionData.mSessionTime.setPauseTime(time);
            sessionData.getCurrentCaptureVideoData().mRecTime.setPauseTime(time);
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.RECORDING_PAUSED));
            mFsmContext.getBundle(FsmContext.BundleType.VIDEO)
                    .putBoolean("VIDEO_PAUSED", true);
        } else {
            // Save resume time
            sessionData.mSessionTime.setResumeTime(time);
            sessionData.getCurrentCaptureVideoData().mRecTime.setResumeTime(time);
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.RECORDING_RESUMED));
            mFsmContext.getBundle(FsmContext.BundleType.VIDEO)
                    .putBoolean("VIDEO_PAUSED", false);
        }
    }
}
