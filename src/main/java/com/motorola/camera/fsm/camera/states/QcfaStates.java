/*
 * Builds the states of a QCFA single-shot flow for the camera state machine. configure chains the
 * steps: close the capture session, wait for surfaces, create the session and the streaming
 * requests. It then either sets a repeating request, leading to idle or to the process wait, or
 * builds a reprocess request, may wait for remosaic processing, and captures the JPEG, after which
 * QCFA_SHOT_COMPLETE loops back to closing the session. QcfaSetupRunnable installs a capture
 * listener on entering the close state and clears it on leaving the JPEG state, in both this
 * object and the ImageCaptureManager singleton. ShotCreateCaptureRequests picks one of five
 * behaviours by classId and doubles as the device callback.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.TransitionHelpersKt;
import com.motorola.camera.fsm.camera.states.runnables.CloseCaptureSessionRunnable;
import com.motorola.camera.fsm.camera.states.runnables.CreateCaptureSessionRunnable;
import com.motorola.camera.fsm.camera.states.runnables.QcfaCaptureImageRunnable;
import com.motorola.camera.fsm.camera.states.runnables.QcfaReprocCaptureRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SetRepeatingRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreQcfaSessionRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.EarlyCaptureRequestGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.GuardedTransitionListRunnable;
import com.motorola.camera.ui.widgets.gl.BooleanAttribute;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.saving.ImageCaptureManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Log;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.AbortCapturesListener;
import com.motorola.camera.device.callables.AbortCapturesRequestCallable;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.callables.StopRepeatingListener;
import com.motorola.camera.fsm.RequestBuilders;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;

/**
 * Sets up the states through configure; its own data is only the parent that every built state
 * hangs under and the current QCFA capture listener.
 */
public final class QcfaStates implements iCameraState {
    /**
     * State keys in the SINGLE group, one per step of the flow; configure registers a state under
     * each of these eight, while the configure-capture and go-to-idle targets it also uses come
     * from SingleShotStates.
     */
    public static final StateKey SS_CLOSE_CAPTURE_SESSION_KEY =
        new StateKey(StateKey.Key.SINGLE, StateKey.Key.CLOSE_CAPTURE_SESSION);

    public static final StateKey SS_WAIT_FOR_SURFACES_KEY =
        new StateKey(StateKey.Key.SINGLE, StateKey.Key.WAIT_FOR_SURFACES);

    public static final StateKey SS_CREATE_CAPTURE_SESSION_KEY =
        new StateKey(StateKey.Key.SINGLE, StateKey.Key.CREATE_CAPTURE_SESSION);

    public static final StateKey SS_CREATE_STREAMING_REQ_KEY =
        new StateKey(StateKey.Key.SINGLE, StateKey.Key.CREATE_STREAMING_REQUEST);

    public static final StateKey SS_SET_REPEATING_KEY =
        new StateKey(StateKey.Key.SINGLE, StateKey.Key.SET_REPEATING_REQUEST);

    public static final StateKey SS_WAIT_FOR_PROCESS =
        new StateKey(StateKey.Key.SINGLE, StateKey.Key.WAIT_FOR_PROCESS);

    public static final StateKey SS_QCFA_CREATE_REPROCESS =
        new StateKey(StateKey.Key.SINGLE, StateKey.Key.QCFA_CREATE_REPROCESS);

    public static final StateKey SS_QCFA_CAPTURE_JPEG =
        new StateKey(StateKey.Key.SINGLE, StateKey.Key.QCFA_CAPTURE_JPEG);

    /**
     * Set once in the constructor and used as mParent for all eight states configure builds.
     */
    public final CameraState mParentState;

    /**
     * Assigned by QcfaSetupRunnable with classId 0 and reset to null by its release role; null
     * until the close-session state is first entered.
     */
    public BooleanAttribute mQcfaCaptureListener = null;

    public QcfaStates(CameraState parentState) {
        super();
        mParentState = parentState;
    }

    /**
     * Each state is filled in on a builder and registered with event.addState once its transitions
     * are in its set, either by calling build() directly or through
     * TransitionHelpersKt.addStateAndTransition. Transition sets are LinkedHashSets, so
     * transitions keep the order they are added in.
     */
    @Override
    public void configure(ChangeEvent event) {
        // close and open camera session
        CameraStateBuilder closeCaptureSessionState = new CameraStateBuilder();
        closeCaptureSessionState.mStateKey = SS_CLOSE_CAPTURE_SESSION_KEY;
        closeCaptureSessionState.mParent = mParentState;
        // Entry code installs a fresh capture listener; QCFA_SHOT_COMPLETE leads back here, so
        // every shot gets a new BooleanAttribute bound to the current FSM context.
        closeCaptureSessionState.mEntryCode = new QcfaStates.QcfaSetupRunnable(this);
        closeCaptureSessionState.mAlwaysRunCode = new CloseCaptureSessionRunnable(0);
        CameraTransitionBuilder closeSessionComplete = new CameraTransitionBuilder();
        closeSessionComplete.mEvent = Trigger.Event.CLOSE_SESSION_COMPLETE;
        closeSessionComplete.mEndState = SS_WAIT_FOR_SURFACES_KEY;
        closeCaptureSessionState.mTransitions.add(new CameraTransition(closeSessionComplete));
        event.addState(closeCaptureSessionState.build());

        CameraStateBuilder waitForSurfacesState = new CameraStateBuilder();
        waitForSurfacesState.mStateKey = SS_WAIT_FOR_SURFACES_KEY;
        waitForSurfacesState.mParent = mParentState;
        // The null is cast to a marker type so Java overload resolution picks one
        // CleanBuilderRunnable constructor; the JPEG state's exit code casts to a different marker
        // and so gets a different overload.
        waitForSurfacesState.mEntryCode =
            new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA8) null);
        waitForSurfacesState.mAlwaysRunCode = new SceneLockRunnable(22);
        CameraTransitionBuilder setSurface = new CameraTransitionBuilder();
        // SET_SURFACE is a self-transition: the flow stays in wait-for-surfaces, running
        // SceneLockRunnable(18) before and SceneLockRunnable(22) after each one, the same 22 its
        // always-run code uses.
        setSurface.mEvent = Trigger.Event.SET_SURFACE;
        setSurface.mEndState = SS_WAIT_FOR_SURFACES_KEY;
        setSurface.mDoBefore = new SceneLockRunnable(18);
        setSurface.mDoAfter = new SceneLockRunnable(22);
        LinkedHashSet waitForSurfacesTransitions = waitForSurfacesState.mTransitions;
        // the outline adds the finished transition and hands back a fresh one
        CameraTransitionBuilder surfacesCompleteToStreaming = TransitionHelpersKt.addTransition(
            waitForSurfacesTransitions, new CameraTransition(setSurface));
        // The list runnable combines these two guards for the first SURFACES_COMPLETE transition,
        // which skips session creation and goes straight to creating streaming requests.
        List surfacesGuards = new ArrayList<>();
        surfacesGuards.add(new EarlyCaptureRequestGuardRunnable());
        surfacesGuards.add(new Zoom.DragEnableGuardRunnable(17, true));
        surfacesCompleteToStreaming.mGuard = new GuardedTransitionListRunnable(surfacesGuards);
        surfacesCompleteToStreaming.mEvent = Trigger.Event.SURFACES_COMPLETE;
        surfacesCompleteToStreaming.mEndState = SS_CREATE_STREAMING_REQ_KEY;
        // Receives the finished guarded builder together with the set, and the builder it returns
        // is filled in next: a second SURFACES_COMPLETE transition, given no guard here, that goes
        // to session creation instead.
        CameraTransitionBuilder surfacesCompleteToSession = TransitionHelpersKt.addTransitionToSet(
            surfacesCompleteToStreaming, waitForSurfacesTransitions);
        surfacesCompleteToSession.mEvent = Trigger.Event.SURFACES_COMPLETE;
        surfacesCompleteToSession.mEndState = SS_CREATE_CAPTURE_SESSION_KEY;
        // the outline adds the transition and the state, and hands back the next state
        CameraStateBuilder createCaptureSessionState = TransitionHelpersKt.addStateAndTransition(
            surfacesCompleteToSession, waitForSurfacesTransitions, waitForSurfacesState, event);

        // create capture session
        createCaptureSessionState.mStateKey = SS_CREATE_CAPTURE_SESSION_KEY;
        createCaptureSessionState.mParent = mParentState;
        // Creating the session runs on every visit; CREATE_CAMERA_SESSION_COMPLETE then gets three
        // targets, added in this order: configure-capture, set-repeating, and create streaming
        // requests.
        createCaptureSessionState.mAlwaysRunCode = new CreateCaptureSessionRunnable();
        CameraTransitionBuilder sessionCompleteToConfigure = new CameraTransitionBuilder();
        List configureGuards = new ArrayList<>();
        configureGuards.add(new EarlyCaptureRequestGuardRunnable());
        configureGuards.add(new Zoom.DragEnableGuardRunnable(17, true));
        // Only this mode guard differs from the next transition's list, where it is
        // IsModeGuardRunnable(0, 2); the early-capture and drag guards are the same for both.
        configureGuards.add(new StateHelper.IsModeGuardRunnable(1, 2));
        sessionCompleteToConfigure.mGuard = new GuardedTransitionListRunnable(configureGuards);
        sessionCompleteToConfigure.mEvent = Trigger.Event.CREATE_CAMERA_SESSION_COMPLETE;
        sessionCompleteToConfigure.mEndState = SingleShotStates.SS_CONFIGURE_CAPTURE_REQUEST_KEY;
        LinkedHashSet createSessionTransitions = createCaptureSessionState.mTransitions;
        CameraTransitionBuilder sessionCompleteToRepeating = TransitionHelpersKt.addTransition(
            createSessionTransitions, new CameraTransition(sessionCompleteToConfigure));
        List repeatingGuards = new ArrayList<>();
        repeatingGuards.add(new EarlyCaptureRequestGuardRunnable());
        repeatingGuards.add(new Zoom.DragEnableGuardRunnable(17, true));
        repeatingGuards.add(new StateHelper.IsModeGuardRunnable(0, 2));
        sessionCompleteToRepeating.mGuard = new GuardedTransitionListRunnable(repeatingGuards);
        sessionCompleteToRepeating.mEvent = Trigger.Event.CREATE_CAMERA_SESSION_COMPLETE;
        sessionCompleteToRepeating.mEndState = SS_SET_REPEATING_KEY;
        // Third CREATE_CAMERA_SESSION_COMPLETE transition, with no guard assigned here, which
        // returns to creating streaming requests.
        CameraTransitionBuilder sessionCompleteToStreaming = TransitionHelpersKt.addTransitionToSet(
            sessionCompleteToRepeating, createSessionTransitions);
        sessionCompleteToStreaming.mEvent = Trigger.Event.CREATE_CAMERA_SESSION_COMPLETE;
        sessionCompleteToStreaming.mEndState = SS_CREATE_STREAMING_REQ_KEY;
        CameraStateBuilder createStreamingReqState = TransitionHelpersKt.addStateAndTransition(
            sessionCompleteToStreaming, createSessionTransitions, createCaptureSessionState, event);

        // create request
        createStreamingReqState.mStateKey = SS_CREATE_STREAMING_REQ_KEY;
        createStreamingReqState.mParent = mParentState;
        // The no-argument constructor gives classId 0, the branch that builds capture requests and
        // then sends QCFA_CREATE_REPROC_REQUEST, or CREATE_REQUEST_COMPLETE from its device
        // callback.
        createStreamingReqState.mAlwaysRunCode = new QcfaStates.ShotCreateCaptureRequests();
        // CREATE_REQUEST_COMPLETE is wired three ways from here, in this order: session creation
        // behind the early-capture and drag guards, configure-capture behind a mode guard alone,
        // then set-repeating with no guard assigned.
        CameraTransitionBuilder requestCompleteToSession = new CameraTransitionBuilder();
        List requestGuards = new ArrayList<>();
        requestGuards.add(new EarlyCaptureRequestGuardRunnable());
        requestGuards.add(new Zoom.DragEnableGuardRunnable(17, true));
        requestCompleteToSession.mGuard = new GuardedTransitionListRunnable(requestGuards);
        requestCompleteToSession.mEvent = Trigger.Event.CREATE_REQUEST_COMPLETE;
        requestCompleteToSession.mEndState = SS_CREATE_CAPTURE_SESSION_KEY;
        LinkedHashSet streamingReqTransitions = createStreamingReqState.mTransitions;
        CameraTransitionBuilder requestCompleteToConfigure = TransitionHelpersKt.addTransition(
            streamingReqTransitions, new CameraTransition(requestCompleteToSession));
        requestCompleteToConfigure.mGuard = new StateHelper.IsModeGuardRunnable(1, 2);
        requestCompleteToConfigure.mEvent = Trigger.Event.CREATE_REQUEST_COMPLETE;
        requestCompleteToConfigure.mEndState = SingleShotStates.SS_CONFIGURE_CAPTURE_REQUEST_KEY;
        CameraTransitionBuilder requestCompleteToRepeating = TransitionHelpersKt.addTransitionToSet(
            requestCompleteToConfigure, streamingReqTransitions);
        requestCompleteToRepeating.mEvent = Trigger.Event.CREATE_REQUEST_COMPLETE;
        requestCompleteToRepeating.mEndState = SS_SET_REPEATING_KEY;
        CameraTransitionBuilder createReprocRequest = TransitionHelpersKt.addTransitionToSet(
            requestCompleteToRepeating, streamingReqTransitions);
        // QCFA_CREATE_REPROC_REQUEST, sent by classId 0 when SettingsHelper.isQcfaSession(2)
        // holds, leads into the reprocess branch.
        createReprocRequest.mEvent = Trigger.Event.QCFA_CREATE_REPROC_REQUEST;
        createReprocRequest.mEndState = SS_QCFA_CREATE_REPROCESS;
        CameraStateBuilder createReprocessState = TransitionHelpersKt.addStateAndTransition(
            createReprocRequest, streamingReqTransitions, createStreamingReqState, event);

        // create reprocess session
        createReprocessState.mStateKey = SS_QCFA_CREATE_REPROCESS;
        createReprocessState.mParent = mParentState;
        // Builds the reprocess request on every visit; its completion is split by IsTouchExpComUp
        // between going straight to JPEG capture and first waiting for remosaic processing.
        createReprocessState.mAlwaysRunCode = new QcfaReprocCaptureRequestRunnable();
        CameraTransitionBuilder reprocCompleteToJpeg = new CameraTransitionBuilder();
        // IsTouchExpComUp(true, 0) here and IsTouchExpComUp(false, 0) on the next transition
        // decide between the two targets of the same event.
        reprocCompleteToJpeg.mGuard = new IsTouchExpComUp(true, 0);
        reprocCompleteToJpeg.mEvent = Trigger.Event.QCFA_CREATE_REPROC_REQUEST_COMPLETE;
        reprocCompleteToJpeg.mEndState = SS_QCFA_CAPTURE_JPEG;
        LinkedHashSet reprocessTransitions = createReprocessState.mTransitions;
        CameraTransitionBuilder reprocCompleteToWait = TransitionHelpersKt.addTransition(
            reprocessTransitions, new CameraTransition(reprocCompleteToJpeg));
        reprocCompleteToWait.mGuard = new IsTouchExpComUp(false, 0);
        reprocCompleteToWait.mEvent = Trigger.Event.QCFA_CREATE_REPROC_REQUEST_COMPLETE;
        reprocCompleteToWait.mEndState = SS_WAIT_FOR_PROCESS;
        CameraTransitionBuilder reprocRequestCompleteToRepeating = TransitionHelpersKt.addTransitionToSet(
            reprocCompleteToWait, reprocessTransitions);
        // A plain CREATE_REQUEST_COMPLETE in this state goes to set-repeating instead of the QCFA
        // capture path.
        reprocRequestCompleteToRepeating.mEvent = Trigger.Event.CREATE_REQUEST_COMPLETE;
        reprocRequestCompleteToRepeating.mEndState = SS_SET_REPEATING_KEY;
        CameraStateBuilder waitForProcessState = TransitionHelpersKt.addStateAndTransition(
            reprocRequestCompleteToRepeating, reprocessTransitions, createReprocessState, event);

        // wait for process
        waitForProcessState.mStateKey = SS_WAIT_FOR_PROCESS;
        waitForProcessState.mParent = mParentState;
        // Zoom.SetZoomStartRunnable runs on each visit; the one transition added here waits for
        // QCFA_REMOSAIC_PROCESS_COMPLETE and then captures the JPEG.
        waitForProcessState.mAlwaysRunCode = new Zoom.SetZoomStartRunnable();
        CameraTransitionBuilder remosaicComplete = new CameraTransitionBuilder();
        remosaicComplete.mEvent = Trigger.Event.QCFA_REMOSAIC_PROCESS_COMPLETE;
        remosaicComplete.mEndState = SS_QCFA_CAPTURE_JPEG;
        waitForProcessState.mTransitions.add(new CameraTransition(remosaicComplete));
        event.addState(waitForProcessState.build());

        // capture jpeg's
        CameraStateBuilder captureJpegState = new CameraStateBuilder();
        captureJpegState.mStateKey = SS_QCFA_CAPTURE_JPEG;
        captureJpegState.mParent = mParentState;
        // QcfaCaptureImageRunnable(0) takes the shot; QCFA_SHOT_COMPLETE then loops back to
        // closing the session.
        captureJpegState.mAlwaysRunCode = new QcfaCaptureImageRunnable(0);
        // Exit steps are added in this order: store the QCFA session, RoiLockUnlockRunnable(5,
        // false), release the capture listener, then clean the builder.
        CameraListRunnableBuilder exitRunnables = new CameraListRunnableBuilder();
        exitRunnables.add(new StoreQcfaSessionRunnable(0));
        exitRunnables.add(new RoiLockUnlockRunnable(5, false));
        // Passing null picks the Object overload, which sets classId 1, so this instance releases
        // the listener that the close state's entry code installed.
        exitRunnables.add(new QcfaStates.QcfaSetupRunnable(this, null));
        exitRunnables.add(new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA2) null));
        captureJpegState.mExitCode = exitRunnables.build();
        CameraTransitionBuilder shotComplete = new CameraTransitionBuilder();
        shotComplete.mEvent = Trigger.Event.QCFA_SHOT_COMPLETE;
        shotComplete.mEndState = SS_CLOSE_CAPTURE_SESSION_KEY;
        captureJpegState.mTransitions.add(new CameraTransition(shotComplete));
        event.addState(captureJpegState.build());

        // set repeating
        CameraStateBuilder setRepeatingState = new CameraStateBuilder();
        setRepeatingState.mStateKey = SS_SET_REPEATING_KEY;
        setRepeatingState.mParent = mParentState;
        // Sets the repeating request on each visit; SET_REPEATING_COMPLETE goes to the process
        // wait when IsModeGuardRunnable(1, 2) passes, otherwise to the single-shot idle state.
        setRepeatingState.mAlwaysRunCode = new SetRepeatingRequestRunnable();
        CameraTransitionBuilder repeatingCompleteToWait = new CameraTransitionBuilder();
        repeatingCompleteToWait.mGuard = new StateHelper.IsModeGuardRunnable(1, 2);
        repeatingCompleteToWait.mEvent = Trigger.Event.SET_REPEATING_COMPLETE;
        repeatingCompleteToWait.mEndState = SS_WAIT_FOR_PROCESS;
        LinkedHashSet setRepeatingTransitions = setRepeatingState.mTransitions;
        CameraTransitionBuilder repeatingCompleteToIdle = TransitionHelpersKt.addTransition(
            setRepeatingTransitions, new CameraTransition(repeatingCompleteToWait));
        repeatingCompleteToIdle.mEvent = Trigger.Event.SET_REPEATING_COMPLETE;
        // Fallback to idle, with no guard assigned here.
        repeatingCompleteToIdle.mEndState = SingleShotStates.SS_GOTO_IDLE_KEY;
        CameraListRunnableBuilder idleRunnables = new CameraListRunnableBuilder();
        // After this transition, the QCFA_SHOT flag in the SINGLE_SHOT bundle is stored as false.
        idleRunnables.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SINGLE_SHOT,
                "QCFA_SHOT", false));
        repeatingCompleteToIdle.mDoAfter = idleRunnables.build();
        setRepeatingTransitions.add(new CameraTransition(repeatingCompleteToIdle));
        event.addState(setRepeatingState.build());
    }

    /**
     * Reports the SINGLE group, the same group every key of this class belongs to.
     */
    @Override
    public StateKey.Key getDelayKey() {
        return StateKey.Key.SINGLE;
    }

/**
 * Keeps QcfaStates.mQcfaCaptureListener and the ImageCaptureManager singleton's listener on the
 * same object, or both at null.
 */
public static final class QcfaSetupRunnable extends CameraRunnable {
    // 0: install the QCFA capture listener, otherwise: release it
    public int classId;
    /**
     * Owning QcfaStates whose listener field is written; fixed at construction.
     */
    public final QcfaStates this$0;

    /**
     * Defaults to classId 0, the install role that configure uses as the close-state entry code.
     */
    public QcfaSetupRunnable(QcfaStates qcfaStates) {
        this(qcfaStates, 0);
    }

    public QcfaSetupRunnable(QcfaStates qcfaStates, int classId) {
        super();
        this.classId = classId;
        this$0 = qcfaStates;
    }

    /**
     * marker is ignored; every call here, null included, yields classId 1 and so the release role.
     */
    public QcfaSetupRunnable(QcfaStates qcfaStates, Object marker) {
        this(qcfaStates, 1);
    }

    @Override // com.motorola.camera.fsm.camera.CameraRunnable
    public void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        switch (classId) {
            case 0:
                super.run(stateKey, fsmContext, data);
                // A new listener bound to this run's FSM context replaces any earlier one in both
                // places.
                BooleanAttribute captureListener = new BooleanAttribute(fsmContext);
                QcfaStates qcfaStates = this.this$0;
                qcfaStates.mQcfaCaptureListener = captureListener;
                // The singleton's field is written under the ImageCaptureManager class lock, the
                // same lock onAbortCaptures holds while it edits capture records.
                synchronized (ImageCaptureManager.class) {
                    ImageCaptureManager.LazyLoader.INSTANCE.mQcfaCaptureListener = captureListener;
                }
                return;
            // Every classId except 0 takes this branch, clearing the singleton under the same
            // class lock.
            default:
                super.run(stateKey, fsmContext, data);
                synchronized (ImageCaptureManager.class) {
                    ImageCaptureManager.LazyLoader.INSTANCE.mQcfaCaptureListener = null;
                }
                // The state drops its listener as well, so nothing keeps the listener's FSM
                // context reachable after release.
                this.this$0.mQcfaCaptureListener = null;
                return;
        }
    }
}

/**
 * One runnable class with five roles chosen by classId: 0 builds capture requests, 1 stops the
 * repeating request, 2 hands CameraService an AbortCapturesRequestCallable, 3 sends an
 * end-of-stream capture when supported, and any other value sends a single capture from builder 1.
 * The same instance is the device callback: onComplete acts only for role 0 and onError only for
 * roles 0 and 1, while onStopRepeating and onAbortCaptures act whatever the role.
 */
public static final class ShotCreateCaptureRequests extends CameraRunnable implements StopRepeatingListener, CameraListener, AbortCapturesListener {
    // selects which of the merged runnables this instance acts as
    public int classId;

    /**
     * classId 0, the role configure uses for the streaming-request state.
     */
    public ShotCreateCaptureRequests() {
        this(0);
    }

    @Override
    public void run(final StateKey state, final FsmContext fsm, final Object obj) {
        switch (classId) {
            case 0:
                super.run(state, fsm, obj);
                // Capture requests are built in both branches, but the list goes to CameraService
                // only when isQcfaSession(2) is false; in the QCFA case the reprocess trigger is
                // sent at once and no device callback is set up here.
                ArrayList<RequestWrapper> createCaptureRequests = fsm.getModeSetup().createCaptureRequests(fsm, true);
                if (SettingsHelper.isQcfaSession(2)) {
                    mFsmContext.sendTrigger(new Trigger(Trigger.Event.QCFA_CREATE_REPROC_REQUEST));
                } else {
                    CameraService.createCaptureRequests(SettingsManager.getCurrentCameraId(), createCaptureRequests, this, fsm.mHandler);
                }
                // Runs in both branches right after the trigger or request call returns, before
                // onComplete calls setupStreamingRequests.
                fsm.getModeSetup().setStreamingRequests(RequestBuilders.ALL_PREVIEW_REQUESTS);
                return;
            case 1:
                super.run(state, fsm, obj);
                String currentCameraId = SettingsManager.getCurrentCameraId();
                // Builder 3 gets DISABLE_UW_DC_KEY set to 0 for the current camera before the
                // repeating request is stopped.
                CaptureRequest.Builder builder = fsm.getModeSetup().getBuilder(3);
                Byte trueByte = RequestBuilderHelper.TRUE_BYTE;
                CustomKeyHelper.DISABLE_UW_DC_KEY.setValue(currentCameraId, builder, (byte) 0);
                // The extra capture-request key is set only when both MultiShotStates flags are
                // true.
                if (MultiShotStates.mMtkCshotSupport && MultiShotStates.mMtkSpeedUpSupported) {
                    CustomKeyHelper.CS_KEY_CAPTURE_REQUEST_KEY.setValue(currentCameraId, builder, new int[]{0});
                }
                // this fills both listener slots; onStopRepeating then sends STOP_COMPLETE, and
                // onError for this role sends ERROR tagged with mState.
                CameraService.stopRepeatingRequest(currentCameraId, this, this, fsm.mHandler);
                CameraService.getCameraStateManager().setPreviewStatus(currentCameraId, 2);
                return;
            case 2:
                super.run(state, fsm, obj);
                String currentCameraId2 = SettingsManager.getCurrentCameraId();
                Handler handler = fsm.mHandler;
                // The callable goes to the CameraService singleton with this as both listeners, so
                // its result arrives in onAbortCaptures.
                CameraService.LazyLoader.INSTANCE.addCallable(new AbortCapturesRequestCallable(currentCameraId2, this, this, handler));
                return;
            case 3:
                super.run(state, fsm, obj);
                // Nothing is sent unless video stabilization is enabled and supported, the
                // hardware is QCom, and the end-of-stream characteristic equals 1.
                if (SettingsHelper.isVstabEnableAndSupport()) {
                    boolean hardwareQCom = Util.isHardwareQCom();
                    boolean endOfStreamSupported = false;
                    if (hardwareQCom) {
                        Integer endOfStreamSupport = (Integer) SettingsManager.getCameraCharacteristic(CustomKeyHelper.QC_END_OF_STREAM_SUPPORT_KEY);
                        // Null and any value other than 1 leave the flag false; for example, a
                        // characteristic of 0 or 2 skips the capture.
                        if (!(endOfStreamSupport == null || endOfStreamSupport.intValue() != 1)) {
                            endOfStreamSupported = true;
                        }
                    }
                    if (endOfStreamSupported) {
                        String currentCameraId3 = SettingsManager.getCurrentCameraId();
                        CaptureRequest.Builder builder2 = mFsmContext.getModeSetup().getBuilder(5);
                        Byte trueByte2 = RequestBuilderHelper.TRUE_BYTE;
                        CustomKeyHelper.QC_END_OF_STREAM_KEY.setValue(currentCameraId3, builder2, 1);
                        // For this role onComplete and onError do nothing, so this capture sends
                        // no trigger back to the state machine.
                        CameraService.capture(currentCameraId3, builder2.build(), this, null, fsm.mHandler, true);
                        return;
                    }
                    return;
                }
                return;
            // Reached by classId 4 from the marker constructor and by any value outside 0 to 3;
            // its callbacks are ignored just as for role 3.
            default:
                super.run(state, fsm, obj);
                String currentCameraId4 = SettingsManager.getCurrentCameraId();
                CaptureRequest.Builder builder3 = mFsmContext.getModeSetup().getBuilder(1);
                CameraService.capture(currentCameraId4, builder3.build(), this, null, fsm.mHandler, true);
                return;
        }
    }

    /**
     * Only role 0 reacts: streaming requests are set up on the FSM context before
     * CREATE_REQUEST_COMPLETE is sent.
     */
    public void onComplete() {
        switch (classId) {
            case 0:
                mFsmContext.getModeSetup().setupStreamingRequests(mFsmContext);
                mFsmContext.sendTrigger(new Trigger(Trigger.Event.CREATE_REQUEST_COMPLETE));
                return;
            default:
                return;
        }
    }

    @Override // com.motorola.camera.device.callables.CameraListener
    public void onComplete(Object result) {
        onComplete();
    }

    @Override
    public void onError(Exception e) {
        // Role 0 sends a plain ERROR, role 1 sends ERROR with mState and false, and every other
        // role drops the error.
        switch (classId) {
            case 0:
                mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR));
                return;
            case 1:
                mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
                return;
            default:
                return;
        }
    }

    @Override // com.motorola.camera.device.callables.AbortCapturesListener
    public void onAbortCaptures() {
        // The sequence id comes from the SINGLE_SHOT bundle under key SEQ_ID; a null id or a
        // missing record is only logged.
        SequenceIdentifier sequenceIdentifier = (SequenceIdentifier) mFsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).getParcelable("SEQ_ID");
        synchronized (ImageCaptureManager.class) {
            if (sequenceIdentifier == null) {
                Log.e("ImageCaptureManager", "CaptureRequest tag is null!");
            } else {
                ImageCaptureRecord record = (ImageCaptureRecord) ImageCaptureManager.LazyLoader.INSTANCE.mCaptureRecordMap.get(sequenceIdentifier);
                if (record != null) {
                    // The record is removed from the manager and its pending processing dropped,
                    // both inside the class lock.
                    ImageCaptureManager.removeCaptureRecord(sequenceIdentifier);
                    SaveImageService.removeImageProcessing(record);
                } else {
                    Log.e("ImageCaptureManager", "onCaptureCanceled is fast!");
                }
            }
        }
        // Sent whether or not a record was found, and followed by a capture_cancel toast that
        // ignores visibility rules.
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE_COMPLETE));
        Notifier sNotifier = Notifier.sNotifier;
        ToastUIComponent.ToastFeatureBuilder toastBuilder = new ToastUIComponent.ToastFeatureBuilder(R.string.capture_cancel);
        toastBuilder.mToastStyle = 4;
        toastBuilder.mIgnoreVisibilityRules = true;
        sNotifier.notify(Notifier.TYPE.SHOW_TOAST, toastBuilder.build());
    }

    @Override // com.motorola.camera.device.callables.StopRepeatingListener
    public void onStopRepeating() {
        // Sent for every role, since this method does not branch on classId.
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.STOP_COMPLETE));
    }

    /**
     * Main constructor; the others only pick the classId.
     */
    public ShotCreateCaptureRequests(int classId) {
        super();
        this.classId = classId;
    }

    /**
     * The marker is ignored; this overload gives classId 4, the default capture branch. A bare
     * null argument also lands here, because Java picks this more specific parameter type over
     * Object.
     */
    public ShotCreateCaptureRequests(QcfaStates$ShotCreateCaptureRequests$$ExternalSynthetic$IA1 marker) {
        this(4);
    }

    /**
     * Gives classId 2, the abort role; reaching it needs an argument typed Object or another
     * non-marker reference, since a bare null selects the marker overload instead.
     */
    public ShotCreateCaptureRequests(Object marker) {
        this(2);
    }
}
}
