/*
 * Runs the app-close sequence. It flags pending captures and stops ML models, then takes one of
 * two paths. If sessions are open and MCF jobs are queued, it stops repeating requests on
 * previewing cameras and leaves the final close to close(). Otherwise, or if those stops time out,
 * run closes all cameras itself. close() is reached either from the MCF queue listener or from
 * CloseAppStatusListener, and the mCancelled and mMcfClose flags coordinate those threads. Every
 * path ends by resetting app-wide audio, notification, permission, settings and capture-review
 * state.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.analytics.AnalyticsHelper;
import com.motorola.camera.analytics.UserExitAppEvent;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraStateManager;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.callables.CaptureRequestAdapter;
import com.motorola.camera.device.callables.StopRepeatingListener;
import com.motorola.camera.device.exception.CameraNotOpenException;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.DnDHandler;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.subfsms.McfMlStateMachine;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.ShaderCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CloseAppRunnable extends CameraRunnable implements CameraListener<Void> {
    /**
     * Set by CloseAppStatusListener once it has scheduled close(false), so later status callbacks
     * don't schedule it again. It is cleared at the start of each run.
     */
    public boolean mCancelled;
    /**
     * Two-step handshake for the queue listener: the first empty-queue notification after run
     * resets it only sets it true, and the next one calls close(true). It is read and written only
     * under mMcfCloseLock.
     */
    public boolean mMcfClose;
    public final Object mMcfCloseLock = new Object();
    /**
     * Error listener shared by every stop-repeating and capture call in run, so any of their
     * failures becomes an ERROR trigger.
     */
    public final CloseAppListener mStopCameraListener = new CloseAppListener(this);
    public final McfStateMachine.McfStateAdapter mMcfQueueListener = new McfStateMachine.McfStateAdapter() {
        @Override
        public void onQueueEmpty() {
            // Example: run sets mMcfClose false and, if the queue is already empty, calls this
            // once, which sets it true without closing. The next empty-queue event then calls
            // close(true) and cancels the jobs.
            synchronized (mMcfCloseLock) {
                if (mMcfClose) {
                    close(true);
                }
                mMcfClose = true;
            }
        }
    };
    public final CloseAppStatusListener mCameraStatusListener = new CloseAppStatusListener(this);


    @Override
    public void run(StateKey stateKey, FsmContext fsmContext, Object extra) {
        // Marks every capture record still held as exiting before completion; the map size is read
        // again under a separate lock below.
        synchronized (ImageCaptureManager.class) {
            for (Object captureRecord : ImageCaptureManager.LazyLoader.INSTANCE.mCaptureRecordMap.values()) {
                ((CaptureRecord) captureRecord).mExitBeforeDone = true;
            }
        }
        BaseBundle sessionBundle = fsmContext.getBundle(FsmContext.BundleType.SESSION);
        int outstandingQueueSize;
        synchronized (ImageCaptureManager.class) {
            outstandingQueueSize = ImageCaptureManager.LazyLoader.INSTANCE.mCaptureRecordMap.size();
        }
        sessionBundle.putInt("OUTSTANDING_QUEUE_SIZE", outstandingQueueSize);

        super.run(stateKey, fsmContext, extra);
        CameraStateManager cameraStateManager = CameraService.getCameraStateManager();
        McfStateMachine mcf = (McfStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF);
        // Reset so the status listener can schedule exactly one close during this run.
        mCancelled = false;

        McfMlStateMachine mcfMlStateMachine = (McfMlStateMachine)
                fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF_ML);
        if (mcfMlStateMachine != null) {
            mcfMlStateMachine.stopAllModels();
        }

        // Stays true unless the deferred path is taken and every stop finishes within 2000 ms.
        // While true, all cameras are closed manually below.
        boolean performManualClose = true;
        if (!cameraStateManager.allCameraSessionsClosed()) {
            if (!mcf.isQueueEmpty()) {
                AnalyticsHelper analytics = CameraApp.sInstance.getAnalytics();
                Map stateMap = McfStateMachine.sStateMap;
                analytics.mSessionValues.putInt(stateMap.size(),
                        (String) UserExitAppEvent.MCF_QUEUE_SIZE.mName);
                // Starts true and stays true only if every request holder of every job has a
                // frame-collection failure or stop in its progress list. With no request holders
                // it stays true, so nothing is cancelled.
                boolean imageWriterFailed = true;

                synchronized (stateMap) {
                    for (Object mcfJobHolder : stateMap.values()) {
                        for (Object mcfRequestHolder :
                                ((McfStateMachine.McfJobHolder) mcfJobHolder).mMcfRequestHolderMap.values()) {
                            ArrayList progressList =
                                    ((McfStateMachine.McfRequestHolder) mcfRequestHolder).mProgressList;
                            imageWriterFailed &= progressList.contains(Mcf.ProgressType.FRAME_COLLECTION_FAILURE)
                                    || progressList.contains(Mcf.ProgressType.FRAME_COLLECTION_STOPPED);
                        }
                    }
                }
                // Cancel the queue if the jobs didn't fail or weren't stopped
                // and the MCF queue did not get an early unlock shutter.
                if (!imageWriterFailed) {
                    // True when no job has its unlock-shutter-early flag set; a single
                    // early-unlocked job keeps the queue from being cancelled.
                    boolean allJobsLockedEarly = true;
                    synchronized (stateMap) {
                        for (Object mcfJobHolder : stateMap.values()) {
                            allJobsLockedEarly &=
                                    !((McfStateMachine.McfJobHolder) mcfJobHolder).mIsUnlockShutterEarlyDone;
                        }
                    }
                    if (allJobsLockedEarly) {
                        mcf.cancelAllJobs();
                    }
                }

                // From here, a camera whose session or open state reaches CLOSE makes
                // CloseAppStatusListener schedule close(false).
                CameraService.getCameraStateManager().addStateListener(mCameraStatusListener);
                synchronized (mMcfCloseLock) { //ordering of these matter cross thread
                    mMcfClose = false; //ordering of these matter cross thread
                    mcf.addStateListener(mMcfQueueListener);
                    // Holding the lock keeps a notification from another thread from interleaving
                    // between adding the listener and this check. The direct call here only arms
                    // mMcfClose and does not close.
                    if (mcf.isQueueEmpty()) {
                        mMcfQueueListener.onQueueEmpty();
                    }
                }
                // The final close is now left to the listeners, unless the stops below time out.
                performManualClose = false;

                // Stop camera contexts in parallel.
                CameraStateManager manager = CameraService.getCameraStateManager();
                ArrayList<String> cameraIds = manager.getOpenSessionCameraIds();
                ArrayList<String> cameraIdsToStop = new ArrayList<>();
                for (String cameraId : cameraIds) {
                    int status = manager.getPreviewStatus(cameraId);
                    // Only cameras whose preview status is 1 get their repeating request stopped
                    // and waited on.
                    if (1 == status) {
                        cameraIdsToStop.add(cameraId);
                    }
                }
                // Example: two cameras to stop give a count of 2. If only one stop callback
                // arrives within 2000 ms, await returns false, timedOut is true and a manual close
                // follows. With no cameras the count is zero and await returns true at once.
                CountDownLatch countDownCloseLatch = new CountDownLatch(cameraIdsToStop.size());
                boolean timedOut = true;
                try {
                    boolean inCli = fsmContext.isCliDisplay();
                    for (String cameraId : cameraIdsToStop) {
                        final CountDownOnCloseListener listener =
                                new CountDownOnCloseListener(countDownCloseLatch);
                        CloseAppListener stopRepeatingListener = mStopCameraListener;
                        Handler handler = fsmContext.mHandler;
                        if (SettingsHelper.isRTBokehInHal(inCli)) {
                            // The current camera uses builder tag 2 and any other camera uses tag
                            // 8.
                            int tag =
                                    Objects.equals(cameraId, SettingsManager.getCurrentCameraId()) ?
                                            2 : 8;
                            final CaptureRequest.Builder builder =
                                    mFsmContext.getModeSetup().getBuilder(tag);
                            // After the repeating request stops, one more capture is sent from
                            // that builder, and only its completion counts the latch down. A
                            // failed capture sends ERROR instead, which leaves the latch to time
                            // out.
                            CameraService.stopRepeatingRequest(cameraId, new StopRepeatingListener() {
                                @Override
                                public void onStopRepeating() {
                                    CaptureRequest request = builder.build();
                                    CaptureRequestAdapter adapter = new CaptureRequestAdapter() {
                                        @Override
                                        public void onCaptureCompleted(CaptureRequest request,
                                                                       TotalCaptureResult result) {
                                            listener.onStopRepeating();
                                        }

                                        @Override
                                        public void onCaptureFailed(CaptureRequest request,
                                                                    CaptureFailure result) {
                                            mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
                                        }
                                    };
                                    CameraService.capture(cameraId, request, stopRepeatingListener, adapter, handler);
                                }
                            }, stopRepeatingListener, handler);
                        } else {
                            CameraService.stopRepeatingRequest(cameraId, listener,
                                    stopRepeatingListener, handler);
                        }
                        // The status is updated right after the stop is issued, without waiting
                        // for its callback.
                        CameraService.getCameraStateManager().setPreviewStatus(cameraId, 2);
                    }
                    timedOut =
                            !countDownCloseLatch.await(2000L,
                                    TimeUnit.MILLISECONDS);
                } catch (InterruptedException ignored) {
                }

                // An interrupt also leaves timedOut true, so it too falls back to a manual close.
                if (timedOut) {
                    performManualClose = true;
                }
            } else {
                // No MCF work is queued, so sessions are closed here, bounded by
                // closeCaptureSessions' wait, and the manual close below still runs.
                closeCaptureSessions(fsmContext);
                AnalyticsHelper analytics = CameraApp.sInstance.getAnalytics();
                analytics.mSessionValues.putInt(0,
                        (String) UserExitAppEvent.MCF_QUEUE_SIZE.mName);
            }
        }

        // Sent before any manual close; on the deferred path the cameras may still be open at this
        // point.
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.CLOSE_APP_COMPLETE));
        if (performManualClose) {
            boolean openCameraError = false;
            Object lastError = mFsmContext.mLastError;
            // mLastError supplies the OPEN_CAMERA_ERROR flag only when it is a Bundle; otherwise
            // false is passed on.
            if (lastError instanceof Bundle) {
                openCameraError = ((Bundle) lastError).getBoolean("OPEN_CAMERA_ERROR", false);
            }
            CameraModeSwitch.ModeCloseCameraRunnable.closeAllCameras(fsmContext, this,
                    openCameraError);
            // Surfaces are dropped after the cameras close; close() does the same on the deferred
            // path.
            fsmContext.mSurfaceManager.surfaceMap.clear();
        }

        // This reset runs whichever close path was taken, covering audio focus, notification
        // muting, locked settings and permission flags.
        VideoHelper.requestAudioFocus(false);
        DnDHandler.muteNotifications(false);
        SettingsManager.cleanUpLockedBut(Collections.emptyList());
        PermissionsManager permissionsManager = PermissionsManager.getInstance();
        permissionsManager.mCriticalPermissionsDenied = false;
        permissionsManager.mOptionalPermissionsDenied = false;
        ShaderCache shaderCache = ShaderCache.getInstance();
        // Shaders reload on a separate thread named ShaderCache, so run does not block on them.
        new Thread(shaderCache::loadShaders, "ShaderCache").start();
        PermissionsManager.getInstance().mCallback = null;
        synchronized (ImageCaptureManager.class) {
            ImageCaptureManager.LazyLoader.INSTANCE.mImageReviewListener = null;
        }
        synchronized (ImageCaptureManager.class) {}
    }

    /**
     * Final teardown for the deferred path: cancelJobs is true when called from the queue listener
     * and false from the status listener. Both listeners are removed first, so no further events
     * reach this runnable. Then any sessions still open are closed, and all cameras are closed
     * with no open-camera error flag.
     */
    public void close(boolean cancelJobs) {
        FsmContext fsmContext = mFsmContext;
        McfStateMachine mcf = (McfStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF);
        McfMlStateMachine mcfMlStateMachine = (McfMlStateMachine)
                fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF_ML);
        if (mcfMlStateMachine != null) {
            mcfMlStateMachine.stopAllModels();
        }
        mcf.removeStateListener(mMcfQueueListener);
        CameraService.getCameraStateManager().removeStateListener(mCameraStatusListener);
        if (cancelJobs) {
            mcf.cancelAllJobs();
        }
        if (!CameraService.getCameraStateManager().allCameraSessionsClosed()) {
            closeCaptureSessions(fsmContext);
        }
        CameraModeSwitch.ModeCloseCameraRunnable.closeAllCameras(fsmContext, this,
                false);
        fsmContext.mSurfaceManager.surfaceMap.clear();
    }

    /**
     * Closes every open session with a listener that counts down a latch sized to the open-session
     * count, then waits up to 2000 ms. On timeout it marks each of those camera ids closed through
     * CreateCaptureSessionRunnable.onSessionClosed, whether or not that camera's callback arrived.
     */
    public void closeCaptureSessions(FsmContext fsmContext) {
        ArrayList<String> cameraIds = CameraService.getCameraStateManager().getOpenSessionCameraIds();
        CountDownLatch countDownLatch = new CountDownLatch(cameraIds.size());
        CountDownOnCloseListener countDownOnCloseListener =
                new CountDownOnCloseListener(countDownLatch);
        CloseCaptureSessionRunnable.closeAllSessions(fsmContext, countDownOnCloseListener,
                this, true);

        try {
            if (!countDownLatch.await(2000L,
                    TimeUnit.MILLISECONDS)) {
                for(String cameraId : cameraIds) {
                    CreateCaptureSessionRunnable.onSessionClosed(fsmContext, cameraId);
                }
            }
        } catch (InterruptedException e) {}
    }


    @Override
    public void onComplete(Void aVoid) {

    }

    @Override
    public void onError(Exception exception) {
        // Only a CameraNotOpenException ends the close with CLOSE_APP_COMPLETE; other errors are
        // ignored here.
        if (exception instanceof CameraNotOpenException) {
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.CLOSE_APP_COMPLETE));
        }
    }
}
