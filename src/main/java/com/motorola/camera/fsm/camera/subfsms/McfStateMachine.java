package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.qrcode.decoder.Version$ECB;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable;
import com.motorola.camera.mcf.Mcf$ProgressType;
import com.motorola.camera.mcf.McfAuxFrameData;
import com.motorola.camera.mcf.McfParameters$Mcf3aParams;
import com.motorola.camera.settings.SettingsManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * State class for McfRequestJobs
 */
public final class McfStateMachine extends SubStateMachine {
    /**
     * Shared by every instance; iteration needs a lock on this map since the synchronized wrapper
     * only guards single calls.
     */
    public static final Map<Integer, McfStateMachine$McfJobHolder> sStateMap =
            Collections.synchronizedMap(new LinkedHashMap<>());
    public final Bundle mBundle = new Bundle();
    public final HashSet<Integer> mCurrentFsmJobs = new HashSet<>();
    public final HashSet<McfStateMachine$McfCancelInterface> mCancelSet = new HashSet<>();
    public final Map<String, McfParameters$Mcf3aParams> m3aMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds a count reset to zero on resetState under its own lock.
     */
    public final Version$ECB mQcMfnrBurstRefCount = new Version$ECB();
    public final McfStateMachine$ShutterThrottle mShutterThrottle = new McfStateMachine$ShutterThrottle();

    public static boolean canSafelyChangeStreamSetup() {
        boolean safeToChangeStreams = true;
        synchronized (sStateMap) {
            for (McfStateMachine$McfJobHolder mcfJobHolder : sStateMap.values()) {
                for (McfStateMachine$McfRequestHolder mcfRequestHolder : mcfJobHolder.mMcfRequestHolderMap.values()) {
                    // A request counts as finished once any terminal progress type has been
                    // recorded.
                    boolean jobFinished =
                            mcfRequestHolder.mProgressList.contains(Mcf$ProgressType.FRAME_COLLECTION_FAILURE) ||
                                    mcfRequestHolder.mProgressList.contains(Mcf$ProgressType.FRAME_COLLECTION_STOPPED) ||
                                    mcfRequestHolder.mProgressList.contains(Mcf$ProgressType.CANCELLED) ||
                                    mcfRequestHolder.mProgressList.contains(Mcf$ProgressType.SEQ_STOPPED) ||
                                    mcfRequestHolder.mProgressList.contains(Mcf$ProgressType.STATE_MACHINE_FAILURE) ||
                                    mcfRequestHolder.mProgressList.contains(Mcf$ProgressType.STATE_MACHINE_STOPPED);
                    // One unfinished request anywhere makes the result false; an empty map gives
                    // true.
                    safeToChangeStreams &= jobFinished;
                }
            }
        }
        return safeToChangeStreams;
    }

    public final void cancelAllJobs() {
        synchronized (sStateMap) {
            // The flag stays set until resetState clears the bundle, so later completions keep
            // reporting cancellation.
            mBundle.putBoolean("CANCELLED", true);
            for (McfStateMachine$McfCancelInterface mcfCancelInterface : mCancelSet) {
                ((McfCaptureRequestRunnable) mcfCancelInterface).cancelAllJobs(true);
            }
        }
    }

    public final boolean isQueueEmpty() {
        synchronized (sStateMap) {
            boolean isQueueEmpty = sStateMap.isEmpty();
            if (!isQueueEmpty) {
                Log.i(McfStateMachine.class.getSimpleName(),
                        "isQueueEmpty" +
                                ", currentFsmJobs: " + mCurrentFsmJobs +
                                ", all jobs: " + sStateMap.keySet());
            }
            return isQueueEmpty;
        }
    }

    @Override
    public final synchronized void resetState() {
        synchronized (mQcMfnrBurstRefCount) {
            mQcMfnrBurstRefCount.count = 0;
        }
        // Restore the shutter throttle to its initial state
        synchronized (mShutterThrottle) {
            mShutterThrottle.mShutterBlocked = false;
            mShutterThrottle.mLastShutterTime = 0;
            mShutterThrottle.mStartLastShutterTime = 0;
            mShutterThrottle.mDuration = 50;
        }
        m3aMap.clear();
        synchronized (sStateMap) {
            // Only this instance's jobs are removed; jobs of other instances stay in the shared
            // map.
            for (Integer zeResultQueueKey : mCurrentFsmJobs) {
                sStateMap.remove(zeResultQueueKey);
            }
            mCurrentFsmJobs.clear();
        }
        mBundle.clear();
    }

    @Override
    public final void onCaptureProgressed(CaptureResult result, String cameraId) {
    }

    @Override
    public final void onCaptureCompleted(CaptureResult result, String cameraId) {
        if (!(Boolean) SettingsManager.get(SettingsManager.MCF_ALLOW).mValue) {
            return;
        }

        if (!Objects.equals(SettingsManager.getCurrentCameraId(), cameraId)) {
            return;
        }

        McfParameters$Mcf3aParams mcf3aParams = new McfParameters$Mcf3aParams(result);
        // Keeps the latest 3A parameters per camera, overwriting the previous entry.
        m3aMap.put(cameraId, mcf3aParams);
    }

    public final void onPostViewFrame(SequenceIdentifier baseSequenceNumber, McfAuxFrameData frameData, Bundle result) {
        for (McfStateMachine$McfStateAdapter mcfStateAdapter
                : (CopyOnWriteArraySet<McfStateMachine$McfStateAdapter>) mStateListeners) {
            mcfStateAdapter.onPostView(baseSequenceNumber, frameData, result);
        }
    }

    public final void onJobCompleted(int jobNumber) {
        synchronized (sStateMap) {
            sStateMap.remove(jobNumber);
            mCurrentFsmJobs.remove(jobNumber);
        }
        // Read outside the lock, so another job may be added between the removal and this check.
        boolean canceled = mBundle.getBoolean("CANCELLED")
                && sStateMap.isEmpty();
        // Cancellation is reported only when the last remaining job finishes after a cancel.
        if (canceled) {
            for (McfStateMachine$McfStateAdapter mcfStateAdapter
                    : (CopyOnWriteArraySet<McfStateMachine$McfStateAdapter>) mStateListeners) {
                mcfStateAdapter.onJobsCancelled();
            }
        }

        // Listeners may get both onJobsCancelled and onQueueEmpty for the same completion.
        if (isQueueEmpty()) {
            for (McfStateMachine$McfStateAdapter mcfStateAdapter
                    : (CopyOnWriteArraySet<McfStateMachine$McfStateAdapter>) mStateListeners) {
                mcfStateAdapter.onQueueEmpty();
            }
        }
    }

}
