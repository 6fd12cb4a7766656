/*
 * Closes every open camera capture session, optionally stopping the ML models first and, when the
 * MCF state machine still has queued jobs, cancelling them and waiting for them to finish before
 * closing. run starts a CLOSE_SESSION KPI record when KPI logging is on and hands off to
 * closeAllSessions. closeAllSessions either calls closeAllCameraSessions directly or registers a
 * listener that calls it once the MCF jobs are cancelled. closeAllCameraSessions handles one
 * camera per call: it may queue an abort, marks the session CLOSING and queues a close. From the
 * close listener it calls itself again, or sends CLOSE_SESSION_COMPLETE when no further camera id
 * was listed.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.CameraKpiRecorder;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraStateManager;
import com.motorola.camera.device.callables.AbortCapturesRequestCallable;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.callables.CloseCaptureSessionCallable;
import com.motorola.camera.device.callables.CloseSessionListener;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.subfsms.McfMlStateMachine;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.settings.SettingsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

public final class CloseCaptureSessionRunnable extends CameraRunnable implements CameraListener {
    /**
     * Passed to closeAllSessions as stopMlModels; the no-argument constructor sets it to true.
     */
    public final boolean mStopMlModels;

    public CloseCaptureSessionRunnable() {
        this.mStopMlModels = true;
    }

    // Variant that leaves the ML models running
    public CloseCaptureSessionRunnable(final int marker) {
        // The marker value is never read; choosing this constructor is what turns the ML stop off.
        this.mStopMlModels = false;
    }

    @Override
    public void run(final StateKey state, final FsmContext context, final Object arg) {
        super.run(state, context, arg);

        // The KPI record is started only when Util.KPI is set.
        if (Util.KPI) {
            final CameraKpiRecorder kpi = CameraApp.sInstance.getCameraKpi();
            kpi.startKpiRecord(CameraKpi.KPI.CLOSE_SESSION);
        }

        // No session callback is passed, and this runnable is the camera listener, so failures
        // from the queued abort and close callables reach onError.
        closeAllSessions(context, null, this, this.mStopMlModels);
    }

    @Override
    public void onComplete(final Object object) {}

    @Override
    public void onError(final Exception e) {
        // Any failure reported to this listener becomes an ERROR trigger on the state machine.
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR));
    }

    public static void closeAllCameraSessions(final FsmContext context,
            final CloseSessionListener callback, final CameraListener cameraListener) {
        final ArrayList<String> cameraIdList =
                CameraService.getCameraStateManager().getOpenSessionCameraIds();
        // The reversal makes the last-listed camera close first: open ids [0, 2] become [2, 0], so
        // camera 2 is handled first.
        Collections.reverse(cameraIdList);
        // With no open sessions, completion is signalled at once and no thread is started.
        if (0 == cameraIdList.size()) {
            // Notify that all sessions are closed.
            context.sendTrigger(new Trigger(Trigger.Event.CLOSE_SESSION_COMPLETE));
        } else {
            // A new thread is started on each call and is quit once this call has queued its
            // close.
            final HandlerThread thread = new HandlerThread("ClosCaptureSessionThread");
            thread.start();

            final Handler handler = new Handler(thread.getLooper());

            final ListIterator<String> it = cameraIdList.listIterator();
            // The loop body ends in return, so each call handles only the first id; the remaining
            // ids are handled by the recursive call made from the close listener.
            while (it.hasNext()) {
                final String cameraId = it.next();
                // Removes the one-shot error callback left for this camera before the session goes
                // away.
                SetRepeatingRequestRunnable.removePreviousOneShotErrorCallback(context, cameraId);
                // When the settings require it, an abort of in-flight captures is queued ahead of
                // the close callable for the same camera.
                if (SettingsHelper.shouldAbortCaptureBeforeClose(context, cameraId)) {
                    CameraService.LazyLoader.INSTANCE.addCallable(
                            new AbortCapturesRequestCallable(
                                    cameraId, null, cameraListener, context.mHandler));
                }
                // The session is marked CLOSING before the close callable is queued.
                CameraService.getCameraStateManager().setCameraSession(
                        cameraId, CameraStateManager.Status.CLOSING);
                // closeCamera is false only when a same-facing switch happens while video is
                // recording; in every other case it is true.
                final boolean closeCamera =
                        !(CameraModeSwitch.isUseCase(context, UseCase.SAME_FACING_SWITCH)
                                && SettingsHelper.isVideoRecording(context));
                CameraService.LazyLoader.INSTANCE.addCallable(
                        new CloseCaptureSessionCallable(cameraId, new CloseSessionListener() {
                            @Override
                            public void onSessionClose() {
                                if (null != callback) {
                                    callback.onSessionClose();
                                }

                                // The iterator is shared with the enclosing loop, which has
                                // already taken the first id, so hasNext is true exactly when more
                                // than one id was listed; for [2, 0] it is true, and the recursive
                                // call reads the open session ids again.
                                if (!it.hasNext()) {
                                    // close the thread
                                    handler.getLooper().quitSafely();

                                    // Notify that all sessions are closed.
                                    context.sendTrigger(new Trigger(Trigger.Event.CLOSE_SESSION_COMPLETE));
                                } else {
                                    closeAllCameraSessions(context, callback, cameraListener);
                                }
                            }
                        }, cameraListener, context.mHandler, closeCamera));
                // The thread is quit right after this camera's close has been queued.
                thread.quitSafely();
                return;
            }
        }
    }

    public static void closeAllSessions(final FsmContext context,
            final CloseSessionListener callback, final CameraListener cameraListener,
            final boolean stopMlModels) {
        final McfStateMachine mcfStateMachine = (McfStateMachine) context.getSubStateMachine(FsmContext.SubStateMachineType.MCF);
        final McfMlStateMachine mcfMlStateMachine = (McfMlStateMachine) context.getSubStateMachine(FsmContext.SubStateMachineType.MCF_ML);
        final long cancelMcfStartTimeMs = SystemClock.uptimeMillis();
        // The ML models are stopped only when asked and when an MCF_ML sub state machine exists.
        if (stopMlModels && mcfMlStateMachine != null) {
            mcfMlStateMachine.stopAllModels();
        }
        // The queue is checked once without the lock and again while holding the lock on
        // sStateMap, so the listener is added and the jobs are cancelled only if work is still
        // queued at that point.
        if(!mcfStateMachine.isQueueEmpty()){
            // The adapter closes the sessions once the jobs report cancelled, then posts its own
            // removal to a Handler on the calling thread's Looper. That defers the removal until
            // after this callback has returned.
            final McfStateMachine.McfStateAdapter stateAdapter = new McfStateMachine.McfStateAdapter() {
                @Override
                public void onJobsCancelled() {
                    closeAllCameraSessions(context, callback, cameraListener);
                    final Handler handler = new Handler();
                    handler.post(() -> mcfStateMachine.removeStateListener(this));
                }
            };
            boolean needToWait = false;
            synchronized (McfStateMachine.sStateMap) {
                if(!mcfStateMachine.isQueueEmpty()){
                    needToWait = true;
                    // The CANCELLED flag is set in the MCF bundle before any cancel request is
                    // sent.
                    mcfStateMachine.mBundle.putBoolean("CANCELLED", true);
                    mcfStateMachine.addStateListener(stateAdapter);
                    // cancelAllJobs(false) is sent to every registered cancel interface while the
                    // lock is still held.
                    for (McfStateMachine.McfCancelInterface interfaceRef : mcfStateMachine.mCancelSet) {
                        interfaceRef.cancelAllJobs(false);
                    }
                }
            }
            // When waiting, closing happens from onJobsCancelled. If the queue emptied between the
            // two checks, the code falls through and closes directly.
            if(needToWait) {
                return;
            }
        }
        closeAllCameraSessions(context, callback, cameraListener);
    }
}
