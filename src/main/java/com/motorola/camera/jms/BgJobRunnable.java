/*
 * Runs one of about thirty small camera-app jobs on whatever thread executes it, chosen by the
 * integer kind given at construction, with first and second as that job's two operands. The jobs
 * cover several areas. Some finish background saves and rebuild or store background capture
 * records. Others handle recorder status callbacks and move to the next video file, register FSM
 * listeners and deliver triggers, and track zoom completion and MCF settings. One writes a
 * post-view frame as a backup JPEG. The rest bind the background job service and refresh camera UI
 * components. The object holds no state of its own and only reads and changes the objects handed
 * to it. The gallery thumbnail transition builds two more instances of this class, kind 28 for the
 * animation's start and kind 29 (the default branch) for its end.
 */
package com.motorola.camera.jms;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterButton;
import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.motorola.camera.background.provider.BgCaptureRecordDao_Impl;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.EventListener;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.background.common.TaskId;
import com.motorola.camera.background.provider.BgCaptureRecord;
import com.motorola.camera.background.provider.BgCaptureRecordRepository;
import com.motorola.camera.background.service.jms.IJobMgrService;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.capturedmediadata.RecordingTime;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CreateCaptureSessionListener;
import com.motorola.camera.device.callables.MediaStatusListener;
import com.motorola.camera.device.callables.RecorderStartCallable;
import com.motorola.camera.device.callables.SetNextVideoFileCallable;
import com.motorola.camera.editor.ui.FilterButtonClickListener;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.Fsm;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.CameraFsm;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnableJpegImageListener;
import com.motorola.camera.fsm.camera.states.runnables.OpenCameraRunnable;
import com.motorola.camera.fsm.camera.states.runnables.WaitForMemoryRunnable;
import com.motorola.camera.fsm.camera.subfsms.BgServiceHandler;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.fsm.camera.subfsms.SubStateMachine;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfAuxFrameData;
import com.motorola.camera.mcf.McfParameters;
import com.motorola.camera.mcf.MotUtil;
import com.motorola.camera.mcfmanagers.McfSettingManager;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.panorama.PanoCallable;
import com.motorola.camera.panorama.PanoCallableReturn;
import com.motorola.camera.photometadata.PhotoMetadata;
import com.motorola.camera.provider.photos.PhotosProvider;
import com.motorola.camera.saving.CaptureHolder;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.scenedetection.scene.Scene;
import com.motorola.camera.service.JmsServiceInterface;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.McfUtil;
import com.motorola.camera.storage.MediaFile;
import com.motorola.camera.storage.MediaVolume;
import com.motorola.camera.storage.MediaVolumesHolder;
import com.motorola.camera.storage.FreeBytesListenerWorkerRunnable;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.storage.backend.MediaStoreFile;
import com.motorola.camera.storage.backend.MediaStoreMediaFile;
import com.motorola.camera.ui.controls_2020.CutoutModeComponent;
import com.motorola.camera.ui.controls_2020.ScanBarCardComponent;
import com.motorola.camera.ui.controls_2020.SceneDetectionOptInComponent;
import com.motorola.camera.ui.controls_2020.UpdatePromptComponent;
import com.motorola.camera.ui.controls_2020.UpdatePromptRunnable;
import com.motorola.camera.ui.controls_2020.UpdatePromptClickListener;
import com.motorola.camera.ui.controls_2020.capturebar.photo.CaptureBarCameraSwitchComponent;
import com.motorola.camera.ui.controls_2020.capturebar.photo.CaptureBarGalleryComponent;
import com.motorola.camera.ui.controls_2020.capturebar.photo.GalleryThumbnailUI;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.utility.AndroidImageUtils;
import com.motorola.camera.utility.InAppUpdateUtils;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;
import com.motorola.camera3.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

import org.json.JSONException;

/**
 * One job object. kind picks the branch in run(), and first and second carry that branch's
 * operands, which are cast to the types the branch expects. A mismatched pairing fails with
 * ClassCastException only when run() reaches the cast, not at construction.
 */
public final class BgJobRunnable implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 28 have their own cases. Any other value, such as
     * the 29 used for the gallery thumbnail end action, takes the default branch and restores
     * thumbnail alpha.
     */
    public final int kind;
    /**
     * First operand. It is usually the object the job acts on (a component, state machine, service
     * or runnable), but for some kinds it is a set, a map entry, a consumer or a sequence
     * identifier.
     */
    public final Object first;
    /**
     * Second operand, the data handed to the job (a trigger, capture result, record, bitmap,
     * callback and so on). It may be null where the branch checks for that: kind 19 logs and
     * returns, kind 27 skips the crossfade, and the default branch skips the callback.
     */
    public final Object second;

    /**
     * Stores the three values exactly as given; nothing is validated until run() casts them.
     */
    public BgJobRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Completes a connection to the background job manager service; first is the
     * JmsServiceInterface and second the binder it received. Under the interface's lock it either
     * releases a connection that is no longer wanted, or builds the service handle. In the second
     * case it initializes the service with the device name and MCF config, registers this app as a
     * client, marks the bind finished and releases anything waiting on jmsReady.
     */
    private final void bindJmsService() {
        JmsServiceInterface connectedInterface = (JmsServiceInterface) this.first;
        IBinder iBinder = (IBinder) this.second;
        // getClass() is used only to dereference the interface, so a null operand fails here with
        // NullPointerException before the lock or any flag is touched.
        connectedInterface.getClass();
        Context applicationContext = CameraApp.sInstance.getApplicationContext();
        // Holding the lock keeps the test of mBgServiceBound and mBgBindPending and their later
        // update together as one step, so the two flags are never seen half-changed.
        synchronized (connectedInterface.lock) {
            JmsServiceInterface jmsServiceInterface = connectedInterface;
            // A bind is completed only when nothing is bound yet and a bind is pending. If no bind
            // is pending, the connection has outlived its request and is unbound. If the service
            // is already bound and a bind is somehow still pending, nothing happens at all.
            if (jmsServiceInterface.mBgServiceBound || !jmsServiceInterface.mBgBindPending) {
                if (!jmsServiceInterface.mBgBindPending) {
                    applicationContext.unbindService(jmsServiceInterface.mBgServiceConnection);
                }
            } else {
                // A null binder leaves mBgService null instead of building a handle.
                if (iBinder == null) {
                    jmsServiceInterface.mBgService = null;
                } else {
                    // queryLocalInterface returns the in-process implementation when the service
                    // runs in this process. Otherwise, or when the object found is not an
                    // IJobMgrService, calls go through a Stub.Proxy that sends them over the
                    // binder.
                    IInterface queryLocalInterface = iBinder.queryLocalInterface("com.motorola.camera.background.service.jms.IJobMgrService");
                    if (queryLocalInterface == null || !(queryLocalInterface instanceof IJobMgrService)) {
                        jmsServiceInterface.mBgService = new IJobMgrService.Stub.Proxy(iBinder);
                    } else {
                        jmsServiceInterface.mBgService = (IJobMgrService) queryLocalInterface;
                    }
                }
                // The handler's bgServiceMsgIntf is the callback interface passed to
                // registerClient below, through which the service reaches this client.
                BgServiceHandler bgServiceHandler = new BgServiceHandler();
                JmsServiceInterface boundInterface = connectedInterface;
                try {
                    boolean userdebugBuild = Util.USERDEBUG_BUILD;
                    String device = com.motorola.camera.shared.Util.getDevice();
                    // Reads this device's MCF configuration bytes; initialize sends them to the
                    // service together with the device name.
                    byte[] mcfConfig = McfUtil.readMcfConfig(CameraApp.sInstance, device);
                    connectedInterface.mBgService.initialize(device, mcfConfig);
                } catch (RemoteException | JSONException | IOException e) {
                    // If initialize fails, both flags stay as they were (pending, not bound) and
                    // the job returns early. jmsReady is still counted down, so threads waiting on
                    // it wake up even though mBgServiceBound remains false.
                    Log.e(JmsServiceInterface.TAG, "JmsServiceInterface initialize() exception: ", e);
                    JmsServiceInterface failedInterface = connectedInterface;
                    if (failedInterface.jmsReady.getCount() > 0) {
                        failedInterface.jmsReady.countDown();
                        return;
                    }
                    return;
                }
                // Unlike a failed initialize, a failed registerClient is only logged; the bind is
                // still marked complete and jmsReady still released below.
                try {
                    JmsServiceInterface registeringInterface = connectedInterface;
                    registeringInterface.mBgService.registerClient(bgServiceHandler.bgServiceMsgIntf, JmsServiceInterface.mIdentity.type, registeringInterface.mBgServiceClientId, "CameraAppClient");
                } catch (RemoteException e) {
                    Log.e(JmsServiceInterface.TAG, "JmsServiceInterface registerClient() exception: ", e);
                }
                // After this, a repeat of this job finds bound true and pending false and takes
                // the unbind branch above.
                boundInterface.mBgServiceBound = true;
                boundInterface.mBgBindPending = false;
                // Releases threads waiting for the service once the bind is complete; the count is
                // checked first so the latch is only counted down while something is still
                // outstanding.
                if (boundInterface.jmsReady.getCount() > 0) {
                    boundInterface.jmsReady.countDown();
                }
            }
        }
    }

    @Override
    public final void run() {
        // Each branch casts first and second to its own types and ends with return, so no branch
        // falls through into the next.
        switch (this.kind) {
            case 0: {
                // first is the set of job ids that have finished and second the map of pending
                // jobs keyed by id. Each id found is removed from the map and its media is saved
                // through SaveImageService. Ids missing from the map are skipped, and a holder
                // without media data is logged and dropped.
                Set jobIds = (Set) this.first;
                Map pendingJobs = (Map) this.second;
                for (Integer jobId : (Set<Integer>) jobIds) {
                    BgJobManager.BgJobHolder jobHolder = (BgJobManager.BgJobHolder) pendingJobs.remove(jobId);
                    if (jobHolder != null) {
                        CapturedImageMediaData capturedImageMediaData = jobHolder.mMediaData;
                        if (capturedImageMediaData != null) {
                            SaveImageService.saveImage(capturedImageMediaData);
                        } else {
                            Log.w("BgJobManager", "Found a pending job, but it has no mMediaData");
                        }
                    }
                }
                // onQueueEmpty fires whenever the map is empty after the removals. This includes
                // the case of an empty id set and an already empty map, so listeners may hear it
                // without any job having been removed.
                if (pendingJobs.isEmpty()) {
                    for (BgJobManager.BgJobManagerListener listener : (CopyOnWriteArraySet<BgJobManager.BgJobManagerListener>) BgJobManager.LazyLoader.INSTANCE.mBjJobMgrListener) {
                        listener.onQueueEmpty();
                    }
                }
                return;
            }
            // Kinds 1 and 2 hand the listener in second to the consumer in first; they differ only
            // in the listener type the cast checks.
            case 1:
                ((Consumer) this.first).accept((CreateCaptureSessionListener) this.second);
                return;
            case 2:
                ((Consumer) this.first).accept((OpenCameraRunnable.OpenCameraRunnableCameraListener) this.second);
                return;
            case 3: {
                // Handles a recorder status callback. first wraps the StartRecorderRunnable that
                // owns the recording and second is the status. INFO codes act only while the
                // current clip's mStatus is 0. Any status that leaves mStatus nonzero stops the
                // recording through a RECORDER_STOPPED trigger at the end.
                RecorderStartCallable.MediaStatusWrapper mediaStatusWrapper = (RecorderStartCallable.MediaStatusWrapper) this.first;
                MediaStatusListener.Status status = (MediaStatusListener.Status) this.second;
                VideoStates.StartRecorderRunnable startRecorderRunnable = (VideoStates.StartRecorderRunnable) mediaStatusWrapper.mListener;
                FsmContext fsmContext = startRecorderRunnable.mFsmContext;
                VideoSessionData videoSessionData = fsmContext.mVideoSessionData;
                // Without a session there is no clip to mark, so the status is logged and dropped
                // and no trigger is sent.
                if (videoSessionData == null) {
                    StateKey videoKey = VideoStates.VIDEO_KEY;
                    Log.w("VideoStates", "onStatusCallback: session data is null, status = " + status);
                    return;
                }
                CapturedVideoData currentCaptureVideoData = videoSessionData.getCurrentCaptureVideoData();
                // A clip with a nonzero mStatus has already been ended, so further INFO codes for
                // it skip the switch entirely.
                if (MediaStatusListener.Status.TYPE.INFO.equals(status.mType) && currentCaptureVideoData.mStatus == 0) {
                    Handler handler = fsmContext.mHandler;
                    int messageId;
                    switch (status.mWhat) {
                        // Code 800 ends the clip with status 2 and shows the maximum-duration
                        // toast.
                        case 800: {
                            currentCaptureVideoData.mStatus = 2;
                            Notifier notifier = Notifier.sNotifier;
                            Notifier.TYPE type = Notifier.TYPE.SHOW_TOAST;
                            ToastUIComponent.ToastFeature feature = new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_video_max_duration).build();
                            notifier.getClass();
                            Notifier.sNotifier.notify(type, feature);
                            break;
                        }
                        // Code 801 ends the clip with status 1. The toast names the file-size
                        // limit when isVideoServiceModeSD4GBLimit holds for the clip, and full
                        // phone storage otherwise.
                        case 801:
                            currentCaptureVideoData.mStatus = 1;
                            messageId = VideoStates.StartRecorderRunnable.isVideoServiceModeSD4GBLimit(currentCaptureVideoData)
                                    ? R.string.dialog_video_max_file_size
                                    : R.string.dialog_video_phone_storage_full;
                            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, new ToastUIComponent.ToastFeatureBuilder(messageId).build());
                            break;
                        // Code 802 is a warning only; mStatus stays 0, so recording goes on. In
                        // plain video mode, outside video service mode, with fewer than 99 clips
                        // in the session, it posts a MaxFileSizeApproachingRunnable instead of a
                        // toast. With 99 clips or more, or in service mode, only the
                        // approaching-limit toast is shown.
                        case 802:
                            if (!SettingsHelper.isVideoServiceMode() && SettingsHelper.isVideoMode()
                                    && videoSessionData.mCaptureVideoDataList.size() < 99) {
                                handler.post(new VideoStates.StartRecorderRunnable.MaxFileSizeApproachingRunnable(startRecorderRunnable));
                                break;
                            }
                            messageId = VideoStates.StartRecorderRunnable.isVideoServiceModeSD4GBLimit(currentCaptureVideoData)
                                    ? R.string.dialog_video_max_file_size_approaching
                                    : R.string.dialog_video_phone_storage_full_approaching;
                            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, new ToastUIComponent.ToastFeatureBuilder(messageId).build());
                            break;
                        case 803:
                            // The recorder now writes the file prepared at 802, so that file
                            // becomes the current capture of the session.
                            handler.post(() -> {
                                // The session is read again when the posted code runs, because it
                                // may be gone by then. A null session or no prepared next clip
                                // leaves the clip list unchanged, and the prepared clip is cleared
                                // after it is appended so it is added once.
                                VideoSessionData sessionData = startRecorderRunnable.mFsmContext.mVideoSessionData;
                                if (sessionData != null && sessionData.mNextCaptureVideoData != null) {
                                    sessionData.mCaptureVideoDataList.add(sessionData.mNextCaptureVideoData);
                                    sessionData.mNextCaptureVideoData = null;
                                }
                            });
                            break;
                        default:
                            break;
                    }
                } else if (MediaStatusListener.Status.TYPE.ERROR.equals(status.mType)) {
                    // An ERROR status marks the clip with status 3 whatever its current status,
                    // which sends the stop trigger just below.
                    currentCaptureVideoData.mStatus = 3;
                }
                // Every nonzero status sends RECORDER_STOPPED, whether it was set by this callback
                // or an earlier one. So an INFO arriving for a clip already stopped sends the
                // trigger again.
                if (currentCaptureVideoData.mStatus != 0) {
                    fsmContext.sendTrigger(new Trigger(Trigger.Event.RECORDER_STOPPED));
                }
                return;
            }
            case 4: {
                // Registers stateChangeListener for each state it asks for in the FSM's
                // mChangeListenersMap. Each per-state set is backed by a WeakHashMap, so the map
                // does not keep a listener alive once nothing else refers to it. Adding the same
                // listener twice leaves a single entry.
                CameraFsm cameraFsm = (CameraFsm) this.first;
                StateChangeListener stateChangeListener = (StateChangeListener) this.second;
                cameraFsm.getClass();
                Collection statesToListenFor = stateChangeListener.getStatesToListenFor();
                // An empty collection of states registers nothing.
                if (statesToListenFor.size() > 0) {
                    Fsm fsm = cameraFsm.mCameraFsm;
                    fsm.getClass();
                    for (Object state : statesToListenFor) {
                        if (fsm.mChangeListenersMap.containsKey(state)) {
                            Set listeners = (Set) fsm.mChangeListenersMap.get(state);
                            Objects.requireNonNull(listeners);
                            listeners.add(stateChangeListener);
                        } else {
                            Set listeners = Collections.newSetFromMap(new WeakHashMap<>());
                            listeners.add(stateChangeListener);
                            fsm.mChangeListenersMap.put(state, listeners);
                        }
                    }
                }
                return;
            }
            case 5: {
                // Passes the trigger and its data to the FSM while holding the CameraFsm monitor,
                // so events delivered this way for the same FSM are handled one at a time.
                CameraFsm cameraFsm = (CameraFsm) this.first;
                Trigger trigger = (Trigger) this.second;
                synchronized (cameraFsm) {
                    cameraFsm.mCameraFsm.handleEvent(trigger, trigger.mData);
                }
                return;
            }
            case 6: {
                // Prepares the next output file as the recorder nears its limit. A change of
                // storage volume drops the job silently. A missing current volume, too little free
                // space or no session reports an error to the runnable. Otherwise
                // SetNextVideoFileCallable is queued with a new clip derived from the current one.
                VideoStates.StartRecorderRunnable.MaxFileSizeApproachingRunnable approachingRunnable = (VideoStates.StartRecorderRunnable.MaxFileSizeApproachingRunnable) this.first;
                MediaVolume mediaVolume = (MediaVolume) this.second;
                approachingRunnable.getClass();
                MediaVolume currentMediaVolume = StorageUtils.getCurrentMediaVolume();
                NullPointerException error;
                if (currentMediaVolume == null) {
                    error = new NullPointerException("Current storage location is null");
                } else {
                    // A current volume different from the one in the warning means the warning no
                    // longer applies to where recording goes, so the job returns without reporting
                    // anything.
                    if (!currentMediaVolume.equals(mediaVolume)) {
                        return;
                    }
                    // Handler.post returns at once, so the free-byte check below does not wait for
                    // this posted listener work to run.
                    MediaVolumesHolder.workerHandler.post(new FreeBytesListenerWorkerRunnable(approachingRunnable, 1));
                    if (!StorageUtils.isFreeBytesSufficient(ShotType.VIDEO, MediaVolumesHolder.getFreeBytes(mediaVolume))) {
                        approachingRunnable.onError(new IOException("Not enough space: " + mediaVolume));
                        return;
                    }
                    VideoSessionData videoSessionData = approachingRunnable.recorder.mFsmContext.mVideoSessionData;
                    if (videoSessionData != null) {
                        // The new clip copies from the current clip with a fresh RecordingTime.
                        // CameraService runs the callable, which receives the runnable, the new
                        // clip and the session. Case 3 later appends that clip to the session at
                        // code 803.
                        CapturedVideoData nextVideoData = new CapturedVideoData(videoSessionData.getCurrentCaptureVideoData(), new RecordingTime());
                        CameraService.LazyLoader.INSTANCE.addCallable(new SetNextVideoFileCallable(approachingRunnable, nextVideoData, videoSessionData));
                        return;
                    }
                    error = new NullPointerException("Video session data is null");
                }
                approachingRunnable.onError(error);
                return;
            }
            case 7: {
                // The McfStateMachine listener of CloseCaptureSessionRunnable removes itself.
                Object closingRunnable = this.first;
                SubStateMachine mcfStateMachine = (McfStateMachine) this.second;
                // getClass() is only a null check on the runnable before it is removed as an MCF
                // state listener.
                closingRunnable.getClass();
                mcfStateMachine.removeStateListener(closingRunnable);
                return;
            }
            case 8: {
                // second is a map entry whose value is an McfJobHolder; cancelCleanup runs for
                // that job holder.
                McfCaptureRequestRunnable mcfCaptureRequestRunnable = (McfCaptureRequestRunnable) this.first;
                Map.Entry entry = (Map.Entry) this.second;
                Map shotTimeoutCallbacks = McfCaptureRequestRunnable.sShotTimeoutCallbacks;
                mcfCaptureRequestRunnable.getClass();
                mcfCaptureRequestRunnable.cancelCleanup((McfCaptureRequestRunnable.McfJobHolder) entry.getValue());
                return;
            }
            case 9: {
                // Hands a built reprocess request to the request listener at index mIdx, then
                // reports that index complete. With offline reprocessing the wrapper is created
                // for the runnable's camera id. Otherwise it is created from fixed arguments and
                // mIsMaster, and the camera id is filled in afterwards only if that wrapper left
                // it null.
                McfCaptureRequestRunnable.CreateReprocRequestRunnable createReprocRequestRunnable = (McfCaptureRequestRunnable.CreateReprocRequestRunnable) this.first;
                CaptureRequest.Builder builder = (CaptureRequest.Builder) this.second;
                createReprocRequestRunnable.getClass();
                boolean offlineReprocSupported = SettingsHelper.isOfflineReprocSupported(true);
                String cameraId = createReprocRequestRunnable.mCameraId;
                RequestWrapper requestWrapper;
                if (offlineReprocSupported) {
                    requestWrapper = new RequestWrapper(cameraId);
                } else {
                    requestWrapper = new RequestWrapper(4, 2, createReprocRequestRunnable.mIsMaster);
                }
                requestWrapper.mBuilder = builder;
                if (requestWrapper.mCameraId == null) {
                    requestWrapper.mCameraId = cameraId;
                }
                McfCaptureRequestRunnable.RequestListener requestListener = createReprocRequestRunnable.mRequestListener;
                int index = createReprocRequestRunnable.mIdx;
                requestListener.onRequest(index, requestWrapper);
                ((McfCaptureRequestRunnable.CreateRequestsRunnable) requestListener).onComplete(index);
                return;
            }
            case 10: {
                // Timeout path for a capture whose EXIF JPEG never arrived. If the job is found,
                // its request holder for this MCF instance, when present, records
                // EXIF_JPEG_NOT_RECEIVED, and MCF is told the sequence may stop. An unknown
                // sequence id is logged and nothing else changes.
                McfCaptureRequestRunnable.CreateRequestsRunnable createRequestsRunnable = (McfCaptureRequestRunnable.CreateRequestsRunnable) this.first;
                SequenceIdentifier sequenceIdentifier = (SequenceIdentifier) this.second;
                Log.e(createRequestsRunnable.TAG, "Exif Jpeg not received, cancel capture of " + createRequestsRunnable.mRootRecord.mSeqId);
                McfCaptureRequestRunnable.McfJobHolder mcfJobHolder = (McfCaptureRequestRunnable.McfJobHolder) createRequestsRunnable.mOwner.mMcfJobHolderMap.get(sequenceIdentifier.mSeqId);
                if (mcfJobHolder == null) {
                    Log.w(createRequestsRunnable.TAG, "No job matching " + sequenceIdentifier.mSeqId + ", ignoring");
                    return;
                }
                McfCaptureRequestRunnable.McfRequestHolder mcfRequestHolder = (McfCaptureRequestRunnable.McfRequestHolder) mcfJobHolder.mMcfRequestHolderMap.get(sequenceIdentifier.mMcfInstanceId);
                if (mcfRequestHolder != null) {
                    mcfRequestHolder.mProgressTypeArray.add(Mcf.ProgressType.EXIF_JPEG_NOT_RECEIVED);
                }
                // The sequence id is shifted into the upper 16 bits for mcfJobSeqCanStop; for
                // example, seqId 3 is passed as 3 << 16 = 196608.
                Mcf.mcfJobSeqCanStop(sequenceIdentifier.mSeqId << 16, false);
                return;
            }
            case 11: {
                // Checks each capture result against the requested zoom. With zoom ratio control,
                // zoom counts as complete when the result's ratio is within 0.03 of the target.
                // Listeners get onZoomCompleted only when that flag turns from false to true. On
                // the first frame it also sets the zoom state and tells listeners the current zoom
                // value.
                ZoomStateMachine zoomStateMachine = (ZoomStateMachine) this.first;
                CaptureResult captureResult = (CaptureResult) this.second;
                zoomStateMachine.getClass();
                boolean zoomRatioControlSupported = SettingsHelper.isZoomRatioControlSupported();
                CopyOnWriteArraySet stateListeners = zoomStateMachine.mStateListeners;
                if (zoomRatioControlSupported) {
                    float resultZoomRatio = captureResult.get(CaptureResult.CONTROL_ZOOM_RATIO).floatValue();
                    // The target ratio is the reciprocal of the ZOOM setting's value; a setting of
                    // 0.5 gives a target of 2.0. It is remapped for the continuous knife switch
                    // when that is active.
                    float targetZoomRatio = 1.0f / (Float) SettingsManager.get(SettingsManager.ZOOM).mValue;
                    if (ZoomHelper.isContinuousKnifeSwitch()) {
                        targetZoomRatio = ZoomHelper.getUIZoomXMappingManual(targetZoomRatio, SettingsManager.getCurrentCameraType());
                    }
                    // Example: with target 2.0, a result of 1.98 is 0.02 away and counts as
                    // complete, while 1.96 is 0.04 away and does not.
                    boolean zoomCompleted = Math.abs(targetZoomRatio - resultZoomRatio) < 0.03f;
                    // With the 4X mapping, a target inside PSZ_4X_RANGE also counts as complete
                    // when the result is within 0.03 of the range's upper end, even if it is far
                    // from the target itself.
                    if (SettingsHelper.isPzs4XMappingNeeded()) {
                        Range range = ZoomHelper.PSZ_4X_RANGE;
                        if (range.contains(Float.valueOf(targetZoomRatio))
                                && Math.abs(((Float) range.getUpper()).floatValue() - resultZoomRatio) < 0.03f) {
                            zoomCompleted = true;
                        }
                    }
                    if (FeaturesUtil.ZOOM_COMPLETE_CHECK_ACTIVE_CAMERA && !zoomStateMachine.mZoomCompleted && SettingsManager.isCurrentZoomBlendingCamera()) {
                        // Zoom only counts as complete once the active physical camera matches the ratio
                        boolean waitingForActiveCamera = false;
                        // The physical-camera check runs only while the ratio matches and no more
                        // than 10 waiting frames have been counted. mZoomCompleteFrameNum counts
                        // frames where the ratio matched but the active camera did not.
                        if (zoomCompleted && zoomStateMachine.mZoomCompleteFrameNum <= 10) {
                            Object activePhysicalId = captureResult.get(CaptureResult.LOGICAL_MULTI_CAMERA_ACTIVE_PHYSICAL_ID);
                            float[] zoomBlendingSegments = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments;
                            CameraType expectedCameraType;
                            // With exactly three blending segments, the expected camera follows
                            // the result ratio. Below W it is the wide camera. At or above T it is
                            // tele when a tele camera exists, and main otherwise. Between W and T
                            // it is main. With W at 1.0 and T at 3.0, a ratio of 0.6 expects wide,
                            // 2.0 expects main and 3.5 expects tele. Any other segment array
                            // expects main.
                            if (zoomBlendingSegments != null && zoomBlendingSegments.length == 3) {
                                float wideSegment = zoomBlendingSegments[ZoomSegment.W.ordinal()];
                                float teleSegment = zoomBlendingSegments[ZoomSegment.T.ordinal()];
                                if (resultZoomRatio < wideSegment) {
                                    expectedCameraType = CameraType.BACK_WIDE;
                                } else if (SettingsManager.hasBackTeleCamera()
                                        && (!(resultZoomRatio >= wideSegment) || !(resultZoomRatio < teleSegment))) {
                                    expectedCameraType = CameraType.BACK_TELE;
                                } else {
                                    expectedCameraType = CameraType.BACK_MAIN;
                                }
                            } else {
                                expectedCameraType = CameraType.BACK_MAIN;
                            }
                            // A mismatch holds completion back for this frame and counts it.
                            // Starting from 0, eleven mismatching frames bring the counter to 11.
                            // On the twelfth frame the check is skipped, the counter resets, and
                            // completion goes through.
                            if (!Objects.equals(activePhysicalId, SettingsManager.getCameraId(expectedCameraType))) {
                                zoomStateMachine.mZoomCompleteFrameNum++;
                                zoomCompleted = false;
                                waitingForActiveCamera = true;
                            }
                        }
                        // Whenever the frame is not held back, the counter returns to 0, so the
                        // next zoom starts its wait from zero.
                        if (!waitingForActiveCamera) {
                            if (Util.KPI_DEBUG && zoomStateMachine.mZoomCompleteFrameNum > 10) {
                                Log.d("ZoomStateMachine", "waiting for active physical camera update timeout");
                            }
                            zoomStateMachine.mZoomCompleteFrameNum = 0;
                        }
                    }
                    // Listeners fire only on the change from incomplete to complete, not on every
                    // complete frame.
                    if (!zoomStateMachine.mZoomCompleted && zoomCompleted) {
                        for (ZoomStateMachine.ZoomListener listener : (CopyOnWriteArraySet<ZoomStateMachine.ZoomListener>) stateListeners) {
                            listener.onZoomCompleted();
                        }
                    }
                    // Stored so the next result's transition test compares against this frame.
                    zoomStateMachine.mZoomCompleted = zoomCompleted;
                }
                // On the first frame the state is NOT_ZOOMED when the raw zoom setting equals 1.0.
                // Otherwise it is ZOOMED when mZoomTarget equals the zoom value, which may be
                // remapped, and ZOOMING if not. Each listener is then given the zoom value and
                // camera type.
                if (zoomStateMachine.mFirstFrame) {
                    zoomStateMachine.mFirstFrame = false;
                    float zoomValue = SettingsManager.getZoomValue(zoomStateMachine.mCameraType);
                    if (ZoomHelper.isContinuousKnifeSwitch()) {
                        zoomValue = ZoomHelper.getUIZoomXMappingManual(zoomValue, SettingsManager.getCurrentCameraType());
                    }
                    zoomStateMachine.mZoomState = ZoomStateMachine.isEqual(SettingsManager.getZoomValue(zoomStateMachine.mCameraType), 1.0f)
                            ? ZoomStateMachine.ZoomState.NOT_ZOOMED
                            : ZoomStateMachine.isEqual(zoomStateMachine.mZoomTarget, zoomValue)
                            ? ZoomStateMachine.ZoomState.ZOOMED : ZoomStateMachine.ZoomState.ZOOMING;
                    for (ZoomStateMachine.ZoomListener listener : (CopyOnWriteArraySet<ZoomStateMachine.ZoomListener>) stateListeners) {
                        listener.onZoomStateChange(zoomValue, zoomStateMachine.mCameraType);
                    }
                }
                return;
            }
            case 12: {
                // Reapplies MCF settings after a change event. It sends MCF parameters, then picks
                // a scene mode and depth flags for dual or single camera and pushes them with
                // mcfSetEvents. Finally it attaches the torch-control and MCF state listeners to
                // the event's FSM context.
                McfSettingManager mcfSettingManager = (McfSettingManager) this.first;
                ChangeEvent changeEvent = (ChangeEvent) this.second;
                mcfSettingManager.sendMcfParameters(1);
                if (SettingsHelper.isDualCamera() || SettingsHelper.isDualLogicalCamera()) {
                    FsmContext fsmContext = (FsmContext) changeEvent.mFsmContext;
                    McfParameters mcfParameters = new McfParameters();
                    // Dual camera modes 2 and 7: DEPTH_RENDER goes into the parameters only when
                    // multi-frame bokeh is unsupported, RTBokehMode follows DUAL_RT_DEPTH, and the
                    // scene mode manager is given DEPTH_RENDER in both cases.
                    if (SettingsHelper.isDualCameraMode(2) || SettingsHelper.isDualCameraMode(7)) {
                        if (!SettingsHelper.isMcfMultiFrameBokehSupported(mcfSettingManager.mIsCliDisplay)) {
                            mcfParameters.setSceneMode(Mcf.SceneMode.DEPTH_RENDER.name());
                        }
                        mcfParameters.addJsonObject("RTBokehMode", (((Boolean) SettingsManager.get(SettingsManager.DUAL_RT_DEPTH).mValue).booleanValue() ? McfParameters.Modes.ON : McfParameters.Modes.OFF).getJsonValue());
                        Mcf.SceneMode sceneMode = Mcf.SceneMode.DEPTH_RENDER;
                        SceneModeManager.updateSceneMode(fsmContext, sceneMode, SettingsHelper.isMcfSupportedByCurrentMode());
                    } else if (SettingsHelper.isDualCameraMode(4) || SettingsHelper.isDualCameraMode(8)) {
                        // Dual camera modes 4 and 8 always set DEPTH_RENDER in the parameters and
                        // send SegmentationMode, taken from DUAL_RT_DEPTH, instead of RTBokehMode.
                        // Any other dual mode sends DEFAULT only.
                        Mcf.SceneMode sceneMode = Mcf.SceneMode.DEPTH_RENDER;
                        mcfParameters.setSceneMode(sceneMode.name());
                        mcfParameters.addJsonObject("SegmentationMode", (((Boolean) SettingsManager.get(SettingsManager.DUAL_RT_DEPTH).mValue).booleanValue() ? McfParameters.Modes.ON : McfParameters.Modes.OFF).getJsonValue());
                        SceneModeManager.updateSceneMode(fsmContext, sceneMode, SettingsHelper.isMcfSupportedByCurrentMode());
                    } else {
                        mcfParameters.setSceneMode(Mcf.SceneMode.DEFAULT.name());
                    }
                    CameraService.mcfSetEvents(mcfParameters);
                } else {
                    // Single camera: SINGLE_BOKEH equal to 1 selects SF_BOKEH and any other value
                    // DEFAULT, while RTBokehMode is always sent as off.
                    McfParameters mcfParameters = new McfParameters();
                    mcfParameters.setSceneMode((((Integer) SettingsManager.get(SettingsManager.SINGLE_BOKEH).mValue).intValue() == 1 ? Mcf.SceneMode.SF_BOKEH : Mcf.SceneMode.DEFAULT).name());
                    mcfParameters.addJsonObject("RTBokehMode", McfParameters.Modes.OFF.getJsonValue());
                    CameraService.mcfSetEvents(mcfParameters);
                }
                // The torch listener is added only when torch control is enabled for the current
                // camera and that sub state machine exists. The MCF listener after it is added
                // unconditionally.
                if (SettingsHelper.isTorchControlEnabledForCurrentCamera()) {
                    SubStateMachine subStateMachine = ((FsmContext) changeEvent.mFsmContext).getSubStateMachine(FsmContext.SubStateMachineType.TORCH_CONTROL);
                    if (subStateMachine != null) {
                        subStateMachine.addStateListener(mcfSettingManager.mTorchControlListener);
                    }
                }
                ((FsmContext) changeEvent.mFsmContext).getSubStateMachine(FsmContext.SubStateMachineType.MCF).addStateListener(mcfSettingManager.mMcfStateListener);
                return;
            }
            // Delivers the panorama result in second to the callback of the callable in first.
            case 13:
                ((PanoCallable) this.first).callback((PanoCallableReturn) this.second);
                return;
            case 14: {
                // Drops a processing thumbnail: its id leaves mProcessingFiles before the file is
                // deleted, and a failed delete is only logged, so the entry is gone even if the
                // file remains.
                PhotosProvider.ProcessingThumbnail processingThumbnail = (PhotosProvider.ProcessingThumbnail) this.first;
                Long id = (Long) this.second;
                Map temporarySnapshots = PhotosProvider.sTemporarySnapshots;
                File file = processingThumbnail.mThumbnailFile;
                PhotosProvider.mProcessingFiles.remove(id);
                boolean delete = file.delete();
                Log.w("PhotosProvider", "Delete file: " + file + (delete ? " success" : " failed"));
                return;
            }
            case 15: {
                // The entry's key is the JPEG listener, which is told the holder's sequence id;
                // the entry's value is not read.
                Map.Entry entry = (Map.Entry) this.first;
                CaptureHolder captureHolder = (CaptureHolder) this.second;
                ((McfCaptureRequestRunnableJpegImageListener) entry.getKey()).onJpegImageReceived(captureHolder.mSeqId);
                return;
            }
            // Adds the image container in second to the SaveImageService in first.
            case 16:
                ((SaveImageService) this.first).addImage((SaveImageService.ImageContainer) this.second);
                return;
            case 17: {
                // Rebuilds the in-memory view of background captures from the database. Each
                // stored record becomes a CameraData flagged as a processing URI, carrying its
                // date, thumbnail size, path and task id, and is keyed by job number in
                // mProcessingRecords. The ConditionVariable opens in finally, so a waiter is
                // released whether loading succeeds or throws.
                SaveImageService saveImageService = (SaveImageService) this.first;
                ConditionVariable conditionVariable = (ConditionVariable) this.second;
                saveImageService.getClass();
                try {
                    saveImageService.mBgCaptureRecords = new BgCaptureRecordRepository(CameraApp.sInstance.getApplicationContext());
                    List selectAll = saveImageService.mBgCaptureRecords.selectAll();
                    if (selectAll != null) {
                        for (BgCaptureRecord bgCaptureRecord : (List<BgCaptureRecord>) selectAll) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("DATE_TAKEN", bgCaptureRecord.ts);
                            bundle.putBoolean("PROCESSING_URI", true);
                            bundle.putInt("THUMB_WIDTH", bgCaptureRecord.thumbWidth);
                            bundle.putInt("THUMB_HEIGHT", bgCaptureRecord.thumbHeight);
                            bundle.putString("THUMB_PATH", bgCaptureRecord.thumbnailPath);
                            CameraData cameraData = new CameraData(bgCaptureRecord.uuid, Uri.parse(bgCaptureRecord.mediaStoreUri), "", bundle);
                            TaskId taskId = bgCaptureRecord.getTaskId();
                            cameraData.mBundle.putParcelable("task_id", taskId);
                            // The (int) cast keeps the low 32 bits of jobNum as the key.
                            saveImageService.mProcessingRecords.put((int) bgCaptureRecord.jobNum, cameraData);
                        }
                    }
                } catch (SQLiteDiskIOException e) {
                    // A disk I/O failure while reading the records is handed to the storage-full
                    // handling, and the records read before the failure stay in place.
                    Log.e("SaveImageService", "buildBgProcessing failed", e);
                    WaitForMemoryRunnable.handleStorageFull(Integer.valueOf(1));
                } finally {
                    conditionVariable.open();
                }
                return;
            }
            case 18: {
                SaveImageService saveImageService = (SaveImageService) this.first;
                // Inserts one record through the DAO inside a database transaction. endTransaction
                // in finally commits only when setTransactionSuccessful has run, so a failed
                // insert is rolled back. If the repository has no DAO, the record is silently not
                // stored.
                BgCaptureRecord bgCaptureRecord = (BgCaptureRecord) this.second;
                BgCaptureRecordRepository bgCaptureRecordRepository = saveImageService.mBgCaptureRecords;
                bgCaptureRecordRepository.getClass();
                BgCaptureRecordDao_Impl bgCaptureRecordDao = bgCaptureRecordRepository.mDao;
                if (bgCaptureRecordDao != null) {
                    bgCaptureRecordDao.__db.assertNotSuspendingTransaction();
                    bgCaptureRecordDao.__db.beginTransaction();
                    try {
                        bgCaptureRecordDao.__insertionAdapterOfBgCaptureRecord.insertAndReturnId(bgCaptureRecord);
                        bgCaptureRecordDao.__db.setTransactionSuccessful();
                    } finally {
                        bgCaptureRecordDao.__db.endTransaction();
                    }
                }
                return;
            }
            case 19: {
                // Writes a JPEG made from the post-view frame into the capture's media file while
                // that file is unfinished. It returns early when an operand is null, no post-view
                // record or open media file exists, or the URI is already pending. Otherwise it
                // packs the frame, optionally scales it, compresses it with orientation and
                // mirroring, adds EXIF orientation and GPS, writes it and marks the URI pending.
                SequenceIdentifier sequenceIdentifier = (SequenceIdentifier) this.first;
                McfAuxFrameData auxFrameData = (McfAuxFrameData) this.second;
                if (sequenceIdentifier == null || auxFrameData == null) {
                    Log.e("SaveImageService", "cachePostViewAsBackup: seqId = " + sequenceIdentifier + " map = " + auxFrameData);
                    return;
                }
                long elapsedRealtime = SystemClock.elapsedRealtime();
                CaptureRecord postViewCaptureRecord = SaveImageService.getPostViewCaptureRecord(sequenceIdentifier);
                if (postViewCaptureRecord == null) {
                    return;
                }
                MediaFile mediaFile = postViewCaptureRecord.mMediaFile;
                // A finished media file is left untouched, as is a record with no media file.
                if (mediaFile == null || mediaFile.isFinished()) {
                    return;
                }
                Object mediaLock = SaveImageService.LazyLoader.INSTANCE.mMediaLock;
                Uri mediaStoreUri;
                // The media lock is held while the shared MediaStore URI is fetched; an
                // IllegalStateException there ends the job after logging.
                synchronized (mediaLock) {
                    try {
                        mediaStoreUri = ((MediaStoreFile) mediaFile.asSharedMediaFile()).getMediaStoreUri();
                    } catch (IllegalStateException e) {
                        Log.e("SaveImageService", e.getMessage(), e);
                        return;
                    }
                }
                // A successful write below adds this same URI to the pending list, so a second
                // call for the same capture stops here.
                if (SettingsHelper.getPendingMediaUris().contains(mediaStoreUri.toString())) {
                    return;
                }
                // USE_POST_VIEW_AS_BACKUP picks the output size. 0 keeps the frame's own size. 1
                // uses the standard picture size for the current aspect in QCFA mode and the
                // picture size otherwise. Any other value, including the default -1, uses the
                // picture size.
                int postViewBackupMode = (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.USE_POST_VIEW_AS_BACKUP, -1);
                Size pictureSize = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
                Size scaleSize = null;
                if (postViewBackupMode != 0) {
                    if (postViewBackupMode == 1 && SettingsHelper.isQcfaMode()) {
                        pictureSize = SettingsManager.getStandardPictureSizeForCurrentAspect(false);
                    }
                } else {
                    pictureSize = null;
                }
                if (pictureSize != null) {
                    CameraApp cameraApp = CameraApp.sInstance;
                    int trimMemoryLevel = cameraApp.mTrimMemoryLevel;
                    // Under expected memory pressure, a trim level of 10 or more, or a limited
                    // surface size, scaling is dropped and the JPEG is encoded at the frame's own
                    // size.
                    if (cameraApp.mIsMemPressureExpected || trimMemoryLevel >= 10
                            || FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.SURFACE_SIZE)) {
                        if (Util.KPI_DEBUG) {
                            Log.d("SettingsHelper", "post view scale size reset to null");
                        }
                    } else {
                        scaleSize = pictureSize;
                    }
                }
                int width;
                int height;
                if (scaleSize != null) {
                    width = scaleSize.getWidth();
                    height = scaleSize.getHeight();
                } else {
                    width = auxFrameData.getWidth();
                    height = auxFrameData.getHeight();
                }
                // The planes are copied row by row into nv21, sized stride × height × 3/2: height
                // luma rows, then height/2 chroma rows, each starting one stride apart and
                // carrying width bytes. For a 4000×3000 frame with stride 4032 that is 4032 × 3000
                // × 1.5 = 18,144,000 bytes.
                ByteBuffer luma = ByteBuffer.wrap(auxFrameData.getLuma());
                ByteBuffer chroma = ByteBuffer.wrap(auxFrameData.getChroma());
                int srcStride = auxFrameData.getStride();
                int frameWidth = auxFrameData.getWidth();
                int frameHeight = auxFrameData.getHeight();
                int dstStride = auxFrameData.getStride();
                Method imageCopy = AndroidImageUtils.mImageCopy;
                byte[] nv21 = new byte[dstStride * frameHeight * 3 / 2];
                int offset = 0;
                for (int row = 0; row < frameHeight; row++) {
                    ((Buffer) luma).position(row * srcStride);
                    luma.get(nv21, offset, frameWidth);
                    offset += dstStride;
                }
                // lastChromaRow is the index of the final chroma row, and the loop copies only the
                // rows before it; for height 3000 that is rows 0 to 1498, leaving row 1499.
                int lastChromaRow = frameHeight / 2 - 1;
                for (int row = 0; row < lastChromaRow; row++) {
                    ((Buffer) chroma).position(row * srcStride);
                    chroma.get(nv21, offset, frameWidth);
                    offset += dstStride;
                }
                // The last chroma row is copied one byte short
                ((Buffer) chroma).position(lastChromaRow * srcStride);
                chroma.get(nv21, offset, frameWidth - 1);
                int outStride;
                if (scaleSize != null) {
                    // Scaled stride is aligned to 16
                    if (width % 16 == 0) {
                        outStride = width;
                    } else {
                        // Rounds the width up to the next multiple of 16; width 1080 gives (67 +
                        // 1) × 16 = 1088, while 1088 would stay 1088.
                        outStride = (width / 16 + 1) * 16;
                    }
                    // MotUtil.nv21scale writes the scaled image into this buffer's array at width
                    // × height with outStride, and nv21 is then replaced by it so compression
                    // reads the scaled data.
                    ByteBuffer scaled = ByteBuffer.allocateDirect(outStride * height * 3 / 2);
                    long scaleStart = SystemClock.elapsedRealtime();
                    MotUtil.nv21scale(nv21, auxFrameData.getWidth(), auxFrameData.getHeight(), auxFrameData.getStride(), scaled.array(), width, height, outStride);
                    if (Util.KPI_DEBUG) {
                        Log.d("SaveImageService", new StringBuilder("cachePostViewAsBackup: nv21scale dur:").append(SystemClock.elapsedRealtime() - scaleStart).toString());
                    }
                    nv21 = scaled.array();
                } else {
                    outStride = auxFrameData.getStride();
                }
                boolean isCurrentCliCamera = SettingsManager.isCurrentCliCamera();
                // Mirroring applies only when FRONT_MIRROR is on and the current camera is the
                // front or the CLI camera.
                boolean mirror = (Boolean) SettingsManager.get(SettingsManager.FRONT_MIRROR).mValue
                        && (SettingsHelper.isCurrentFrontCamera() || isCurrentCliCamera);
                long compressStart = SystemClock.elapsedRealtime();
                // The same outStride is passed for both plane strides, matching whichever buffer
                // nv21 now holds.
                byte[] compressJpeg = MotUtil.compressJpeg(nv21, width, height, new int[]{outStride, outStride}, width, height, mirror, postViewCaptureRecord.mOrientation, SettingsHelper.getJpegQuality());
                if (Util.KPI_DEBUG) {
                    Log.d("SaveImageService", new StringBuilder("cachePostViewAsBackup: compressJpeg dur:").append(SystemClock.elapsedRealtime() - compressStart).toString());
                }
                // The capture's orientation is also recorded on the media file when it is a
                // MediaStoreMediaFile.
                if (mediaFile instanceof MediaStoreMediaFile) {
                    ((MediaStoreMediaFile) mediaFile).mediaOrientation = postViewCaptureRecord.mOrientation;
                }
                try {
                    try (OutputStream stream = new FileOutputStream(mediaFile.getWriteFileDescriptor())) {
                        PhotoMetadata photoMetadata = new PhotoMetadata(new ByteArrayInputStream(compressJpeg));
                        // The float orientation is truncated to int first; 270.0 becomes 270 and
                        // writes EXIF value 8, while any other angle outside 90, 180 and 270, such
                        // as 0 or 45, writes 1.
                        int orientation = (int) (float) postViewCaptureRecord.mOrientation;
                        // Exif orientation values for 90, 180 and 270 degrees
                        photoMetadata.setAttribute("Orientation", Integer.valueOf(orientation != 90
                                ? orientation != 180 ? orientation != 270 ? 1 : 8 : 3 : 6).toString());
                        photoMetadata.setLocationAttributes(postViewCaptureRecord.mGpsLocation);
                        // The URI joins the pending list only after the write succeeds, so a write
                        // that throws leaves it out and a later call can try again.
                        stream.write(photoMetadata.saveAttributesToByteArray(false));
                        SettingsHelper.updatePendingMediaUris(mediaStoreUri.toString(), true);
                    }
                } catch (IOException e) {
                    // Write failures are only logged; the KPI timing log in finally still runs.
                    Log.e("SaveImageService", "IOException while saving PostView as backup: " + e);
                } catch (IllegalStateException e) {
                    Log.e("SaveImageService", "IllegalStateException while saving PostView as backup: " + e);
                } finally {
                    if (Util.KPI_DEBUG) {
                        Log.d("SaveImageService", new StringBuilder("cachePostViewAsBackup dur:").append(SystemClock.elapsedRealtime() - elapsedRealtime).toString());
                    }
                }
                return;
            }
            case 20:
                bindJmsService();
                return;
            case 21: {
                // Shows a cutout-mode message. It cancels any pending face-detected runnable and
                // bracket animation, makes the brackets fully opaque and sets the text. The text,
                // brackets and background become visible and the two text views are rotated only
                // when the control panel is closed and shouldKeepHidden is false. The text is set
                // even when it stays hidden.
                CutoutModeComponent cutoutModeComponent = (CutoutModeComponent) this.first;
                String message = (String) this.second;
                ArrayList inflationStates = CutoutModeComponent.INFLATION_STATES;
                // checkNotNullParameter throws at once if either captured value is null, before
                // any view is touched.
                Intrinsics.checkNotNullParameter(cutoutModeComponent, "this$0");
                Intrinsics.checkNotNullParameter(message, "$message");
                cutoutModeComponent.mParentView.removeCallbacks(cutoutModeComponent.getFaceDetectedRunnable());
                cutoutModeComponent.getDetectBrackets().animate().cancel();
                cutoutModeComponent.getDetectBrackets().setAlpha(1.0f);
                cutoutModeComponent.getInfoText().setText(message);
                if (!cutoutModeComponent.controlPanelOpen && !cutoutModeComponent.shouldKeepHidden) {
                    cutoutModeComponent.getTextGroup().setVisibility(0);
                    cutoutModeComponent.getDetectBrackets().setVisibility(0);
                    cutoutModeComponent.getDetectBackground().setVisibility(0);
                    cutoutModeComponent.rotateTextView(cutoutModeComponent.getInfoText(), false);
                    cutoutModeComponent.rotateTextView(cutoutModeComponent.getHeadlineText(), true);
                }
                return;
            }
            case 22: {
                CutoutModeComponent cutoutModeComponent = (CutoutModeComponent) this.first;
                // Applies the bracket margins in second as the detect brackets' layout parameters.
                ViewGroup.MarginLayoutParams bracketsMargins = (ViewGroup.MarginLayoutParams) this.second;
                ArrayList inflationStates = CutoutModeComponent.INFLATION_STATES;
                Intrinsics.checkNotNullParameter(cutoutModeComponent, "this$0");
                Intrinsics.checkNotNullParameter(bracketsMargins, "$bracketsMargins");
                cutoutModeComponent.getDetectBrackets().setLayoutParams(bracketsMargins);
                return;
            }
            // Kinds 23, 24 and 25 update the scan bar card, scene opt-in and update prompt
            // respectively, each reading its operands from first and second.
            case 23:
                updateScanBarCard();
                return;
            case 24:
                updateSceneDetectionOptIn();
                return;
            case 25:
                updateUpdatePrompt();
                return;
            case 26: {
                // Outside video recording, the camera switch component is shown but its button is
                // made not clickable; during recording nothing changes.
                ChangeEvent changeEvent = (ChangeEvent) this.first;
                CaptureBarCameraSwitchComponent captureBarCameraSwitchComponent = (CaptureBarCameraSwitchComponent) this.second;
                ArrayList inflationStates = CaptureBarCameraSwitchComponent.INFLATION_STATES;
                Intrinsics.checkNotNullParameter(captureBarCameraSwitchComponent, "this$0");
                if (!SettingsHelper.isVideoRecording((FsmContext) changeEvent.mFsmContext)) {
                    captureBarCameraSwitchComponent.show();
                    View cameraSwitch = captureBarCameraSwitchComponent.cameraSwitch;
                    if (cameraSwitch != null) {
                        cameraSwitch.setClickable(false);
                    }
                }
                return;
            }
            // Kind 27 starts the gallery thumbnail animation, which itself creates kind 28 for its
            // start action and kind 29 for its end action.
            case 27:
                showGalleryThumbnailTransition();
                return;
            case 28: {
                // Start action of the thumbnail fade-in. The thumbnail is moved to animationRect
                // and sized to it, with fit-center scaling and no corner rounding, so the fade
                // starts from the computed rectangle.
                GalleryThumbnailUI galleryThumbnailUI = (GalleryThumbnailUI) this.first;
                Rect animationRect = (Rect) this.second;
                Intrinsics.checkNotNullParameter(galleryThumbnailUI, "this$0");
                Intrinsics.checkNotNullParameter(animationRect, "$animationRect");
                ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
                ImageFilterButton galleryThumbnail = galleryThumbnailUI.galleryThumbnail;
                galleryThumbnail.setScaleType(scaleType);
                galleryThumbnail.setRoundPercent(0.0f);
                galleryThumbnail.setX((float) animationRect.left);
                galleryThumbnail.setY((float) animationRect.top);
                ViewGroup.LayoutParams layoutParams = galleryThumbnail.getLayoutParams();
                layoutParams.width = animationRect.width();
                layoutParams.height = animationRect.height();
                galleryThumbnail.setLayoutParams(layoutParams);
                galleryThumbnail.requestLayout();
                return;
            }
            // Every other kind, including the 29 used by the thumbnail end action, restores full
            // thumbnail alpha and runs the callback in second.
            default:
                resetGalleryThumbnailAlpha();
                return;
        }
    }

    /**
     * Fills the scan bar card from a tidbit. It clears old buttons, sets the title with newlines
     * replaced and the details trimmed, and wires the card's click listener. It then builds one
     * image button per action, reversed in right-to-left layouts, and gives their ids to the flow
     * helper. Last, it shows the buttons scroll, hides the multi-actions scroll and animates the
     * card in.
     */
    private final void updateScanBarCard() {
        ScanBarCardComponent scanBarCardComponent = (ScanBarCardComponent) this.first;
        Tidbit tidbit = (Tidbit) this.second;
        Regex regex = ScanBarCardComponent.Companion.getNEWLINE_REGEX();
        Intrinsics.checkNotNullParameter(scanBarCardComponent, "this$0");
        Intrinsics.checkNotNullParameter(tidbit, "$it");
        ViewGroup buttons = scanBarCardComponent.buttons;
        // buttons is emptied before and after currentTidbit is set. The flow helper is then added
        // back, since removeAllViews removed it too, and the new buttons must be its siblings.
        if (buttons != null) {
            buttons.removeAllViews();
        }
        ViewGroup multiActions = scanBarCardComponent.getMultiActions();
        if (multiActions != null) {
            multiActions.removeAllViews();
        }
        scanBarCardComponent.currentTidbit = tidbit;
        ViewGroup clearedButtons = scanBarCardComponent.buttons;
        if (clearedButtons != null) {
            clearedButtons.removeAllViews();
        }
        ViewGroup flowButtons = scanBarCardComponent.buttons;
        if (flowButtons != null) {
            flowButtons.addView(scanBarCardComponent.buttonsScrollFlow);
        }
        TextView infoCardTitle = scanBarCardComponent.infoCardTitle;
        if (infoCardTitle != null) {
            String titleString = tidbit.mData.getTitleString();
            Intrinsics.checkNotNullExpressionValue(titleString, "result.mData.titleString");
            // Each match of NEWLINE_REGEX in the title is replaced by a single space.
            infoCardTitle.setText(ScanBarCardComponent.Companion.getNEWLINE_REGEX().toPattern().matcher(titleString).replaceAll(" "));
        }
        TextView infoCardDetails = scanBarCardComponent.infoCardDetails;
        if (infoCardDetails != null) {
            String detailsString = tidbit.mData.getDetailsString();
            Intrinsics.checkNotNullExpressionValue(detailsString, "result.mData.detailsString");
            // Trim characters up to and including the space from both ends
            int end = detailsString.length() - 1;
            int start = 0;
            boolean startFound = false;
            // Example: for "  pay now " followed by a newline, start stops at 2 and end at 8,
            // giving "pay now". A string of only blanks pushes start past end and gives an empty
            // string.
            while (start <= end) {
                boolean isBlank = Intrinsics.compare(detailsString.charAt(!startFound ? start : end), 32) <= 0;
                if (!startFound) {
                    if (!isBlank) {
                        startFound = true;
                    } else {
                        start++;
                    }
                } else if (!isBlank) {
                    break;
                } else {
                    end--;
                }
            }
            infoCardDetails.setText(detailsString.subSequence(start, end + 1).toString());
        }
        View infoCard = scanBarCardComponent.infoCard;
        if (infoCard != null) {
            infoCard.setOnClickListener(new FilterButtonClickListener(1, scanBarCardComponent, tidbit));
        }
        View parentView = scanBarCardComponent.mParentView;
        if (parentView != null) {
            boolean isRtlLayout = CameraApp.sInstance.isRtlLayout();
            List allActions = tidbit.getAllActions();
            // The actions are reversed before buttons are built, so in right-to-left layouts
            // buttonIds lists them in reversed order.
            List orderedActions = isRtlLayout ? CollectionsKt.reversed(allActions) : allActions;
            int[] buttonIds = new int[orderedActions.size()];
            int size = orderedActions.size();
            for (int i = 0; i < size; i++) {
                Object action = orderedActions.get(i);
                Intrinsics.checkNotNullExpressionValue(action, "orderedResults[i]");
                TidbitAction tidbitAction = (TidbitAction) action;
                Context context = parentView.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "it.context");
                ImageButton imageButton = new ImageButton(context);
                // generateViewId gives each new button an id that setReferencedIds can use below.
                imageButton.setId(View.generateViewId());
                TidbitAction.Resource resource = tidbitAction.mResource;
                imageButton.setImageResource(resource.sRes);
                imageButton.setBackground(ContextCompat.getDrawable(context, R.drawable.scan_bar_card_button_bg));
                imageButton.setContentDescription(context.getString(resource.sText));
                imageButton.setOnClickListener(new FilterButtonClickListener(2, tidbitAction, scanBarCardComponent));
                buttonIds[i] = imageButton.getId();
                ViewGroup actionButtons = scanBarCardComponent.buttons;
                if (actionButtons != null) {
                    actionButtons.addView(imageButton);
                }
            }
            // setReferencedIds gives the helper the new buttons in the order they were built.
            ConstraintHelper constraintHelper = scanBarCardComponent.buttonsScrollFlow;
            if (constraintHelper != null) {
                constraintHelper.setReferencedIds(buttonIds);
            }
            ConstraintLayout constraintLayout = scanBarCardComponent.buttons;
            if (constraintLayout != null) {
                constraintLayout.requestLayout();
            }
        }
        View buttonsScroll = scanBarCardComponent.getButtonsScroll();
        if (buttonsScroll != null) {
            buttonsScroll.setVisibility(0);
        }
        View multiActionsScroll = scanBarCardComponent.getMultiActionsScroll();
        if (multiActionsScroll != null) {
            multiActionsScroll.setVisibility(8);
        }
        scanBarCardComponent.animateShow();
    }

    /**
     * Records the new scene. When opt-in is active and unsupportedInMacroScene is false, it sets
     * the icon, label and talkback description from that scene. The visibility animation runs only
     * when the scene differs from the previous one. Under active opt-in, a null scene returns
     * before that check, so a change to null is not animated then.
     */
    private final void updateSceneDetectionOptIn() {
        SceneDetectionOptInComponent sceneDetectionOptInComponent = (SceneDetectionOptInComponent) this.first;
        Scene scene = (Scene) this.second;
        Intrinsics.checkNotNullParameter(sceneDetectionOptInComponent, "this$0");
        Scene previousScene = sceneDetectionOptInComponent.currentScene;
        sceneDetectionOptInComponent.currentScene = scene;
        if (sceneDetectionOptInComponent.isOptInActiveScene() && !sceneDetectionOptInComponent.unsupportedInMacroScene()) {
            Scene currentScene = sceneDetectionOptInComponent.currentScene;
            if (currentScene == null) {
                return;
            }
            String string = sceneDetectionOptInComponent.mParentView.getResources().getString(currentScene.getTextResource());
            Intrinsics.checkNotNullExpressionValue(string, "mParentView.resources.ge\u2026urrentScene.textResource)");
            ImageView imageView = sceneDetectionOptInComponent.getOptInIcon();
            if (imageView != null) {
                int iconRes;
                // Scene types are matched by ordinal: 7 gets the portrait icon, 8 night vision, 13
                // macro, 16 group selfie, and any other type the camera icon.
                switch (currentScene.getSceneType().ordinal()) {
                    case 7:
                        iconRes = R.drawable.ic_mode_portrait;
                        break;
                    case 8:
                        iconRes = R.drawable.ic_mode_night_vision;
                        break;
                    case 13:
                        iconRes = R.drawable.ic_mode_macro_photo;
                        break;
                    case 16:
                        iconRes = R.drawable.ic_mode_group_selfie;
                        break;
                    default:
                        iconRes = R.drawable.btn_camera;
                        break;
                }
                imageView.setImageResource(iconRes);
            }
            TextView textView = sceneDetectionOptInComponent.getOptInText();
            if (textView != null) {
                textView.setText(string);
            }
            View optInOpen = sceneDetectionOptInComponent.getOptInOpen();
            if (optInOpen != null) {
                optInOpen.setContentDescription(sceneDetectionOptInComponent.mParentView.getResources().getString(R.string.talkback_scene_detection_switch, string));
            }
        }
        if (!Intrinsics.areEqual(previousScene, sceneDetectionOptInComponent.currentScene)) {
            sceneDetectionOptInComponent.animateIfVisibilityChanged();
        }
    }

    /**
     * Shows in-app update state in the prompt. On first use it inflates the view stub, keeps the
     * new root hidden, looks up its groups, buttons, text and icon, and wires the accept and
     * refuse buttons. It then branches on availability and, for the accepted state, on
     * stateChanged, switching between banner and snackbar and replacing the snackbar button's
     * listener each time.
     */
    private final void updateUpdatePrompt() {
        UpdatePromptComponent updatePromptComponent = (UpdatePromptComponent) this.first;
        InAppUpdateUtils.UpdateStateData updateStateData = (InAppUpdateUtils.UpdateStateData) this.second;
        ArrayList inflationStates = UpdatePromptComponent.INFLATION_STATES;
        Intrinsics.checkNotNullParameter(updatePromptComponent, "this$0");
        Intrinsics.checkNotNullParameter(updateStateData, "$state");
        ViewStub viewStub = updatePromptComponent.mViewStub;
        // mViewStub is cleared after inflation, so later calls skip this block and reuse the views
        // found here.
        if (viewStub != null) {
            updatePromptComponent.mParentView = viewStub.inflate();
            updatePromptComponent.mViewStub = null;
            View inflatedView = updatePromptComponent.mParentView;
            if (inflatedView != null) {
                inflatedView.setVisibility(8);
            }
            updatePromptComponent.runOnUiThread(new UpdatePromptRunnable(updatePromptComponent, 7));
            View rootParent = updatePromptComponent.mParentView;
            if (rootParent != null) {
                rootParent.findViewById(R.id.update_root);
            }
            View bannerParent = updatePromptComponent.mParentView;
            updatePromptComponent.bannerGroup = bannerParent != null ? (Group) bannerParent.findViewById(R.id.update_banner_group) : null;
            View snackbarGroupParent = updatePromptComponent.mParentView;
            updatePromptComponent.snackbarGroup = snackbarGroupParent != null ? (Group) snackbarGroupParent.findViewById(R.id.update_snackbar_group) : null;
            View acceptParent = updatePromptComponent.mParentView;
            updatePromptComponent.acceptButton = acceptParent != null ? (Button) acceptParent.findViewById(R.id.accept_update_button) : null;
            View refuseParent = updatePromptComponent.mParentView;
            updatePromptComponent.refuseButton = refuseParent != null ? (Button) refuseParent.findViewById(R.id.refuse_update_button) : null;
            View snackbarButtonParent = updatePromptComponent.mParentView;
            updatePromptComponent.snackbarButton = snackbarButtonParent != null ? (Button) snackbarButtonParent.findViewById(R.id.update_snackbar_button) : null;
            View snackbarTextParent = updatePromptComponent.mParentView;
            updatePromptComponent.snackbarText = snackbarTextParent != null ? (TextView) snackbarTextParent.findViewById(R.id.update_snackbar_text) : null;
            View snackbarIconParent = updatePromptComponent.mParentView;
            updatePromptComponent.snackbarIcon = snackbarIconParent != null ? (ImageView) snackbarIconParent.findViewById(R.id.update_snackbar_icon) : null;
            View acceptButton = updatePromptComponent.acceptButton;
            if (acceptButton != null) {
                acceptButton.setOnClickListener(new UpdatePromptClickListener(updatePromptComponent, 4));
            }
            View refuseButton = updatePromptComponent.refuseButton;
            if (refuseButton != null) {
                refuseButton.setOnClickListener(new UpdatePromptClickListener(updatePromptComponent, 5));
            }
        }
        // Availability 0 shows the prompt and 1 hides it. 2 shows a failure toast. For 3,
        // stateChanged selects the snackbar state, and unknown values hide the prompt and finish
        // the update manager.
        // The position of the availability constant in the order UPDATE_AVAILABLE, UPDATE_NOT_AVAILABLE,
        // DOWNLOAD_FAILED, UPDATE_AVAILABLE_ACCEPTED (the constants run from 1 to 4).
        int availability = updateStateData.getAvailability() - 1;
        if (availability == 0) {
            updatePromptComponent.updateAvailable = true;
            updatePromptComponent.animateShow();
        } else if (availability == 1) {
            updatePromptComponent.updateAvailable = false;
            updatePromptComponent.animateHide();
        } else if (availability != 2) {
            if (availability == 3) {
                int stateChanged = updateStateData.getStateChanged();
                // stateChanged 1 swaps the banner for the snackbar with its icon hidden and
                // progress at 0; animateShow runs only while bannerHidden is false.
                if (stateChanged == 1) {
                    Group bannerGroup = updatePromptComponent.bannerGroup;
                    if (bannerGroup != null) {
                        bannerGroup.setVisibility(8);
                    }
                    Group snackbarGroup = updatePromptComponent.snackbarGroup;
                    if (snackbarGroup != null) {
                        snackbarGroup.setVisibility(0);
                    }
                    ImageView snackbarIcon = updatePromptComponent.snackbarIcon;
                    if (snackbarIcon != null) {
                        snackbarIcon.setVisibility(8);
                    }
                    ProgressBar snackbarProgress = updatePromptComponent.getSnackbarProgress();
                    if (snackbarProgress != null) {
                        snackbarProgress.setProgress(0);
                    }
                    updatePromptComponent.refreshUIAnimation();
                    if (!updatePromptComponent.bannerHidden) {
                        updatePromptComponent.animateShow();
                    }
                    Button snackbarButton = updatePromptComponent.snackbarButton;
                    if (snackbarButton != null) {
                        snackbarButton.setOnClickListener(new UpdatePromptClickListener(updatePromptComponent, 0));
                    }
                } else if (stateChanged == 2) {
                    // stateChanged 2 clears updateDownloaded and animates the bar to
                    // bytesDownloaded, with bytesToDownload as its maximum; 20,000,000 of
                    // 50,000,000 bytes fills 40% of the bar.
                    if (!updatePromptComponent.bannerHidden) {
                        updatePromptComponent.animateShow();
                    }
                    updatePromptComponent.getInAppUpdateUtils().updateDownloaded = false;
                    Group bannerGroup = updatePromptComponent.bannerGroup;
                    if (bannerGroup != null) {
                        bannerGroup.setVisibility(8);
                    }
                    Group snackbarGroup = updatePromptComponent.snackbarGroup;
                    if (snackbarGroup != null) {
                        snackbarGroup.setVisibility(0);
                    }
                    ImageView snackbarIcon = updatePromptComponent.snackbarIcon;
                    if (snackbarIcon != null) {
                        snackbarIcon.setVisibility(8);
                    }
                    updatePromptComponent.refreshUIAnimation();
                    ProgressBar snackbarProgress = updatePromptComponent.getSnackbarProgress();
                    if (snackbarProgress != null) {
                        snackbarProgress.setMin(0);
                    }
                    ProgressBar maxProgress = updatePromptComponent.getSnackbarProgress();
                    if (maxProgress != null) {
                        maxProgress.setMax((int) updatePromptComponent.getInAppUpdateUtils().bytesToDownload);
                    }
                    ObjectAnimator progressAnimator = ObjectAnimator.ofInt(updatePromptComponent.getSnackbarProgress(), "progress", new int[]{(int) updatePromptComponent.getInAppUpdateUtils().bytesDownloaded});
                    progressAnimator.setInterpolator(new LinearInterpolator());
                    // Auto-cancel stops an earlier animator on the same bar and property when a
                    // new one starts, so successive progress updates do not compete.
                    progressAnimator.setAutoCancel(true);
                    progressAnimator.start();
                    Button snackbarButton = updatePromptComponent.snackbarButton;
                    if (snackbarButton != null) {
                        snackbarButton.setOnClickListener(new UpdatePromptClickListener(updatePromptComponent, 2));
                    }
                } else if (stateChanged == 3) {
                    // stateChanged 3 hides the prompt and sets UPDATE_INSTALLED_NEW_VERSION to
                    // true; state 4 sets it back to false.
                    updatePromptComponent.animateHide();
                    SettingsManager.set(SettingsManager.UPDATE_INSTALLED_NEW_VERSION, Boolean.TRUE);
                } else if (stateChanged == 4) {
                    // stateChanged 4 shows the completion message with a dismiss button and check
                    // icon and finishes the update manager. It also schedules UpdatePromptRunnable
                    // kind 4 for 5000 ms later, while the setting is cleared right away.
                    Group bannerGroup = updatePromptComponent.bannerGroup;
                    if (bannerGroup != null) {
                        bannerGroup.setVisibility(8);
                    }
                    Group snackbarGroup = updatePromptComponent.snackbarGroup;
                    if (snackbarGroup != null) {
                        snackbarGroup.setVisibility(0);
                    }
                    View snackbarProgress = updatePromptComponent.getSnackbarProgress();
                    if (snackbarProgress != null) {
                        snackbarProgress.setVisibility(4);
                    }
                    TextView snackbarText = updatePromptComponent.snackbarText;
                    if (snackbarText != null) {
                        snackbarText.setText(R.string.update_complete_text);
                    }
                    TextView snackbarButtonText = updatePromptComponent.snackbarButton;
                    if (snackbarButtonText != null) {
                        snackbarButtonText.setText(R.string.update_button_dismiss);
                    }
                    ImageView snackbarIcon = updatePromptComponent.snackbarIcon;
                    if (snackbarIcon != null) {
                        snackbarIcon.setImageResource(R.drawable.check_white);
                    }
                    updatePromptComponent.animateShow();
                    updatePromptComponent.refreshUIAnimation();
                    updatePromptComponent.getInAppUpdateUtils().finishUpdateManager();
                    Button snackbarButton = updatePromptComponent.snackbarButton;
                    if (snackbarButton != null) {
                        snackbarButton.setOnClickListener(new UpdatePromptClickListener(updatePromptComponent, 3));
                    }
                    CameraApp.sInstance.postDelayed(new UpdatePromptRunnable(updatePromptComponent, 4), 5000L);
                    SettingsManager.set(SettingsManager.UPDATE_INSTALLED_NEW_VERSION, Boolean.FALSE);
                } else if (stateChanged != 5) {
                    // Values other than 5 and 11 are unknown: the prompt hides, the banner counts
                    // as dismissed, the update manager finishes and the state is logged.
                    if (stateChanged != 11) {
                        updatePromptComponent.animateHide();
                        updatePromptComponent.bannerDismissed = true;
                        updatePromptComponent.getInAppUpdateUtils().finishUpdateManager();
                        Log.e("UpdatePromptComponent", "appUpdate - unknown state - " + updateStateData);
                    } else {
                        // stateChanged 11 shows the download-complete snackbar with a reload
                        // button and a visible check icon, and sets updateDownloaded to true;
                        // state 2 sets it back to false.
                        if (!updatePromptComponent.bannerHidden) {
                            updatePromptComponent.animateShow();
                        }
                        Group bannerGroup = updatePromptComponent.bannerGroup;
                        if (bannerGroup != null) {
                            bannerGroup.setVisibility(8);
                        }
                        Group snackbarGroup = updatePromptComponent.snackbarGroup;
                        if (snackbarGroup != null) {
                            snackbarGroup.setVisibility(0);
                        }
                        TextView snackbarText = updatePromptComponent.snackbarText;
                        if (snackbarText != null) {
                            snackbarText.setText(R.string.download_complete_update_text);
                        }
                        TextView snackbarButtonText = updatePromptComponent.snackbarButton;
                        if (snackbarButtonText != null) {
                            snackbarButtonText.setText(R.string.update_button_reload);
                        }
                        View snackbarProgress = updatePromptComponent.getSnackbarProgress();
                        if (snackbarProgress != null) {
                            snackbarProgress.setVisibility(4);
                        }
                        ImageView snackbarIcon = updatePromptComponent.snackbarIcon;
                        if (snackbarIcon != null) {
                            snackbarIcon.setImageResource(R.drawable.check_white);
                        }
                        ImageView visibleIcon = updatePromptComponent.snackbarIcon;
                        if (visibleIcon != null) {
                            visibleIcon.setVisibility(0);
                        }
                        updatePromptComponent.refreshUIAnimation();
                        updatePromptComponent.getInAppUpdateUtils().updateDownloaded = true;
                        Button snackbarButton = updatePromptComponent.snackbarButton;
                        if (snackbarButton != null) {
                            snackbarButton.setOnClickListener(new UpdatePromptClickListener(updatePromptComponent, 1));
                        }
                    }
                } else {
                    // stateChanged 5 shows an install or download failure, chosen by
                    // isInstallingUpdate, with a retry button and an error icon. The button's
                    // listener gets the same retry runnable that is also posted to run by itself
                    // after 5000 ms.
                    Group snackbarGroup = updatePromptComponent.snackbarGroup;
                    if (snackbarGroup != null) {
                        snackbarGroup.setVisibility(0);
                    }
                    View snackbarProgress = updatePromptComponent.getSnackbarProgress();
                    if (snackbarProgress != null) {
                        snackbarProgress.setVisibility(4);
                    }
                    if (!updatePromptComponent.bannerHidden) {
                        updatePromptComponent.animateShow();
                    }
                    if (updatePromptComponent.getInAppUpdateUtils().isInstallingUpdate) {
                        TextView snackbarText = updatePromptComponent.snackbarText;
                        if (snackbarText != null) {
                            snackbarText.setText(R.string.failed_update_install_text);
                        }
                        Log.e("UpdatePromptComponent", "appUpdate - install failed - " + updatePromptComponent.getInAppUpdateUtils().installErrorCode);
                    } else {
                        TextView snackbarText = updatePromptComponent.snackbarText;
                        if (snackbarText != null) {
                            snackbarText.setText(R.string.failed_update_download_text);
                        }
                        Log.e("UpdatePromptComponent", "appUpdate - download failed - " + updatePromptComponent.getInAppUpdateUtils().installErrorCode);
                    }
                    TextView snackbarButtonText = updatePromptComponent.snackbarButton;
                    if (snackbarButtonText != null) {
                        snackbarButtonText.setText(R.string.update_button_retry);
                    }
                    UpdatePromptRunnable retryRunnable = new UpdatePromptRunnable(updatePromptComponent, 5);
                    Button snackbarButton = updatePromptComponent.snackbarButton;
                    if (snackbarButton != null) {
                        snackbarButton.setOnClickListener(new FilterButtonClickListener(3, retryRunnable, updatePromptComponent));
                    }
                    CameraApp.sInstance.postDelayed(retryRunnable, 5000L);
                    ImageView snackbarIcon = updatePromptComponent.snackbarIcon;
                    if (snackbarIcon != null) {
                        snackbarIcon.setImageResource(R.drawable.error);
                    }
                    ImageView visibleIcon = updatePromptComponent.snackbarIcon;
                    if (visibleIcon != null) {
                        visibleIcon.setVisibility(0);
                    }
                    updatePromptComponent.refreshUIAnimation();
                }
            }
        } else {
            Notifier notifier = Notifier.sNotifier;
            Notifier.TYPE type = Notifier.TYPE.SHOW_TOAST;
            ToastUIComponent.ToastFeatureBuilder toastFeatureBuilder = new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_update_failed);
            toastFeatureBuilder.mToastStyle = 4;
            notifier.notify(type, toastFeatureBuilder.build());
        }
    }

    /**
     * Animates a new capture into the gallery thumbnail. It crossfades to the bitmap when one is
     * given, then computes a target rectangle from the window area, the thumbnail's position and
     * half its size. The thumbnail fades in, with kind 28 placing it at that rectangle on start
     * and kind 29 restoring alpha and starting the barrier wait on end.
     */
    private final void showGalleryThumbnailTransition() {
        CaptureBarGalleryComponent captureBarGalleryComponent = (CaptureBarGalleryComponent) this.first;
        Bitmap bitmap = (Bitmap) this.second;
        CaptureBarGalleryComponent.Companion companion = CaptureBarGalleryComponent.Companion;
        Intrinsics.checkNotNullParameter(captureBarGalleryComponent, "this$0");
        GalleryThumbnailUI galleryThumbnailUI = captureBarGalleryComponent.thumbnailUi;
        // Without a thumbnail UI the job returns before the animation, so this call never reaches
        // the gallery barrier.
        if (galleryThumbnailUI == null) {
            return;
        }
        EventListener eventListener = captureBarGalleryComponent.mEventHandler;
        Intrinsics.checkNotNullExpressionValue(eventListener, "mEventHandler");
        // The end of the transition is one party of the gallery launch barrier (the other is the
        // launch request, see GALLERY_OPEN_KEY in CaptureBarGalleryComponent). await blocks, so it
        // runs on the component's executor; a broken or reset barrier is only logged.
        Function0 onTransitionEnd = () -> {
            captureBarGalleryComponent.submitTask(() -> {
                java.util.concurrent.CyclicBarrier barrier = captureBarGalleryComponent.getCyclicBarrier();
                try {
                    if (barrier != null) {
                        barrier.await();
                    }
                } catch (Exception e) {
                    Log.e(CaptureBarGalleryComponent.Companion.getTAG(), e.getMessage(), e);
                }
            });
            return kotlin.Unit.INSTANCE;
        };
        ImageFilterButton imageFilterButton = galleryThumbnailUI.galleryThumbnail;
        if (bitmap != null) {
            TransitionDrawable transitionDrawable = galleryThumbnailUI.getTransitionDrawable(bitmap);
            imageFilterButton.setImageDrawable(transitionDrawable);
            // startTransition(0) switches the drawable to the bitmap layer immediately, with no
            // fade.
            transitionDrawable.startTransition(0);
        }
        Rect rect = new Rect();
        int[] location = new int[2];
        imageFilterButton.getLocationInWindow(location);
        imageFilterButton.getRootView().getDrawingRect(rect);
        boolean isRtlLayout = CameraApp.sInstance.isRtlLayout();
        boolean userdebugBuild = Util.USERDEBUG_BUILD;
        // Reads the system auto-rotate switch; a missing value counts as off.
        boolean autoRotate = Settings.System.getInt(CameraApp.sInstance.getContentResolver(), "accelerometer_rotation", 0) == 1;
        // On the CLI display outside PRC builds, the window rectangle is shrunk on each side by
        // the matching cutout bounding rectangle's width or height.
        if (eventListener.isCliDisplay() && !com.motorola.camera.shared.Util.isPrcBuild()) {
            DisplayCutout displayCutout = ((LayoutManager) eventListener.getLayoutManager()).mDisplayCutout;
            if (displayCutout != null) {
                rect.inset(displayCutout.getBoundingRectLeft().width(), displayCutout.getBoundingRectTop().height(), displayCutout.getBoundingRectRight().width(), displayCutout.getBoundingRectBottom().height());
            }
        }
        int animationWidth;
        int animationHeight;
        int halfThumbWidth;
        int halfThumbHeight;
        // Without auto-rotate and outside PRC builds, the rectangle keeps the window's width and
        // height for every orientation. Otherwise 90 and 270 degrees swap them. In both branches
        // the thumbnail's rotation is updated except in the swapped case.
        if (!autoRotate && !com.motorola.camera.shared.Util.isPrcBuild()) {
            int orientation = galleryThumbnailUI.orientation;
            if (orientation != 90 && orientation != 270) {
                imageFilterButton.setRotation(galleryThumbnailUI.getRotation(0));
                animationWidth = rect.width();
                animationHeight = rect.height();
                // At 0 degrees the half sizes are negative and at 180 positive; a 120-pixel button
                // gives -60 or 60.
                halfThumbWidth = (galleryThumbnailUI.orientation == 180 ? imageFilterButton.getWidth() : -imageFilterButton.getWidth()) / 2;
                halfThumbHeight = (galleryThumbnailUI.orientation == 180 ? imageFilterButton.getHeight() : -imageFilterButton.getHeight()) / 2;
            } else {
                imageFilterButton.setRotation(galleryThumbnailUI.getRotation(0));
                animationWidth = rect.width();
                animationHeight = rect.height();
                // At 270 degrees the half width is positive and the half height negative; at 90
                // the signs are reversed.
                halfThumbWidth = (galleryThumbnailUI.orientation == 270 ? imageFilterButton.getWidth() : -imageFilterButton.getWidth()) / 2;
                halfThumbHeight = (galleryThumbnailUI.orientation == 270 ? -imageFilterButton.getHeight() : imageFilterButton.getHeight()) / 2;
            }
        } else {
            int orientation = galleryThumbnailUI.orientation;
            if (orientation != 90 && orientation != 270) {
                imageFilterButton.setRotation(galleryThumbnailUI.getRotation(0));
                animationWidth = rect.width();
                animationHeight = rect.height();
                halfThumbWidth = (galleryThumbnailUI.orientation == 180 ? imageFilterButton.getWidth() : -imageFilterButton.getWidth()) / 2;
                halfThumbHeight = (galleryThumbnailUI.orientation == 180 ? imageFilterButton.getHeight() : -imageFilterButton.getHeight()) / 2;
            } else {
                animationWidth = rect.height();
                animationHeight = rect.width();
                halfThumbWidth = (galleryThumbnailUI.orientation == 270 ? imageFilterButton.getWidth() : -imageFilterButton.getWidth()) / 2;
                halfThumbHeight = (galleryThumbnailUI.orientation == 270 ? -imageFilterButton.getHeight() : imageFilterButton.getHeight()) / 2;
            }
        }
        int rectWidth = rect.width();
        int left;
        // Left-to-right example: window width 1080, thumbnail x 900, half width -60 gives 540 -
        // 900 - 60 = -420. Right-to-left with the same numbers gives -(1080 - 900 - 60) = -120.
        if (isRtlLayout) {
            left = -(rectWidth - location[0] + halfThumbWidth);
        } else {
            left = rectWidth / 2 - location[0] + halfThumbWidth;
        }
        // Example: window height 2400, thumbnail y 2200, half height -60 gives -(1200 - (2400 -
        // 2200 - 60)) = -(1200 - 140) = -1060.
        int top = -(rect.height() / 2 - (rect.height() - location[1] + halfThumbHeight));
        Rect animationRect = new Rect(left, top, animationWidth + left, animationHeight + top);
        long duration = imageFilterButton.getResources().getInteger(R.integer.capture_bar_gallery_scale_anim_duration);
        // The video indicator fades out over the same duration as the thumbnail's fade-in.
        galleryThumbnailUI.videoIndication.animate().alpha(0.0f).setDuration(duration).start();
        imageFilterButton.setAlpha(0.0f);
        // Alpha is set to 0 first so the fade starts from invisible, and withLayer draws the view
        // through a hardware layer during the animation.
        imageFilterButton.animate().alpha(1.0f).setDuration(duration).setInterpolator(new LinearInterpolator()).withLayer().withStartAction(new BgJobRunnable(28, galleryThumbnailUI, animationRect)).withEndAction(new BgJobRunnable(29, galleryThumbnailUI, onTransitionEnd)).start();
    }

    /**
     * End action of the thumbnail fade-in: sets the thumbnail fully opaque, then runs the optional
     * callback. With onTransitionEnd, that callback submits the barrier wait to the component's
     * executor instead of blocking the thread running this end action.
     */
    private final void resetGalleryThumbnailAlpha() {
        GalleryThumbnailUI galleryThumbnailUI = (GalleryThumbnailUI) this.first;
        Function0 onEnd = (Function0) this.second;
        Intrinsics.checkNotNullParameter(galleryThumbnailUI, "this$0");
        galleryThumbnailUI.galleryThumbnail.setAlpha(1.0f);
        if (onEnd != null) {
            onEnd.invoke();
        }
    }
}
