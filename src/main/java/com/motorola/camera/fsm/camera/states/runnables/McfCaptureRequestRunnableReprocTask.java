/*
 * Drives the end of MCF processing for a shared McfCaptureRequestRunnable, with classId choosing
 * the action. Value 0 sends the processing-complete trigger, flagged by whether any jobs remain in
 * the job map. Any other value starts pending reprocess requests from the runnable's reprocess
 * list. It does so only when the runnable is not cancelled and no job is still collecting frames
 * for a scene that must wait for collection to end. On this path each shared collection is read
 * under a lock on that collection.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import java.util.List;
import java.util.Collection;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable.BracketingCaptureRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable.McfJobHolder;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable.McfReprocHolder;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable.McfRequestHolder;
import com.motorola.camera.mcf.Mcf;

import java.util.HashSet;

public final class McfCaptureRequestRunnableReprocTask implements Runnable {
    public final int classId;
    public final McfCaptureRequestRunnable runnable;

    public McfCaptureRequestRunnableReprocTask(McfCaptureRequestRunnable runnable, int classId) {
        this.classId = classId;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        switch (classId) {
            case 0:
                runnable.sendMcfProcessingCompleteTrigger(!runnable.mMcfJobHolderMap.isEmpty());
                return;
            default:
                boolean hasFrameToReproc = false;
                // The job map is locked while its values are walked, so the job and request
                // holders are read together. The flag is OR-ed across every request, so one
                // matching request is enough to hold back reprocessing.
                synchronized (runnable.mMcfJobHolderMap) {
                    for (McfJobHolder mcfJobHolder : (Collection<McfJobHolder>) runnable.mMcfJobHolderMap.values()) {
                        for (McfRequestHolder mcfRequestHolder
                                : (Collection<McfRequestHolder>) mcfJobHolder.mMcfRequestHolderMap.values()) {

                            // A non-normal scene without early reproc is still collecting frames
                            hasFrameToReproc |= !mcfJobHolder.mRootRecord.mSceneMode.isNormal()
                                    && !(JsonConfig.mDeviceConfigHolder.mEarlyReprocScenes.contains(
                                    "ALL_SCENES")
                                    || JsonConfig.mDeviceConfigHolder.mEarlyReprocScenes.contains(
                                    mcfJobHolder.mRootRecord.mSceneMode.toString()))
                                    && mcfRequestHolder.mProgressTypeArray.contains(
                                    Mcf.ProgressType.FRAME_COLLECTION_STARTED)
                                    && !mcfRequestHolder.mProgressTypeArray.contains(
                                    Mcf.ProgressType.FRAME_COLLECTION_STOPPED)
                                    && !mcfRequestHolder.mProgressTypeArray.contains(
                                    Mcf.ProgressType.FRAME_COLLECTION_FAILURE);
                        }
                    }
                }

                // If frames are still being collected, or the runnable was cancelled, nothing is
                // started.
                if (!hasFrameToReproc && !runnable.isCancelled()) {
                    synchronized (runnable.mMcfReprocList) {
                        HashSet<Object> queuedCameraIds = new HashSet<>(2);
                        // Entries are walked in list order, and the walk stops at the first one
                        // that has no reprocess request.
                        for (McfReprocHolder mcfReprocHolder : (List<McfReprocHolder>) runnable.mMcfReprocList) {
                            BracketingCaptureRequestRunnable reprocRequest =
                                    mcfReprocHolder.mReprocRequest;
                            if (reprocRequest == null) {
                                break;
                            }

                            // The camera is recorded before the target test below, so an entry
                            // that is itself running marks its own camera as busy.
                            if (reprocRequest.mIsRunning && !reprocRequest.mIsComplete) {
                                queuedCameraIds.add(reprocRequest.mCameraId);
                            }

                            // An APP_JPEG_REPROC entry ends the walk when its camera already has a
                            // request in flight, so later entries wait as well. For example, if
                            // entry one is running on camera 0, a not-running APP_JPEG_REPROC
                            // entry for camera 0 at position two stops the loop before it can be
                            // started.
                            if (mcfReprocHolder.mSeqId.mFrameTarget
                                    == Mcf.FrameTarget.APP_JPEG_REPROC && queuedCameraIds.contains(
                                    reprocRequest.mCameraId)) {
                                break;
                            }

                            // Only requests that are not yet running are started, so calling this
                            // task again does not restart work that is already under way.
                            if (!reprocRequest.mIsRunning) {
                                reprocRequest.run(runnable.mState, runnable.mFsmContext, null);
                            }
                        }
                    }
                    return;
                }
                return;
        }
    }
}
