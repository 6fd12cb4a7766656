/*
 * Guard that passes when VideoHelper judges the current capture's frame size and recording frame
 * rate thermally restricted. It fails when there is no session or capture data.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;

public final class VideoThermalCheckGuardRunnable implements GuardedTransitionRunnable {
    public VideoThermalCheckGuardRunnable() {
    }

    @Override
    public final boolean canTransition(Object context, Object object) {
        VideoSessionData videoSessionData = ((FsmContext) context).mVideoSessionData;
        // Null session data or a null current capture short-circuits to false before the media
        // recorder data is read.
        CapturedVideoData capturedVideoData =
                (videoSessionData != null) ?
                        videoSessionData.getCurrentCaptureVideoData() : null;
        return capturedVideoData != null &&
                VideoHelper.isThermalRestricted(
                        new VideoFormat(capturedVideoData.mMediaRecorderData.mVideoFrameSize,
                                capturedVideoData.mMediaRecorderData.mVideoFrameRateRecord,
                                false));
    }
}
