/*
 * Opens one camera device through the shared camera manager and turns the device state callbacks
 * into camera state updates and state machine triggers. call() returns early if a device is
 * already recorded for the id or device policy disables cameras. Otherwise it requests the open,
 * retrying on some failures, and returns an empty result once the request is accepted. The outcome
 * arrives later through mStateListener, which records or clears the device in the shared camera
 * info and posts follow-up work for the weakly held open-camera listener. After a
 * CameraAccessException ends the attempt, mIgnoreCallbacks turns each state callback into a logged
 * no-op.
 */
package com.motorola.camera.device.callables;

import android.app.admin.DevicePolicyManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraStateManager;
import com.motorola.camera.device.exception.CameraDisabledException;
import com.motorola.camera.device.exception.CameraInfoNotFoundException;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.runnables.OpenCameraRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SetRepeatingRequestRunnable;
import com.motorola.camera.jms.BgJobRunnable;
import com.motorola.camera.panorama.PanoCallableReturn;
import com.motorola.camera.service.CameraForegroundServiceManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.fsm.camera.subfsms.SubStateMachine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.function.Consumer;

public final class OpenCameraCallable extends CameraCallable {
    /**
     * This is the handler given to openCamera, so the mStateListener callbacks run on it. It is
     * separate from the callback handler passed to the superclass.
     */
    public final Handler mHandler;
    /**
     * The listener is held weakly so this callable does not keep it alive. Once it has been
     * collected, postCallbackWithListener drops posted work with a warning.
     */
    public final WeakReference<OpenCameraRunnable.OpenCameraRunnableCameraListener> mOpenCameraListener;
    /**
     * Set when call() returns a CameraAccessException. Each state callback checks it first and
     * then only logs.
     */
    public boolean mIgnoreCallbacks = false;
    /**
     * Device state callbacks for the open request. Each one first updates the shared camera info
     * directly on mHandler, then posts state-manager and state machine work through
     * postCallbackWithListener.
     */
    public final CameraDevice.StateCallback mStateListener = new CameraDevice.StateCallback() {

        public final void onOpened(CameraDevice cameraDevice) {
            if (OpenCameraCallable.this.mIgnoreCallbacks) {
                Log.w(OpenCameraCallable.this.getTag(), "onOpened, ignoring callback due to CameraAccessException");
                return;
            }
            String id = cameraDevice.getId();
            if (Util.STABILITY_DEBUG) {
                Log.d(OpenCameraCallable.this.getTag(), "onOpened cid:" + id);
            }
            try {
                // Stores the opened device and clears the manual-close flag. A later onClosed that
                // finds the device still set and not closed by hand will then close it itself.
                CameraHandlerThread.CameraInfo cameraInfo = OpenCameraCallable.this.getCameraData().getCameraInfo(id);
                cameraInfo.mCameraDevice = cameraDevice;
                cameraInfo.mManualClosed = false;
            } catch (CameraInfoNotFoundException e) {
                Log.e(OpenCameraCallable.this.getTag(), "CameraInfo is null", e);
            }
            // The timestamp is taken before posting, so the HAL open KPI gets the callback time
            // rather than the time the posted job runs.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            OpenCameraCallable.this.postCallbackWithListener(listener -> {
                if (Util.KPI_DEBUG) {
                    Log.d("CameraModeSwitch$ModeOpenCameraRunnable", "onOpened cameraId:" + id);
                }
                SettingsManager.set(SettingsManager.CURRENT_PHYSICAL_CAMERA_ID, id);
                CameraStateManager cameraStateManager = CameraService.getCameraStateManager();
                // Marks this id OPEN. If the listener's mMasterCameras has an entry for the id,
                // the master flag is stored as well; a missing id leaves the flag unchanged.
                cameraStateManager.setCameraOpen(id, CameraStateManager.Status.OPEN);
                Boolean isMaster = (Boolean) listener.mMasterCameras.get(id);
                if (isMaster != null) {
                    cameraStateManager.setMaster(id, isMaster);
                }
                // The foreground service entry keyed camera:<id> is added for every use case
                // except CAMERA_INIT. The close, disconnect and error paths remove the same key.
                if ((UseCase) listener.mOwner.mFsmContext.getBundle(FsmContext.BundleType.MODE).getParcelable("USE_CASE")
                        != UseCase.CAMERA_INIT) {
                    CameraForegroundServiceManager.add("camera:" + id);
                }
                // Opening is complete once every used camera reports OPEN
                boolean allOpened = true;
                // The statuses are read under the same lock that onClosed takes while clearing,
                // and UNUSED cameras count as done. With two tracked ids, one OPEN and one CLOSE,
                // allOpened stays false and OPEN_COMPLETE waits for the second onOpened. An empty
                // status map counts as all opened.
                synchronized (cameraStateManager) {
                    for (Object value : cameraStateManager.mCameraInfoMap.values()) {
                        CameraStateManager.Status openStatus = ((CameraStateManager.CameraStatusHolder) value).mOpen;
                        allOpened &= CameraStateManager.Status.OPEN == openStatus
                                || CameraStateManager.Status.UNUSED == openStatus;
                    }
                }
                if (allOpened) {
                    if (Util.KPI) {
                        CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.HAL_OPEN_CAMERA, Long.valueOf(elapsedRealtime));
                        CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.OPEN_CAMERA);
                        CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.CREATE_SURFACE);
                    }
                    listener.mOwner.mFsmContext.sendTrigger(new Trigger(Trigger.Event.OPEN_COMPLETE, null, false));
                }
                // START_TO_HAL_OPEN ends on every onOpened, even while other cameras are still
                // pending.
                if (Util.KPI) {
                    CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.START_TO_HAL_OPEN);
                }
            });
        }

        public final void onDisconnected(CameraDevice cameraDevice) {
            if (OpenCameraCallable.this.mIgnoreCallbacks) {
                Log.w(OpenCameraCallable.this.getTag(), "onDisconnected, ignoring callback due to CameraAccessException");
                return;
            }
            String id = cameraDevice.getId();
            if (Util.STABILITY_DEBUG) {
                Log.d(OpenCameraCallable.this.getTag(), "onDisconnect cid:" + id);
            }
            // Drops only the session state and keeps the device reference, so a disconnected
            // device is not closed here.
            clearCameraInfo(id, true);
            OpenCameraCallable.this.postCallbackWithListener(listener -> {
                CameraRunnable runnable = listener.mOwner;
                SetRepeatingRequestRunnable.removePreviousOneShotErrorCallback(runnable.mFsmContext, id);
                CameraStateManager cameraStateManager = CameraService.getCameraStateManager();
                // A disconnect of one camera closes the session and sets preview status 2 on every
                // open camera, not only this one. It then flags this id as closed after an error
                // before sending CAMERA_DISCONNECTED with the id.
                for (String openCameraId : (ArrayList<String>) cameraStateManager.getOpenCameraIds()) {
                    cameraStateManager.setCameraSession(openCameraId, CameraStateManager.Status.CLOSE);
                    cameraStateManager.setPreviewStatus(openCameraId, 2);
                }
                cameraStateManager.setCloseAfterError(id, true);
                runnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAMERA_DISCONNECTED, id, false));
                CameraForegroundServiceManager.remove("camera:" + id);
            });
        }

        public final void onError(CameraDevice cameraDevice, int error) {
            if (OpenCameraCallable.this.mIgnoreCallbacks) {
                Log.w(OpenCameraCallable.this.getTag(), "onError, ignoring callback due to CameraAccessException");
            } else if (CameraApp.sInstance.mIsActivityOnResume || error != 3) {
                String id = cameraDevice.getId();
                if (Util.STABILITY_DEBUG) {
                    Log.d(OpenCameraCallable.this.getTag(), "onError cid:" + id + " err:" + error);
                }
                clearCameraInfo(id, true);
                OpenCameraCallable.this.postCallbackWithListener(listener -> {
                    CameraStateManager cameraStateManager = CameraService.getCameraStateManager();
                    // Session and preview state are reset only if this camera had reached OPEN. An
                    // error during opening still removes the foreground entry and sends ERROR with
                    // OPEN_CAMERA_ERROR set to true.
                    if (cameraStateManager.getCameraOpen(id) == CameraStateManager.Status.OPEN) {
                        cameraStateManager.setCameraSession(id, CameraStateManager.Status.CLOSE);
                        cameraStateManager.setPreviewStatus(id, 2);
                        cameraStateManager.setCloseAfterError(id, true);
                    }
                    CameraForegroundServiceManager.remove("camera:" + id);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("OPEN_CAMERA_ERROR", true);
                    listener.mOwner.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, bundle, false));
                });
            } else {
                Log.w(OpenCameraCallable.this.getTag(), "onError, ignoring callback due to has been restricted");
            }
        }

        public final void onClosed(CameraDevice cameraDevice) {
            if (OpenCameraCallable.this.mIgnoreCallbacks) {
                Log.w(OpenCameraCallable.this.getTag(), "onClosed, ignoring callback due to CameraAccessException");
                return;
            }
            String id = cameraDevice.getId();
            if (Util.STABILITY_DEBUG) {
                Log.d(OpenCameraCallable.this.getTag(), "onClosed cid:" + id);
            }
            // Clears the device reference as well. If the device is still set and was not closed
            // by hand, it is closed here first.
            clearCameraInfo(id, false);
            OpenCameraCallable.this.postCallbackWithListener(listener -> {
                boolean debug = Util.KPI_DEBUG;
                if (debug) {
                    Log.d("CameraModeSwitch$ModeOpenCameraRunnable", "onClosed cameraId:" + id);
                }
                SetRepeatingRequestRunnable.removePreviousOneShotErrorCallback(listener.mOwner.mFsmContext, id);
                CameraStateManager cameraStateManager = CameraService.getCameraStateManager();
                cameraStateManager.setCameraOpen(id, CameraStateManager.Status.CLOSE);
                CameraForegroundServiceManager.remove("camera:" + id);
                // The shared state is reset only when allCamerasClosed reports true. Under the
                // state manager's lock, the FSM thread id and the manager are cleared. Then the
                // sub state machines are reset, the mode session surfaces are closed and the
                // surface map is emptied before CLOSE_CAMERA_COMPLETE is sent.
                if (cameraStateManager.allCamerasClosed()) {
                    synchronized (cameraStateManager) {
                        if (debug) {
                            Log.d("CameraStateManager", "closeFsmCameraInfo ");
                        }
                        cameraStateManager.mFsmThreadId = null;
                        cameraStateManager.clear();
                    }
                    listener.mOwner.mFsmContext.getSubStateMachines()
                            .forEach(SubStateMachine::resetState);
                    listener.mOwner.mFsmContext.closeAllModeSessionSurfaces();
                    listener.mOwner.mFsmContext.mSurfaceManager.surfaceMap.clear();
                    listener.mOwner.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CLOSE_CAMERA_COMPLETE, null,
                            false));
                }
            });
        }

        // keepDevice leaves the camera device untouched and only drops the session state
        private void clearCameraInfo(String cameraId, boolean keepDevice) {
            CameraHandlerThread.CameraInfo cameraInfo;
            try {
                cameraInfo = OpenCameraCallable.this.getCameraData().getCameraInfo(cameraId);
                if (!keepDevice) {
                    if (cameraInfo.mCameraDevice != null && !cameraInfo.mManualClosed) {
                        Log.e(OpenCameraCallable.this.getTag(), "The camera was automatically turned off.");
                        cameraInfo.mCameraDevice.close();
                    }
                    cameraInfo.mCameraDevice = null;
                }
                // The session and its close listener are dropped whatever keepDevice is.
                cameraInfo.mCaptureSession = null;
                cameraInfo.mCloseSessionListener = null;
            } catch (CameraInfoNotFoundException e) {
                Log.e(OpenCameraCallable.this.getTag(), "Failed to clear camera info");
            }
        }
    };

    /**
     * Wraps the consumer in a BgJobRunnable with the current listener and posts it through the
     * superclass. The listener is resolved at posting time, so work posted while it is alive runs
     * with that instance.
     */
    private void postCallbackWithListener(Consumer<OpenCameraRunnable.OpenCameraRunnableCameraListener> consumer) {
        OpenCameraRunnable.OpenCameraRunnableCameraListener listener = mOpenCameraListener.get();
        if (listener != null) {
            postCallback(new BgJobRunnable(2, consumer, listener));
        } else {
            Log.w("OpenCameraCallable", "null listener, unable to run " + consumer);
        }
    }

    @Override // com.motorola.camera.device.callables.CameraCallable
    public final String getTag() {
        return "OpenCameraCallable";
    }

    /**
     * cameraId and cameraListener go to the superclass together with callbackHandler.
     * serviceHandler becomes mHandler for the open request.
     */
    public OpenCameraCallable(String cameraId, CameraListener cameraListener,
            OpenCameraRunnable.OpenCameraRunnableCameraListener openCameraListener, Handler callbackHandler, Handler serviceHandler) {
        super(cameraId, cameraListener, callbackHandler);
        this.mOpenCameraListener = new WeakReference<>(openCameraListener);
        this.mHandler = serviceHandler;
    }

    @Override // com.motorola.camera.device.callables.CameraCallable
    public final PanoCallableReturn call() {
        String cameraId = this.mCameraId;
        try {
            CameraHandlerThread.CameraInfo cameraInfo = getCameraData().getCameraInfo(cameraId);
            // An id that already has a device counts as open and returns an empty result without a
            // new request. An unknown id comes back as CameraInfoNotFoundException in the result.
            if (cameraInfo.mCameraDevice != null) {
                return new PanoCallableReturn((Object) null);
            }
            // The null admin argument checks the camera-disabled policy across all admins. If
            // cameras are disabled, the call fails fast with CameraDisabledException, before any
            // KPI record or open attempt.
            if (((DevicePolicyManager) CameraApp.sInstance.getSystemService("device_policy")).getCameraDisabled(null)) {
                return new PanoCallableReturn(new CameraDisabledException());
            }
            boolean retried = false;
            if (Util.KPI) {
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_OPEN_CAMERA);
            }
            // Budget shared by IllegalArgumentException and SecurityException retries: each failed
            // openCamera and each 200 ms wait while not resumed uses one. If the app never
            // resumes, the first failure leaves 24 and 24 sleeps bring it to 0, so the exception
            // is returned after about 4.8 s.
            int attemptsLeft = 25;
            while (true) {
                try {
                    // A normal return only means the request was accepted. The open result comes
                    // later through mStateListener on mHandler.
                    getCameraData().mCameraManager.openCamera(cameraId, this.mStateListener, this.mHandler);
                } catch (CameraAccessException e) {
                    Log.e(getTag(), "activity state:" + CameraApp.sInstance.mIsActivityOnTop);
                    // A CameraAccessException gets at most one retry, and only if the activity is
                    // on top. A second one, or one while the activity stays off top, ends the call
                    // with the exception and mutes the state callbacks.
                    if (!retried) {
                        this.mIgnoreCallbacks = false;
                        boolean activityOnTop = false;
                        // Only launches whose capture intent carries the system UI launch source
                        // extra poll mIsActivityOnTop, up to 25 times 20 ms apart, about 500 ms.
                        // Other launches keep activityOnTop false and fail at once.
                        if (SettingsHelper.getCaptureIntent().mIntent.hasExtra("com.android.systemui.camera_launch_source")) {
                            // Give the activity a short time to come to the top before retrying once
                            int attempt = 0;
                            while (true) {
                                if (attempt >= 25) {
                                    break;
                                }
                                activityOnTop = CameraApp.sInstance.mIsActivityOnTop;
                                if (activityOnTop) {
                                    break;
                                }
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException interrupted) {
                                    Log.e(getTag(), interrupted.getMessage(), interrupted);
                                }
                                attempt++;
                            }
                        }
                        if (!activityOnTop) {
                            this.mIgnoreCallbacks = true;
                            return new PanoCallableReturn(e);
                        }
                        retried = true;
                    } else {
                        this.mIgnoreCallbacks = true;
                        return new PanoCallableReturn(e);
                    }
                    // Retries openCamera after the single allowed CameraAccessException without
                    // touching attemptsLeft.
                    continue;
                } catch (IllegalArgumentException | SecurityException e) {
                    attemptsLeft--;
                    if (attemptsLeft <= 0) {
                        return new PanoCallableReturn(e);
                    }
                    try {
                        // Wait until the app is resumed or the attempts run out
                        do {
                            Thread.sleep(200);
                        } while (CameraApp.sInstance.mResumeRefCount <= 0 && --attemptsLeft > 0);
                        // Reaching zero here means the app did not resume within the budget. A
                        // resumed app leaves the loop after one sleep with attempts still left and
                        // goes on to retry openCamera.
                        if (attemptsLeft <= 0) {
                            return new PanoCallableReturn(e);
                        }
                        continue;
                    } catch (InterruptedException interrupted) {
                        // An interrupt during the wait ends the call, and the InterruptedException
                        // becomes its result.
                        Log.e(getTag(), "InterruptedException: while opening camera " + cameraId);
                        return new PanoCallableReturn(interrupted);
                    }
                }
                // Reached only when openCamera did not throw.
                return new PanoCallableReturn((Object) null);
            }
        } catch (CameraInfoNotFoundException e) {
            return new PanoCallableReturn(e);
        }
    }
}
