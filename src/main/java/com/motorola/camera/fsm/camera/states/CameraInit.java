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
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.PhotoMode$$ExternalSyntheticOutline0;
import com.motorola.camera.fsm.camera.states.runnables.AddOrRemoveAvailabilityCallbackRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.GetCharacteristicsRunnable;
import com.motorola.camera.fsm.camera.states.runnables.McfInitRunnable;
import com.motorola.camera.fsm.camera.states.runnables.PersistGlobalSystemSettingsRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;

/**
 * Sets up the INIT state and its three child states: getting the camera characteristics, the
 * required permissions and the optional permissions. Each child takes INIT as its parent, so the
 * parent's error, close and first-draw transitions also apply while a child is active.
 */
public final class CameraInit implements iCameraState {
    public static final StateKey INIT_KEY = new StateKey(StateKey$Key.INIT);
    public static final StateKey INIT_PERMISSIONS_KEY = new StateKey(StateKey$Key.INIT, StateKey$Key.PERMISSIONS);
    public static final StateKey INIT_PERMISSIONS_OPT_KEY = new StateKey(StateKey$Key.INIT, StateKey$Key.PERMISSIONS_OPTIONAL);
    public static final StateKey INIT_GET_CHARACTERISTICS_KEY = new StateKey(StateKey$Key.INIT, StateKey$Key.GET_CHARACTERISTICS);

    /**
     * Uses the INIT key as the delay key for this whole group of states.
     */
    @Override
    public final StateKey$Key getDelayKey() {
        return StateKey$Key.INIT;
    }

    @Override
    public final void configure(ChangeEvent changeEvent) {
        // The parent state gets no always-run code of its own. It only holds the transitions that
        // its children share.
        CameraState$1 initState = new CameraState$1();
        initState.mStateKey = INIT_KEY;

        //Error
        zabu errorTransition = new zabu();
        // Any ERROR while in init goes to the error state. The SceneLockRunnable(20) action runs
        // as part of that transition.
        errorTransition.zab = Trigger$Event.ERROR;
        errorTransition.zac = ErrorState.ERROR_KEY;
        errorTransition.zad = new SceneLockRunnable(20);
        initState.mTransitions.add(new CameraTransition(errorTransition));

        //Close
        initState.mTransitions.add(StateHelper.getCloseAppTransition());

        //FirstDrawComplete
        zabu firstDrawComplete = new zabu();
        // This transition sets no target state, so the state does not change. It only records in
        // the activity bundle that the first frame has been drawn.
        firstDrawComplete.zab = Trigger$Event.UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE;
        // With zaf set to false, the same builder pattern is used for every transition here that
        // keeps the current state (MCF init, new intent, first draw).
        firstDrawComplete.zaf = false;
        firstDrawComplete.zad = new StoreBooleanBundleRunnable(FsmContext$BundleType.ACTIVITY,
                "LOADING_FIRST_FRAME_COMPLETE", true);

        initState.mTransitions.add(new CameraTransition(firstDrawComplete));
        // The parent must be built and added before any child is set up, because each child stores
        // the built parent as mParent.
        CameraState init = initState.build();
        changeEvent.addState(init);

        CameraState$1 getCapabilitiesState = new CameraState$1();
        getCapabilitiesState.mStateKey = INIT_GET_CHARACTERISTICS_KEY;
        getCapabilitiesState.mParent = init;
        // These three runnables run each time the state is entered. The transition below waits for
        // GET_CHARACTERISTICS_COMPLETE, so that event is expected to come from these runnables.
        FieldAttributes alwaysRunCode = new FieldAttributes(21);
        alwaysRunCode.add(new GetCharacteristicsRunnable());
        alwaysRunCode.add(new McfInitRunnable());
        alwaysRunCode.add(new PersistGlobalSystemSettingsRunnable());
        getCapabilitiesState.mAlwaysRunCode = alwaysRunCode.build();
        zabu characteristicsTransition = new zabu();
        // Leaves init for the mode-change flow. It starts the CAMERA_INIT KPI and turns on the
        // camera availability callback, in that order.
        characteristicsTransition.zab = Trigger$Event.GET_CHARACTERISTICS_COMPLETE;
        characteristicsTransition.zac = CameraModeSwitch.MODE_CHANGE_KEY;
        FieldAttributes characteristicsActionCode = new FieldAttributes(21);
        characteristicsActionCode.add(new StartKPIRunnable(UseCase.CAMERA_INIT, 7));
        characteristicsActionCode.add(new AddOrRemoveAvailabilityCallbackRunnable(true));
        characteristicsTransition.zad = characteristicsActionCode.build();

        //MCF INIt Complete
        zabu mcfinit = PhotoMode$$ExternalSyntheticOutline0.m(getCapabilitiesState.mTransitions,
                new CameraTransition(characteristicsTransition));
        mcfinit.zab = Trigger$Event.MCF_INIT_COMPLETE;
        mcfinit.zaf = false;
        // MCF_INIT_COMPLETE keeps the current state and records MCF_INIT=true in the mode bundle,
        // so later states can see that MCF is ready.
        mcfinit.zad = new StoreBooleanBundleRunnable(FsmContext$BundleType.MODE, "MCF_INIT", true);

        //NewIntent
        zabu newIntentRequest = PhotoMode$$ExternalSyntheticOutline0.m(mcfinit, getCapabilitiesState.mTransitions);
        newIntentRequest.zab = Trigger$Event.NEW_INTENT_REQUEST;
        newIntentRequest.zaf = false;
        newIntentRequest.zad = new StoreFocusRunnable(FsmContext$BundleType.MODE, 2);

        //NoCameras
        zabu noCamera = PhotoMode$$ExternalSyntheticOutline0.m(newIntentRequest, getCapabilitiesState.mTransitions);
        // If there are no cameras, the flow goes straight to the error state and runs no action.
        noCamera.zab = Trigger$Event.NO_CAMERAS;
        noCamera.zac = ErrorState.ERROR_KEY;

        //1 permissions state, 1 state permissions opt
        CameraState$1 permissionsState = PhotoMode$$ExternalSyntheticOutline0.m(noCamera,
                getCapabilitiesState.mTransitions, getCapabilitiesState, changeEvent);
        permissionsState.mStateKey = INIT_PERMISSIONS_KEY;
        permissionsState.mParent = init;

        // Each entry into this state fires an INIT trigger (class id 0). That trigger is handled
        // by the transition below, which runs the CTA permission check.
        permissionsState.mAlwaysRunCode = new CameraInit$SendInitTrigger((Object) null);
        // Permission results are cleared on exit, so a later visit never sees stale grants.
        permissionsState.mExitCode = new ClearBundleRunnable(FsmContext$BundleType.PERMISSIONS);

        zabu initTrigger = new zabu();
        initTrigger.zab = Trigger$Event.INIT;
        // Only zaa (a guard or pre-action) is set here, with no target. INIT therefore stays in
        // this state while the check decides what happens next.
        initTrigger.zaa = new Main$CtaPermissionCheckRunnable((Object) null);

        zabu permissionResults = PhotoMode$$ExternalSyntheticOutline0.m(permissionsState.mTransitions,
                new CameraTransition(initTrigger));
        // Once the user answers the prompt, the flow returns to Main's reset state. On the way,
        // SendInitTrigger id 0 fires INIT again.
        permissionResults.zab = Trigger$Event.PERMISSION_RESULTS;
        permissionResults.zac = Main.RESET_KEY;
        permissionResults.zae = new CameraInit$SendInitTrigger((PhotoMode$$ExternalSyntheticOutline0) null);

        CameraState$1 optionalPermissionState = PhotoMode$$ExternalSyntheticOutline0.m(permissionResults,
                permissionsState.mTransitions, permissionsState, changeEvent);
        optionalPermissionState.mStateKey = INIT_PERMISSIONS_OPT_KEY;
        optionalPermissionState.mParent = init;

        // The optional-permissions state uses the same entry behaviour as the required one. Its
        // exit code also differs (see below).
        optionalPermissionState.mAlwaysRunCode = new CameraInit$SendInitTrigger((Object) null);
        FieldAttributes optionalExitCode = new FieldAttributes(21);
        optionalExitCode.add(new ClearBundleRunnable(FsmContext$BundleType.PERMISSIONS));
        // The no-argument constructor gives id 1. On exit it clears the first-time
        // location-permission flag, which runs after the PERMISSIONS bundle has been cleared.
        optionalExitCode.add(new CameraInit$SendInitTrigger());
        optionalPermissionState.mExitCode = optionalExitCode.build();

        zabu optPermissionResults = new zabu();
        optPermissionResults.zab = Trigger$Event.PERMISSION_RESULTS;
        optPermissionResults.zac = Main.RESET_KEY;
        optPermissionResults.zae = new CameraInit$SendInitTrigger((PhotoMode$$ExternalSyntheticOutline0) null);
        optionalPermissionState.mTransitions.add(new CameraTransition(optPermissionResults));

        CameraState optionalPermissionCameraState = optionalPermissionState.build();
        changeEvent.addState(optionalPermissionCameraState);
    }
}
