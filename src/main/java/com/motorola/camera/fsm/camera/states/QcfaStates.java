package com.motorola.camera.fsm.camera.states;

import com.google.android.gms.common.api.internal.zabu;
import com.google.gson.FieldAttributes;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraState$1;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.StateKey$Key;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.modes.PhotoMode$$ExternalSyntheticOutline0;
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
import com.motorola.camera.ui.widgets.gl.BaseZoomComponent$1;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Builds the single-shot QCFA state chain: close session, wait for surfaces, create session and
 * requests, reprocess, wait for remosaic, capture JPEG, then set repeating.
 */
public final class QcfaStates implements iCameraState {
    public static final StateKey SS_CLOSE_CAPTURE_SESSION_KEY =
        new StateKey(StateKey$Key.SINGLE, StateKey$Key.CLOSE_CAPTURE_SESSION);

    public static final StateKey SS_WAIT_FOR_SURFACES_KEY =
        new StateKey(StateKey$Key.SINGLE, StateKey$Key.WAIT_FOR_SURFACES);

    public static final StateKey SS_CREATE_CAPTURE_SESSION_KEY =
        new StateKey(StateKey$Key.SINGLE, StateKey$Key.CREATE_CAPTURE_SESSION);

    public static final StateKey SS_CREATE_STREAMING_REQ_KEY =
        new StateKey(StateKey$Key.SINGLE, StateKey$Key.CREATE_STREAMING_REQUEST);

    public static final StateKey SS_SET_REPEATING_KEY =
        new StateKey(StateKey$Key.SINGLE, StateKey$Key.SET_REPEATING_REQUEST);

    /**
     * Entered after the reprocess request when the touch guard fails, or after set repeating in
     * the mode the guard selects; left only on QCFA_REMOSAIC_PROCESS_COMPLETE.
     */
    public static final StateKey SS_WAIT_FOR_PROCESS =
        new StateKey(StateKey$Key.SINGLE, StateKey$Key.WAIT_FOR_PROCESS);

    public static final StateKey SS_QCFA_CREATE_REPROCESS =
        new StateKey(StateKey$Key.SINGLE, StateKey$Key.QCFA_CREATE_REPROCESS);

    public static final StateKey SS_QCFA_CAPTURE_JPEG =
        new StateKey(StateKey$Key.SINGLE, StateKey$Key.QCFA_CAPTURE_JPEG);

    public final CameraState mParentState;

    /**
     * Set by the setup runnable on entry to the close state; the release path dereferences it, so
     * release must never run before setup.
     */
    public BaseZoomComponent$1 mQcfaCaptureListener = null;

    public QcfaStates(CameraState parentState) {
        super();
        mParentState = parentState;
    }

    @Override
    public void configure(ChangeEvent event) {
        // close and open camera session
        CameraState$1 closeCaptureSessionState = new CameraState$1();
        closeCaptureSessionState.mStateKey = SS_CLOSE_CAPTURE_SESSION_KEY;
        closeCaptureSessionState.mParent = mParentState;
        // Installs the capture listener on entry, before the session is closed, so it is in place
        // before any QCFA capture is made.
        closeCaptureSessionState.mEntryCode = new QcfaStates$QcfaSetupRunnable(this);
        closeCaptureSessionState.mAlwaysRunCode = new CloseCaptureSessionRunnable(0);
        zabu closeSessionComplete = new zabu();
        closeSessionComplete.zab = Trigger$Event.CLOSE_SESSION_COMPLETE;
        closeSessionComplete.zac = SS_WAIT_FOR_SURFACES_KEY;
        closeCaptureSessionState.mTransitions.add(new CameraTransition(closeSessionComplete));
        event.addState(closeCaptureSessionState.build());

        CameraState$1 waitForSurfacesState = new CameraState$1();
        waitForSurfacesState.mStateKey = SS_WAIT_FOR_SURFACES_KEY;
        waitForSurfacesState.mParent = mParentState;
        waitForSurfacesState.mEntryCode =
            new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA8) null);
        waitForSurfacesState.mAlwaysRunCode = new SceneLockRunnable(22);
        zabu setSurface = new zabu();
        setSurface.zab = Trigger$Event.SET_SURFACE;
        // SET_SURFACE loops back to this same state, so surfaces can arrive one at a time until
        // SURFACES_COMPLETE.
        setSurface.zac = SS_WAIT_FOR_SURFACES_KEY;
        setSurface.zad = new SceneLockRunnable(18);
        setSurface.zae = new SceneLockRunnable(22);
        LinkedHashSet waitForSurfacesTransitions = waitForSurfacesState.mTransitions;
        // the outline adds the finished transition and hands back a fresh one
        zabu surfacesCompleteToStreaming = PhotoMode$$ExternalSyntheticOutline0.m(
            waitForSurfacesTransitions, new CameraTransition(setSurface));
        List surfacesGuards = new ArrayList<>();
        surfacesGuards.add(new EarlyCaptureRequestGuardRunnable());
        surfacesGuards.add(new Zoom$DragEnableGuardRunnable(17, true));
        surfacesCompleteToStreaming.zaa = new GuardedTransitionListRunnable(surfacesGuards);
        surfacesCompleteToStreaming.zab = Trigger$Event.SURFACES_COMPLETE;
        surfacesCompleteToStreaming.zac = SS_CREATE_STREAMING_REQ_KEY;
        // Added after the guarded transition, so SURFACES_COMPLETE reaches session creation only
        // when the early-request guards reject going straight to streaming.
        zabu surfacesCompleteToSession = PhotoMode$$ExternalSyntheticOutline0.m(
            surfacesCompleteToStreaming, waitForSurfacesTransitions);
        surfacesCompleteToSession.zab = Trigger$Event.SURFACES_COMPLETE;
        surfacesCompleteToSession.zac = SS_CREATE_CAPTURE_SESSION_KEY;
        // the outline adds the transition and the state, and hands back the next state
        CameraState$1 createCaptureSessionState = PhotoMode$$ExternalSyntheticOutline0.m(
            surfacesCompleteToSession, waitForSurfacesTransitions, waitForSurfacesState, event);

        // create capture session
        createCaptureSessionState.mStateKey = SS_CREATE_CAPTURE_SESSION_KEY;
        createCaptureSessionState.mParent = mParentState;
        createCaptureSessionState.mAlwaysRunCode = new CreateCaptureSessionRunnable();
        zabu sessionCompleteToConfigure = new zabu();
        List configureGuards = new ArrayList<>();
        configureGuards.add(new EarlyCaptureRequestGuardRunnable());
        configureGuards.add(new Zoom$DragEnableGuardRunnable(17, true));
        // Mode guard (1, 2) sends the completed session to the shared single-shot configure state
        // instead of this chain.
        configureGuards.add(new StateHelper$IsModeGuardRunnable(1, 2));
        sessionCompleteToConfigure.zaa = new GuardedTransitionListRunnable(configureGuards);
        sessionCompleteToConfigure.zab = Trigger$Event.CREATE_CAMERA_SESSION_COMPLETE;
        sessionCompleteToConfigure.zac = SingleShotStates.SS_CONFIGURE_CAPTURE_REQUEST_KEY;
        LinkedHashSet createSessionTransitions = createCaptureSessionState.mTransitions;
        zabu sessionCompleteToRepeating = PhotoMode$$ExternalSyntheticOutline0.m(
            createSessionTransitions, new CameraTransition(sessionCompleteToConfigure));
        List repeatingGuards = new ArrayList<>();
        repeatingGuards.add(new EarlyCaptureRequestGuardRunnable());
        repeatingGuards.add(new Zoom$DragEnableGuardRunnable(17, true));
        repeatingGuards.add(new StateHelper$IsModeGuardRunnable(0, 2));
        sessionCompleteToRepeating.zaa = new GuardedTransitionListRunnable(repeatingGuards);
        sessionCompleteToRepeating.zab = Trigger$Event.CREATE_CAMERA_SESSION_COMPLETE;
        sessionCompleteToRepeating.zac = SS_SET_REPEATING_KEY;
        // Unguarded fallback for CREATE_CAMERA_SESSION_COMPLETE; it must stay last or it would
        // shadow the two guarded transitions above.
        zabu sessionCompleteToStreaming = PhotoMode$$ExternalSyntheticOutline0.m(
            sessionCompleteToRepeating, createSessionTransitions);
        sessionCompleteToStreaming.zab = Trigger$Event.CREATE_CAMERA_SESSION_COMPLETE;
        sessionCompleteToStreaming.zac = SS_CREATE_STREAMING_REQ_KEY;
        CameraState$1 createStreamingReqState = PhotoMode$$ExternalSyntheticOutline0.m(
            sessionCompleteToStreaming, createSessionTransitions, createCaptureSessionState, event);

        // create request
        createStreamingReqState.mStateKey = SS_CREATE_STREAMING_REQ_KEY;
        createStreamingReqState.mParent = mParentState;
        // Sends QCFA_CREATE_REPROC_REQUEST when a QCFA session is active, otherwise
        // CREATE_REQUEST_COMPLETE once the requests are built.
        createStreamingReqState.mAlwaysRunCode = new QcfaStates$ShotCreateCaptureRequests();
        zabu requestCompleteToSession = new zabu();
        List requestGuards = new ArrayList<>();
        requestGuards.add(new EarlyCaptureRequestGuardRunnable());
        requestGuards.add(new Zoom$DragEnableGuardRunnable(17, true));
        requestCompleteToSession.zaa = new GuardedTransitionListRunnable(requestGuards);
        requestCompleteToSession.zab = Trigger$Event.CREATE_REQUEST_COMPLETE;
        requestCompleteToSession.zac = SS_CREATE_CAPTURE_SESSION_KEY;
        LinkedHashSet streamingReqTransitions = createStreamingReqState.mTransitions;
        zabu requestCompleteToConfigure = PhotoMode$$ExternalSyntheticOutline0.m(
            streamingReqTransitions, new CameraTransition(requestCompleteToSession));
        requestCompleteToConfigure.zaa = new StateHelper$IsModeGuardRunnable(1, 2);
        requestCompleteToConfigure.zab = Trigger$Event.CREATE_REQUEST_COMPLETE;
        requestCompleteToConfigure.zac = SingleShotStates.SS_CONFIGURE_CAPTURE_REQUEST_KEY;
        zabu requestCompleteToRepeating = PhotoMode$$ExternalSyntheticOutline0.m(
            requestCompleteToConfigure, streamingReqTransitions);
        requestCompleteToRepeating.zab = Trigger$Event.CREATE_REQUEST_COMPLETE;
        requestCompleteToRepeating.zac = SS_SET_REPEATING_KEY;
        // Reached from the request runnable when the QCFA session check holds, leading into the
        // reprocess state.
        zabu createReprocRequest = PhotoMode$$ExternalSyntheticOutline0.m(
            requestCompleteToRepeating, streamingReqTransitions);
        createReprocRequest.zab = Trigger$Event.QCFA_CREATE_REPROC_REQUEST;
        createReprocRequest.zac = SS_QCFA_CREATE_REPROCESS;
        CameraState$1 createReprocessState = PhotoMode$$ExternalSyntheticOutline0.m(
            createReprocRequest, streamingReqTransitions, createStreamingReqState, event);

        // create reprocess session
        createReprocessState.mStateKey = SS_QCFA_CREATE_REPROCESS;
        createReprocessState.mParent = mParentState;
        createReprocessState.mAlwaysRunCode = new QcfaReprocCaptureRequestRunnable();
        zabu reprocCompleteToJpeg = new zabu();
        // The same trigger goes straight to JPEG capture or to waiting for remosaic, chosen by
        // this guard pair with opposite flags.
        reprocCompleteToJpeg.zaa = new RoiStates$IsTouchExpComUp(true, 0);
        reprocCompleteToJpeg.zab = Trigger$Event.QCFA_CREATE_REPROC_REQUEST_COMPLETE;
        reprocCompleteToJpeg.zac = SS_QCFA_CAPTURE_JPEG;
        LinkedHashSet reprocessTransitions = createReprocessState.mTransitions;
        zabu reprocCompleteToWait = PhotoMode$$ExternalSyntheticOutline0.m(
            reprocessTransitions, new CameraTransition(reprocCompleteToJpeg));
        reprocCompleteToWait.zaa = new RoiStates$IsTouchExpComUp(false, 0);
        reprocCompleteToWait.zab = Trigger$Event.QCFA_CREATE_REPROC_REQUEST_COMPLETE;
        reprocCompleteToWait.zac = SS_WAIT_FOR_PROCESS;
        // Lets a plain CREATE_REQUEST_COMPLETE in the reprocess state skip to set repeating.
        zabu reprocRequestCompleteToRepeating = PhotoMode$$ExternalSyntheticOutline0.m(
            reprocCompleteToWait, reprocessTransitions);
        reprocRequestCompleteToRepeating.zab = Trigger$Event.CREATE_REQUEST_COMPLETE;
        reprocRequestCompleteToRepeating.zac = SS_SET_REPEATING_KEY;
        CameraState$1 waitForProcessState = PhotoMode$$ExternalSyntheticOutline0.m(
            reprocRequestCompleteToRepeating, reprocessTransitions, createReprocessState, event);

        // wait for process
        waitForProcessState.mStateKey = SS_WAIT_FOR_PROCESS;
        waitForProcessState.mParent = mParentState;
        waitForProcessState.mAlwaysRunCode = new Zoom$SetZoomStartRunnable();
        zabu remosaicComplete = new zabu();
        remosaicComplete.zab = Trigger$Event.QCFA_REMOSAIC_PROCESS_COMPLETE;
        remosaicComplete.zac = SS_QCFA_CAPTURE_JPEG;
        waitForProcessState.mTransitions.add(new CameraTransition(remosaicComplete));
        event.addState(waitForProcessState.build());

        // capture jpeg's
        CameraState$1 captureJpegState = new CameraState$1();
        captureJpegState.mStateKey = SS_QCFA_CAPTURE_JPEG;
        captureJpegState.mParent = mParentState;
        captureJpegState.mAlwaysRunCode = new QcfaCaptureImageRunnable(0);
        // Exit steps run in this order: store the QCFA session, unlock ROI, release the capture
        // listener, clean the builder.
        FieldAttributes exitRunnables = new FieldAttributes(21);
        exitRunnables.add(new StoreQcfaSessionRunnable(0));
        exitRunnables.add(new RoiStates$RoiLockUnlockRunnable(5, false));
        // Releases the listener set up on entry to the close state; it needs mQcfaCaptureListener
        // to be non-null.
        exitRunnables.add(new QcfaStates$QcfaSetupRunnable(this, null));
        exitRunnables.add(new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA2) null));
        captureJpegState.mExitCode = exitRunnables.build();
        zabu shotComplete = new zabu();
        shotComplete.zab = Trigger$Event.QCFA_SHOT_COMPLETE;
        // A finished shot loops back to closing the session, so every shot starts the cycle again
        // from a fresh session.
        shotComplete.zac = SS_CLOSE_CAPTURE_SESSION_KEY;
        captureJpegState.mTransitions.add(new CameraTransition(shotComplete));
        event.addState(captureJpegState.build());

        // set repeating
        CameraState$1 setRepeatingState = new CameraState$1();
        setRepeatingState.mStateKey = SS_SET_REPEATING_KEY;
        setRepeatingState.mParent = mParentState;
        setRepeatingState.mAlwaysRunCode = new SetRepeatingRequestRunnable();
        zabu repeatingCompleteToWait = new zabu();
        // In the mode the guard selects, set repeating is followed by waiting for remosaic;
        // otherwise the unguarded transition below goes to idle.
        repeatingCompleteToWait.zaa = new StateHelper$IsModeGuardRunnable(1, 2);
        repeatingCompleteToWait.zab = Trigger$Event.SET_REPEATING_COMPLETE;
        repeatingCompleteToWait.zac = SS_WAIT_FOR_PROCESS;
        LinkedHashSet setRepeatingTransitions = setRepeatingState.mTransitions;
        zabu repeatingCompleteToIdle = PhotoMode$$ExternalSyntheticOutline0.m(
            setRepeatingTransitions, new CameraTransition(repeatingCompleteToWait));
        repeatingCompleteToIdle.zab = Trigger$Event.SET_REPEATING_COMPLETE;
        repeatingCompleteToIdle.zac = SingleShotStates.SS_GOTO_IDLE_KEY;
        FieldAttributes idleRunnables = new FieldAttributes(21);
        // Clears the QCFA_SHOT flag in the single-shot bundle on the way to idle.
        idleRunnables.add(new StoreBooleanBundleRunnable(FsmContext$BundleType.SINGLE_SHOT,
                "QCFA_SHOT", false));
        repeatingCompleteToIdle.zae = idleRunnables.build();
        setRepeatingTransitions.add(new CameraTransition(repeatingCompleteToIdle));
        event.addState(setRepeatingState.build());
    }

    @Override
    public StateKey$Key getDelayKey() {
        return StateKey$Key.SINGLE;
    }
}
