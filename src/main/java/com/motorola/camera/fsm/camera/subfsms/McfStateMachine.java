package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable;
import com.motorola.camera.mcf.McfAuxFrameData;
import com.motorola.camera.mcf.McfParameters;
import com.motorola.camera.settings.SettingsManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;
import com.motorola.camera.mcf.Mcf;
import java.util.ArrayList;
import com.motorola.camera.mcf.McfCallbackAIScene;
import com.motorola.camera.mcf.McfCallbackArcsoftDrsd;
import com.motorola.camera.mcf.McfCallbackAutoCapture;
import com.motorola.camera.mcf.McfCallbackBSTDrsd;
import com.motorola.camera.mcf.McfCallbackBandingDetect;
import com.motorola.camera.mcf.McfCallbackBestShotVideo;
import com.motorola.camera.mcf.McfCallbackJGDrsd;
import com.motorola.camera.mcf.McfCallbackMotDrsdv2;
import com.motorola.camera.mcf.McfCallbackMotNVDetect;
import com.motorola.camera.mcf.McfMetadata;
import com.motorola.camera.mcf.McfRtDepthStatus;

/**
 * State class for McfRequestJobs
 */
public final class McfStateMachine extends SubStateMachine {
    /**
     * Shared by every instance; iteration needs a lock on this map since the synchronized wrapper
     * only guards single calls.
     */
    public static final Map<Integer, McfStateMachine.McfJobHolder> sStateMap =
            Collections.synchronizedMap(new LinkedHashMap<>());
    public final Bundle mBundle = new Bundle();
    public final HashSet<Integer> mCurrentFsmJobs = new HashSet<>();
    public final HashSet<McfStateMachine.McfCancelInterface> mCancelSet = new HashSet<>();
    public final Map<String, McfParameters.Mcf3aParams> m3aMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds a count reset to zero on resetState under its own lock.
     */
    public final McfStateMachine.BurstRefCount mQcMfnrBurstRefCount = new McfStateMachine.BurstRefCount();
    public final McfStateMachine.ShutterThrottle mShutterThrottle = new McfStateMachine.ShutterThrottle();

    public static boolean canSafelyChangeStreamSetup() {
        boolean safeToChangeStreams = true;
        synchronized (sStateMap) {
            for (McfStateMachine.McfJobHolder mcfJobHolder : sStateMap.values()) {
                for (McfStateMachine.McfRequestHolder mcfRequestHolder : mcfJobHolder.mMcfRequestHolderMap.values()) {
                    // A request counts as finished once any terminal progress type has been
                    // recorded.
                    boolean jobFinished =
                            mcfRequestHolder.mProgressList.contains(Mcf.ProgressType.FRAME_COLLECTION_FAILURE) ||
                                    mcfRequestHolder.mProgressList.contains(Mcf.ProgressType.FRAME_COLLECTION_STOPPED) ||
                                    mcfRequestHolder.mProgressList.contains(Mcf.ProgressType.CANCELLED) ||
                                    mcfRequestHolder.mProgressList.contains(Mcf.ProgressType.SEQ_STOPPED) ||
                                    mcfRequestHolder.mProgressList.contains(Mcf.ProgressType.STATE_MACHINE_FAILURE) ||
                                    mcfRequestHolder.mProgressList.contains(Mcf.ProgressType.STATE_MACHINE_STOPPED);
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
            for (McfStateMachine.McfCancelInterface mcfCancelInterface : mCancelSet) {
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

    /**
     * Once no MCF job is left in flight, the ZSL frames held for reprocessing have no user:
     * their images are closed and the map is emptied (the repeating request refills it).
     */
    public final void cleanUpUnusedZslBuffers() {
        if (isQueueEmpty()) {
            com.motorola.camera.saving.ImageCaptureManager.clearZslCaptureMap();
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

        McfParameters.Mcf3aParams mcf3aParams = new McfParameters.Mcf3aParams(result);
        // Keeps the latest 3A parameters per camera, overwriting the previous entry.
        m3aMap.put(cameraId, mcf3aParams);
    }

    public final void onPostViewFrame(SequenceIdentifier baseSequenceNumber, McfAuxFrameData frameData, Bundle result) {
        for (McfStateMachine.McfStateAdapter mcfStateAdapter
                : (CopyOnWriteArraySet<McfStateMachine.McfStateAdapter>) mStateListeners) {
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
            for (McfStateMachine.McfStateAdapter mcfStateAdapter
                    : (CopyOnWriteArraySet<McfStateMachine.McfStateAdapter>) mStateListeners) {
                mcfStateAdapter.onJobsCancelled();
            }
        }

        // Listeners may get both onJobsCancelled and onQueueEmpty for the same completion.
        if (isQueueEmpty()) {
            for (McfStateMachine.McfStateAdapter mcfStateAdapter
                    : (CopyOnWriteArraySet<McfStateMachine.McfStateAdapter>) mStateListeners) {
                mcfStateAdapter.onQueueEmpty();
            }
        }
    }


/**
 * Implementations are cast to McfCaptureRequestRunnable when all jobs are cancelled.
 */
public interface McfCancelInterface {
    /** Cancels every pending job; with cleanupAll true every job is cleaned up at once */
    void cancelAllJobs(boolean cleanupAll);
}

/**
 * State class stores transient request information to be reused at several subsequent jobs.
 * Such information can be cleared on request completion.
 */
public static final class McfJobHolder {
    public final Mcf.SceneMode mScene;
    /**
     * One entry per request in the job; a job is finished only when every entry has a terminal
     * progress.
     */
    public final LinkedHashMap<Integer, McfStateMachine.McfRequestHolder> mMcfRequestHolderMap = new LinkedHashMap<>();
    /**
     * Set once the early shutter unlock has been handled for this job.
     */
    public boolean mIsUnlockShutterEarlyDone = false;

    /**
     * The scene is fixed for the lifetime of the job.
     */
    public McfJobHolder(Mcf.SceneMode sceneMode) {
        mScene = sceneMode;
    }
}

/**
 * Progress of a single MCF request within a job.
 * @see McfStateMachine.McfJobHolder
 */
public static final class McfRequestHolder {
    /**
     * Terminal entries here decide whether stream setup may change.
     */
    public final ArrayList<Mcf.ProgressType> mProgressList = new ArrayList<>();
    public final Mcf.InstanceType mInstanceType;
    /**
     * Negative until an estimate is known.
     */
    public long mTimeEstimate = -1;

    public McfRequestHolder(Mcf.InstanceType instanceType) {
        mInstanceType = instanceType;
    }

    @Override
    public final String toString() {
        return "McfRequestHolder{" +
                "mInstanceType=" + mInstanceType +
                ", mProgressList=" + mProgressList +
                ", mTimeEstimate=" + mTimeEstimate +
                '}';
    }
}

/**
 * Listener adapter for {@link McfStateMachine} events.
 */
public static abstract class McfStateAdapter {
    /**
     * Called once all jobs complete after cancelAllJobs.
     */
    public void onJobsCancelled() {
        // To be overridden by state listeners.
    }

    /**
     * Called whenever a completed job leaves the shared queue empty.
     */
    public void onQueueEmpty() {
        // To be overridden by state listeners.
    }

    /**
     * Reports the estimated capture time.
     */
    public void onCaptureEstimate(long captureTime) {
        // To be overridden by state listeners.
    }

    public void onMotDRSDv2(McfCallbackMotDrsdv2 result) {
        // To be overridden by state listeners.
    }

    public void onArcsoftDRSD(McfCallbackArcsoftDrsd result) {
        // To be overridden by state listeners.
    }

    public void onJGDRSD(McfCallbackJGDrsd result) {
        // To be overridden by state listeners.
    }

    public void onBSTDRSD(McfCallbackBSTDrsd result) {
        // To be overridden by state listeners.
    }

    public void onAIScene(McfCallbackAIScene result) {
        // To be overridden by state listeners.
    }

    /**
     * Raised when a JPEG reprocess is needed for a shot slot of a job.
     */
    public void onJpegReprocRequest(SequenceIdentifier sequenceIdentifier, int jobId, Mcf.ShotSlot shotSlot,
            McfMetadata metadata) {
        // To be overridden by state listeners.
    }

    public void onDeducedSceneMode(Mcf.SceneMode mode) {
        // To be overridden by state listeners.
    }

    public void onDeducedRawSceneMode() {
        // To be overridden by state listeners.
    }

    public void onSceneProperty(Object result) {
        // To be overridden by state listeners.
    }

    /**
     * Forwarded from onPostViewFrame to every registered listener.
     */
    public void onPostView(SequenceIdentifier requestSequenceName,
                           McfAuxFrameData frame,
                           Bundle metadata) {
        // To be overridden by state listeners.
    }

    public void onRealTimeDepthStatus(McfRtDepthStatus result) {
        // To be overridden by state listeners.
    }

    public void onMotNVDetect(McfCallbackMotNVDetect result) {
        // To be overridden by state listeners.
    }

    public void onBandingDetect(McfCallbackBandingDetect result) {
        // To be overridden by state listeners.
    }

    public void onAutoCapture(McfCallbackAutoCapture result) {
        // To be overridden by state listeners.
    }

    public void onBestShotVideoTrigger(McfCallbackBestShotVideo result) {
        // To be overridden by state listeners.
    }
}

/**
 * Shutter throttle helper class
 */
/**
 * The number of QC MFNR burst frames requested and not yet delivered; writers change it while
 * holding the object's lock.
 */
public static final class BurstRefCount {
    public int count;

    /**
     * The shutter stays blocked while burst frames are outstanding.
     */
    public synchronized boolean block() {
        return count > 0;
    }
}

public static final class ShutterThrottle {
    /**
     * resetState restores these fields to the values declared here.
     */
    public boolean mShutterBlocked = false;
    public long mLastShutterTime = 0;
    public long mStartLastShutterTime = 0;
    /**
     * resetState sets this back to 50.
     */
    public long mDuration = 50;

    /**
     * Synchronized setter to be thread safe.
     *
     * @param blockShutter true to block the shutter
     */
    public final synchronized void setBlockShutter(boolean blockShutter) {
        // Locks the throttle itself, the same monitor resetState takes.
        mShutterBlocked = blockShutter;
    }
}
}
