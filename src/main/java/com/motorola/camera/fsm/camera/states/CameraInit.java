/*
 * Builds the INIT part of the camera state machine and holds one multi-purpose runnable. configure
 * makes a parent INIT state with error, close and first-draw transitions. Its GET_CHARACTERISTICS
 * child fetches characteristics, starts MCF init and persists settings, then moves to the
 * mode-change state on GET_CHARACTERISTICS_COMPLETE. Two permission children install a results
 * callback and, on PERMISSION_RESULTS, go to the reset state and send INIT again. SendInitTrigger
 * picks one of 29 numbered behaviours, or a default, by its integer case. The cases pass data to
 * each other through FsmContext bundles, chiefly MODE keys such as MODE, WAIT_MODE and SLIDER_TAG,
 * and through SettingsManager values.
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
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.TransitionHelpersKt;
import com.motorola.camera.fsm.camera.states.runnables.AddOrRemoveAvailabilityCallbackRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.GetCharacteristicsRunnable;
import com.motorola.camera.fsm.camera.states.runnables.McfInitRunnable;
import com.motorola.camera.fsm.camera.states.runnables.PersistGlobalSystemSettingsRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.Util;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.VideoHelperPredicate;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraStateManager;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.fsm.camera.states.runnables.guards.KeyGuardRunnable;
import com.motorola.camera.fsm.camera.subfsms.McfMlStateMachine;
import com.motorola.camera.launch.OnLaunchAction;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.service.CameraForegroundServiceManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.FsmContextTask;
import com.motorola.camera.utility.PortraitLensUtil;
import com.motorola.camera.utility.ZoomHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class CameraInit implements iCameraState {
    /**
     * Keys of the parent INIT state and its three children; each child key pairs INIT with its own
     * sub-key, and configure sets the state built from INIT_KEY as every child's mParent.
     */
    public static final StateKey INIT_KEY = new StateKey(StateKey.Key.INIT);
    public static final StateKey INIT_PERMISSIONS_KEY = new StateKey(StateKey.Key.INIT, StateKey.Key.PERMISSIONS);
    public static final StateKey INIT_PERMISSIONS_OPT_KEY = new StateKey(StateKey.Key.INIT, StateKey.Key.PERMISSIONS_OPTIONAL);
    public static final StateKey INIT_GET_CHARACTERISTICS_KEY = new StateKey(StateKey.Key.INIT, StateKey.Key.GET_CHARACTERISTICS);

    @Override
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.INIT;
    }

    /**
     * Two states are added to changeEvent directly here, INIT and the optional-permissions child;
     * the characteristics and permissions children are instead handed to addStateAndTransition
     * once each of their fields has been set.
     */
    @Override
    public final void configure(ChangeEvent changeEvent) {
        CameraStateBuilder initState = new CameraStateBuilder();
        initState.mStateKey = INIT_KEY;

        //Error
        CameraTransitionBuilder errorTransition = new CameraTransitionBuilder();
        // ERROR while in INIT leads to ErrorState, with SceneLockRunnable(20) as the action set in
        // mDoBefore.
        errorTransition.mEvent = Trigger.Event.ERROR;
        errorTransition.mEndState = ErrorState.ERROR_KEY;
        errorTransition.mDoBefore = new SceneLockRunnable(20);
        initState.mTransitions.add(new CameraTransition(errorTransition));

        //Close
        initState.mTransitions.add(StateHelper.getCloseAppTransition());

        //FirstDrawComplete
        CameraTransitionBuilder firstDrawComplete = new CameraTransitionBuilder();
        // This is the event the GL UI sends when the first draw of its components is done.
        firstDrawComplete.mEvent = Trigger.Event.UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE;
        // With mFireChangeEvent set to false, the same builder pattern is used for every transition here that
        // keeps the current state (MCF init, new intent, first draw).
        firstDrawComplete.mFireChangeEvent = false;
        // The first GL draw leaves only a flag in the ACTIVITY bundle; any code that cares has to
        // read LOADING_FIRST_FRAME_COMPLETE from there.
        firstDrawComplete.mDoBefore = new StoreBooleanBundleRunnable(FsmContext.BundleType.ACTIVITY,
                "LOADING_FIRST_FRAME_COMPLETE", true);

        initState.mTransitions.add(new CameraTransition(firstDrawComplete));
        // init has to be built and added before the children are set up, because each child takes
        // this object as its mParent.
        CameraState init = initState.build();
        changeEvent.addState(init);

        CameraStateBuilder getCapabilitiesState = new CameraStateBuilder();
        getCapabilitiesState.mStateKey = INIT_GET_CHARACTERISTICS_KEY;
        getCapabilitiesState.mParent = init;
        // The characteristics state moves on only on GET_CHARACTERISTICS_COMPLETE.
        // MCF_INIT_COMPLETE only sets a flag, so nothing here waits for MCF init to finish before
        // the mode-change state.
        CameraListRunnableBuilder alwaysRunCode = new CameraListRunnableBuilder();
        alwaysRunCode.add(new GetCharacteristicsRunnable());
        alwaysRunCode.add(new McfInitRunnable());
        alwaysRunCode.add(new PersistGlobalSystemSettingsRunnable());
        getCapabilitiesState.mAlwaysRunCode = alwaysRunCode.build();
        CameraTransitionBuilder characteristicsTransition = new CameraTransitionBuilder();
        // On completion it goes to CameraModeSwitch's MODE_CHANGE_KEY, after starting the
        // CAMERA_INIT KPI record and calling the availability-callback runnable with true.
        characteristicsTransition.mEvent = Trigger.Event.GET_CHARACTERISTICS_COMPLETE;
        characteristicsTransition.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        CameraListRunnableBuilder characteristicsActionCode = new CameraListRunnableBuilder();
        characteristicsActionCode.add(new StartKPIRunnable(UseCase.CAMERA_INIT, 7));
        characteristicsActionCode.add(new AddOrRemoveAvailabilityCallbackRunnable(true));
        characteristicsTransition.mDoBefore = characteristicsActionCode.build();

        //MCF INIt Complete
        CameraTransitionBuilder mcfinit = TransitionHelpersKt.addTransition(getCapabilitiesState.mTransitions,
                new CameraTransition(characteristicsTransition));
        // Each TransitionHelpersKt call takes the builder just filled in, together with the
        // transition list, and returns a fresh builder that the next lines fill in. The call order
        // therefore fixes which event each builder ends up carrying.
        mcfinit.mEvent = Trigger.Event.MCF_INIT_COMPLETE;
        mcfinit.mFireChangeEvent = false;
        mcfinit.mDoBefore = new StoreBooleanBundleRunnable(FsmContext.BundleType.MODE, "MCF_INIT", true);

        //NewIntent
        CameraTransitionBuilder newIntentRequest = TransitionHelpersKt.addTransitionToSet(mcfinit, getCapabilitiesState.mTransitions);
        newIntentRequest.mEvent = Trigger.Event.NEW_INTENT_REQUEST;
        newIntentRequest.mFireChangeEvent = false;
        // A new intent that arrives while characteristics are being fetched keeps the state; its
        // only effect is StoreFocusRunnable on the MODE bundle.
        newIntentRequest.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.MODE, 2);

        //NoCameras
        CameraTransitionBuilder noCamera = TransitionHelpersKt.addTransitionToSet(newIntentRequest, getCapabilitiesState.mTransitions);
        // NO_CAMERAS also goes to the error state, but unlike the parent's ERROR transition it
        // sets no mDoBefore action.
        noCamera.mEvent = Trigger.Event.NO_CAMERAS;
        noCamera.mEndState = ErrorState.ERROR_KEY;

        //1 permissions state, 1 state permissions opt
        CameraStateBuilder permissionsState = TransitionHelpersKt.addStateAndTransition(noCamera,
                getCapabilitiesState.mTransitions, getCapabilitiesState, changeEvent);
        // getCapabilitiesState was handed over just above, with noCamera as its last transition,
        // and is not touched again; the returned builder becomes the permissions state.
        permissionsState.mStateKey = INIT_PERMISSIONS_KEY;
        permissionsState.mParent = init;

        // Each entry into this state installs the permissions callback (class id 2) that sends
        // PERMISSION_RESULTS once the user answers. A later INIT (the activity's start) is handled
        // by the transition below, which checks for missing critical permissions.
        permissionsState.mAlwaysRunCode = new CameraInit.SendInitTrigger((Object) null);
        // The exit code empties the PERMISSIONS bundle, which is where case 13 writes
        // PERMISSIONS_GRANTED.
        permissionsState.mExitCode = new ClearBundleRunnable(FsmContext.BundleType.PERMISSIONS);

        CameraTransitionBuilder initTrigger = new CameraTransitionBuilder();
        initTrigger.mEvent = Trigger.Event.INIT;
        // Only mGuard (a guard or pre-action) is set here, with no target. INIT therefore stays in
        // this state while the check decides what happens next.
        initTrigger.mGuard = new Main.CtaPermissionCheckRunnable((Object) null);

        // initTrigger is passed in as a finished transition; the builder returned is filled in as
        // the PERMISSION_RESULTS transition.
        CameraTransitionBuilder permissionResults = TransitionHelpersKt.addTransition(permissionsState.mTransitions,
                new CameraTransition(initTrigger));
        permissionResults.mEvent = Trigger.Event.PERMISSION_RESULTS;
        // Whatever the user chose, PERMISSION_RESULTS goes to Main's reset state, and mDoAfter
        // then runs case 0, which sends a new INIT so start-up is driven again from there.
        permissionResults.mEndState = Main.RESET_KEY;
        permissionResults.mDoAfter = new CameraInit.SendInitTrigger(0);

        // permissionsState is handed over here with PERMISSION_RESULTS as its last transition; the
        // returned builder becomes the optional-permissions state.
        CameraStateBuilder optionalPermissionState = TransitionHelpersKt.addStateAndTransition(permissionResults,
                permissionsState.mTransitions, permissionsState, changeEvent);
        optionalPermissionState.mStateKey = INIT_PERMISSIONS_OPT_KEY;
        optionalPermissionState.mParent = init;

        // As in the permissions state, case 2 installs the callback that turns the user's answer
        // into PERMISSION_RESULTS.
        optionalPermissionState.mAlwaysRunCode = new CameraInit.SendInitTrigger((Object) null);
        CameraListRunnableBuilder optionalExitCode = new CameraListRunnableBuilder();
        optionalExitCode.add(new ClearBundleRunnable(FsmContext.BundleType.PERMISSIONS));
        // The exit list clears PERMISSIONS first, then runs the no-argument constructor's case 1,
        // which sets FIRST_TIME_CHECK_LOCATION_PERMISSION to false.
        optionalExitCode.add(new CameraInit.SendInitTrigger());
        optionalPermissionState.mExitCode = optionalExitCode.build();

        // PERMISSION_RESULTS is handled as in the permissions state, but built by hand, because
        // this state is built and added explicitly below rather than through a helper.
        CameraTransitionBuilder optPermissionResults = new CameraTransitionBuilder();
        optPermissionResults.mEvent = Trigger.Event.PERMISSION_RESULTS;
        optPermissionResults.mEndState = Main.RESET_KEY;
        optPermissionResults.mDoAfter = new CameraInit.SendInitTrigger(0);
        optionalPermissionState.mTransitions.add(new CameraTransition(optPermissionResults));

        CameraState optionalPermissionCameraState = optionalPermissionState.build();
        changeEvent.addState(optionalPermissionCameraState);
    }

/**
 * A single CameraRunnable whose $r8$classId picks what run does. The no-argument constructor gives
 * 1, an int gives that value, an Object argument gives 2, and each empty marker type gives one
 * fixed case.
 */
public static final class SendInitTrigger extends CameraRunnable {
    /**
     * Public and mutable. Values 0 to 28 have their own cases; any other value falls to default,
     * which only updates the external-display video size limit.
     */
    public int $r8$classId;

    public SendInitTrigger() {
        this.$r8$classId = 1;
    }

    @Override // com.motorola.camera.fsm.camera.CameraRunnable
    public final void run(StateKey stateKey, FsmContext fsmContext, Object o) {
        // Most cases call super.run first; 4, 27, 28 and default do not, and 24 and 25 call it
        // inside their helpers. Cases 5, 22 and 24 read this.mFsmContext after super.run rather
        // than the fsmContext argument.
        switch (this.$r8$classId) {
            case 0:
                super.run(stateKey, fsmContext, o);
                // Case 0 is the mDoAfter of both PERMISSION_RESULTS transitions; it restarts
                // start-up with a fresh INIT.
                fsmContext.sendTrigger(new Trigger(Trigger.Event.INIT));
                return;
            case 1:
                super.run(stateKey, fsmContext, o);
                // Case 1 comes from the no-argument constructor; the optional-permissions state
                // runs it on exit.
                SettingsManager.set(SettingsManager.FIRST_TIME_CHECK_LOCATION_PERMISSION, false);
                return;
            case 2:
                super.run(stateKey, fsmContext, o);
                // Installs this runnable's callback as the single permissions callback, replacing
                // whatever was installed before.
                // Whatever the answer, the permission state moves on once the results arrive.
                PermissionsManager.getInstance().mCallback = results -> fsmContext.sendTrigger(new Trigger(Trigger.Event.PERMISSION_RESULTS));
                return;
            case 3: {
                super.run(stateKey, fsmContext, o);
                Bundle bundle = fsmContext.getBundle(FsmContext.BundleType.MODE);
                // The target mode is MODE from the MODE bundle, or the current mode if absent.
                // FROM_FACING records the facing before any change, and when the mode already
                // supports that facing nothing else changes.
                int mode = bundle.getInt("MODE", SettingsHelper.getCurrentMode());
                List<Integer> modeSupportFacing = ModeSettingsHelper.getModeSupportFacing(mode, fsmContext.isCliDisplay());
                int facing = (Integer) SettingsManager.get(SettingsManager.CAMERA_FACING).mValue;
                bundle.putInt("FROM_FACING", facing);
                if (modeSupportFacing.contains(facing)) {
                    return;
                }
                // For modes other than 6 and 18, a supported facing is chosen: 0 if the current
                // camera is front and 0 is allowed, else 1 if allowed, else the first listed; an
                // empty list changes nothing. Example: facing 0 and supported [1] gives facing 1.
                if (mode != 6 && mode != 18) {
                    if (SettingsHelper.isCurrentFrontCamera() && modeSupportFacing.contains(0)) {
                        SettingsManager.set(SettingsManager.CAMERA_FACING, 0);
                        return;
                    } else if (modeSupportFacing.contains(1)) {
                        SettingsManager.set(SettingsManager.CAMERA_FACING, 1);
                        return;
                    } else if (!modeSupportFacing.isEmpty()) {
                        SettingsManager.set(SettingsManager.CAMERA_FACING, (Integer) modeSupportFacing.get(0));
                        return;
                    } else {
                        return;
                    }
                }
                // Modes 6 and 18 are swapped to match the facing. Without SUPPORT_GAO_DING_NAME,
                // facing 0 moves MODE to 18, unless isFrontModeRestrictedByCud(18) holds, in which
                // case the facing becomes 1 instead. Facing 1 moves MODE to 6, and the slider is
                // adjusted along with it.
                if (!FeaturesUtil.SUPPORT_GAO_DING_NAME) {
                    if (SettingsHelper.isFrontModeRestrictedByCud(18) && facing == 0) {
                        SettingsManager.set(SettingsManager.CAMERA_FACING, 1);
                        return;
                    }
                    if (facing == 0) {
                        ModeSettingsHelper.adjustSliderMode(6, 18);
                        bundle.putInt("MODE", 18);
                        return;
                    } else if (facing == 1) {
                        ModeSettingsHelper.adjustSliderMode(18, 6);
                        bundle.putInt("MODE", 6);
                        return;
                    } else {
                        return;
                    }
                }
                // With SUPPORT_GAO_DING_NAME the mode is kept and the facing follows it: mode 6
                // gets facing 1, mode 18 gets facing 0. MODE in the bundle is not rewritten.
                if (mode == 6) {
                    SettingsManager.set(SettingsManager.CAMERA_FACING, 1);
                    ModeSettingsHelper.adjustSliderMode(18, 6);
                    return;
                } else {
                    SettingsManager.set(SettingsManager.CAMERA_FACING, 0);
                    ModeSettingsHelper.adjustSliderMode(6, 18);
                    return;
                }
            }
            case 4: {
                Bundle bundle = fsmContext.getBundle(FsmContext.BundleType.MODE);
                // Only a SAME_FACING_SWITCH drops the camera-type keys, the same three keys
                // runUpdateCliCamera sends. The UseCase is compared by reference.
                if (bundle.getParcelable("USE_CASE") == UseCase.SAME_FACING_SWITCH) {
                    bundle.remove("CAMERA_TYPE");
                    bundle.remove("IS_MANUAL_JUMP");
                    bundle.remove("ORIGIN_CAMERA_TYPE");
                    return;
                }
                return;
            }
            case 5:
                super.run(stateKey, fsmContext, o);
                // Resetting SLIDER_TAG to -1 overwrites the tag that case 24 stores.
                this.mFsmContext.getBundle(FsmContext.BundleType.MODE).putInt("SLIDER_TAG", -1);
                return;
            case 6:
                super.run(stateKey, fsmContext, o);
                if (Util.KPI) {
                    // Ends the START_WAIT_FOR_RESUME_ACTIVITY record that case 16 starts while the
                    // activity is not yet resumed; with KPI off, nothing happens.
                    CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.START_WAIT_FOR_RESUME_ACTIVITY);
                    return;
                }
                return;
            case 7:
                super.run(stateKey, fsmContext, o);
                // With no MODE key in the bundle, the MODE setting becomes 0.
                SettingsManager.set(SettingsManager.MODE, Integer.valueOf(fsmContext.getBundle(FsmContext.BundleType.MODE).getInt("MODE", 0)));
                return;
            case 8:
                super.run(stateKey, fsmContext, o);
                // Unlike case 7, only the bundle's MODE becomes 0; the MODE setting is left alone.
                fsmContext.getBundle(FsmContext.BundleType.MODE).putInt("MODE", 0);
                return;
            case 9: {
                super.run(stateKey, fsmContext, o);
                // An error_retry flag is removed on its own, leaving the other ERROR_RETRY
                // entries; without the flag the whole bundle is cleared.
                Bundle errorRetryBundle = fsmContext.getBundle(FsmContext.BundleType.ERROR_RETRY);
                if (errorRetryBundle.getBoolean("error_retry", false)) {
                    errorRetryBundle.remove("error_retry");
                } else {
                    errorRetryBundle.clear();
                }
                // WAIT_MODE holds a switch queued by case 25, with -1 meaning none. A queued mode
                // is replayed as a trigger carrying MODE and MODE_DIRECTION, then WAIT_MODE is
                // reset so the switch fires once.
                int waitMode = fsmContext.getBundle(FsmContext.BundleType.MODE).getInt("WAIT_MODE", -1);
                if (waitMode != -1) {
                    Bundle data = new Bundle();
                    data.putInt("MODE", waitMode);
                    data.putSerializable("MODE_DIRECTION", fsmContext.getBundle(FsmContext.BundleType.MODE).getSerializable("WAIT_DIRECTION"));
                    // Queued mode 1000 is sent as a MENU_SWITCH. Desktop mode sends plain
                    // LOADING_COMPLETE without the data. During CAMERA_INIT the show-UI trigger
                    // goes out only if LOADING_COMPLETE is set in the MODE bundle; if it is not,
                    // no trigger is sent but WAIT_MODE is still reset. Otherwise CAMERA_TYPE is
                    // removed first.
                    if (waitMode == 1000) {
                        data.putSerializable("SWITCH_CASE", SwitchCase.MENU_SWITCH);
                        if (CameraApp.sInstance.mDesktopMode) {
                            fsmContext.sendTrigger(new Trigger(Trigger.Event.LOADING_COMPLETE));
                        } else if (CameraModeSwitch.isUseCase(fsmContext, UseCase.CAMERA_INIT)) {
                            if (fsmContext.getBundle(FsmContext.BundleType.MODE).getBoolean("LOADING_COMPLETE")) {
                                fsmContext.sendTrigger(new Trigger(Trigger.Event.LOADING_COMPLETE_SHOW_UI, data, false));
                            }
                        } else {
                            fsmContext.getBundle(FsmContext.BundleType.MODE).remove("CAMERA_TYPE");
                            fsmContext.sendTrigger(new Trigger(Trigger.Event.LOADING_COMPLETE_SHOW_UI, data, false));
                        }
                    } else {
                        data.putSerializable("SWITCH_CASE", SwitchCase.NORMAL_CASE);
                        fsmContext.sendTrigger(new Trigger(Trigger.Event.LOADING_SWITCH_MODE, data, false));
                    }
                    fsmContext.getBundle(FsmContext.BundleType.MODE).putInt("WAIT_MODE", -1);
                } else if (CameraModeSwitch.isUseCase(fsmContext, UseCase.CAMERA_INIT)) {
                    if (fsmContext.getBundle(FsmContext.BundleType.MODE).getBoolean("LOADING_COMPLETE")) {
                        fsmContext.sendTrigger(new Trigger(Trigger.Event.LOADING_COMPLETE));
                    }
                } else if (CameraModeSwitch.isUseCase(fsmContext, UseCase.CAMERA_SWITCH)) {
                    Trigger.Event event = Trigger.Event.LOADING_COMPLETE;
                    if (SwitchCase.MENU_SWITCH == CameraModeSwitch.getSwitchCase(fsmContext)) {
                        event = Trigger.Event.LOADING_COMPLETE_SHOW_UI;
                    }
                    fsmContext.sendTrigger(new Trigger(event));
                } else {
                    fsmContext.sendTrigger(new Trigger(Trigger.Event.LOADING_COMPLETE));
                }
                // On CAMERA_INIT, each open camera id is registered with the foreground service
                // manager as "camera:" plus the id, so id "0" becomes camera:0.
                if (CameraModeSwitch.isUseCase(fsmContext, UseCase.CAMERA_INIT)) {
                    Iterator iterator = CameraService.getCameraStateManager().getOpenCameraIds().iterator();
                    while (iterator.hasNext()) {
                        CameraForegroundServiceManager.add("camera:" + ((String) iterator.next()));
                    }
                    return;
                }
                return;
            }
            case 10: {
                super.run(stateKey, fsmContext, o);
                // Allowed values for dual camera and modes are set up even when MCF is not
                // initialised; every capability-driven value below depends on Mcf.isInitialized().
                boolean cliDisplay = fsmContext.isCliDisplay();
                SettingsManager.setupDualCameraAllowedValues(cliDisplay);
                SettingsManager.setupModeAllowedValues(cliDisplay);
                if (Mcf.isInitialized()) {
                    // For HDR on each camera type, a missing capability or desktop mode removes
                    // HDR and limits HDR_WRAPPER to FALSE_LIST. Otherwise only reported modes 0, 1
                    // and 2 count, and any other number is dropped.
                    for (CameraType cameraType : (Set<CameraType>) SettingsManager.getCameraTypes()) {
                        int[] hdrModes = (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(cameraType, cliDisplay), Mcf.AVAILABLE_HDR_MODES);
                        if (hdrModes == null || CameraApp.sInstance.mDesktopMode) {
                            SettingsManager.setSupportedValues(cameraType, SettingsManager.HDR, null);
                            SettingsManager.setSupportedValues(cameraType, SettingsManager.HDR_WRAPPER, SettingsManager.FALSE_LIST);
                        } else {
                            ArrayList supportedModes = new ArrayList();
                            for (int hdrMode : hdrModes) {
                                if (2 == hdrMode) {
                                    supportedModes.add(2);
                                } else if (1 == hdrMode) {
                                    supportedModes.add(1);
                                } else if (hdrMode == 0) {
                                    supportedModes.add(0);
                                }
                            }
                            // Starts from HDR_VALUES, removes items matched by
                            // VideoHelperPredicate(15), then removes any value MCF does not
                            // report. value is an Integer, so remove(Object) removes that element,
                            // not an index. Example: reported [2, 0], HDR_VALUES [0, 1, 2],
                            // predicate matching nothing: the result is [0, 2].
                            ArrayList hdrValues = new ArrayList(SettingsManager.HDR_VALUES);
                            hdrValues.removeIf(new VideoHelperPredicate(15));
                            for (Integer value : (List<Integer>) SettingsManager.HDR_VALUES) {
                                if (!supportedModes.contains(value)) {
                                    hdrValues.remove(value);
                                }
                            }
                            SettingsManager.setSupportedValues(cameraType, SettingsManager.HDR, hdrValues);
                            // HDR_WRAPPER becomes TRUE_FALSE only for a non-empty list when the
                            // HDR UI feature or the debug setting is on; otherwise this branch
                            // leaves it as it was.
                            if (!hdrValues.isEmpty() && (FeaturesUtil.SUPPORT_HDR_SETTING_UI || (Boolean) SettingsManager.get(SettingsManager.DEBUG_HDR_SETTING).mValue)) {
                                SettingsManager.setSupportedValues(cameraType, SettingsManager.HDR_WRAPPER, SettingsManager.TRUE_FALSE);
                            }
                        }
                    }
                    // The beauty front type depends on the display: on the CLI display it is
                    // CLI_MAIN when a CLI camera exists, else BACK_MAIN; otherwise it is
                    // FRONT_MAIN. If that type is absent, none of the per-camera beauty values are
                    // set.
                    CameraType frontCameraType = cliDisplay ? SettingsManager.hasCliCamera() ? CameraType.CLI_MAIN : CameraType.BACK_MAIN : CameraType.FRONT_MAIN;
                    if (SettingsManager.hasCamera(frontCameraType)) {
                        // Service mode and dual-capture mode set face beauty to null for the front
                        // type and for any front-wide or CLI-wide camera.
                        if (SettingsHelper.isServiceMode() || SettingsHelper.isDualCaptureMode()) {
                            SettingsManager.setSupportedValues(frontCameraType, SettingsManager.FACE_BEAUTY, null);
                            if (SettingsManager.hasFrontUwCamera()) {
                                SettingsManager.setSupportedValues(CameraType.FRONT_WIDE, SettingsManager.FACE_BEAUTY, null);
                            }
                            if (SettingsManager.hasCliUwCamera()) {
                                SettingsManager.setSupportedValues(CameraType.CLI_WIDE, SettingsManager.FACE_BEAUTY, null);
                            }
                        } else {
                            ArrayList beautyCameraTypes = new ArrayList();
                            beautyCameraTypes.add(frontCameraType);
                            if (SettingsManager.hasFrontUwCamera()) {
                                beautyCameraTypes.add(CameraType.FRONT_WIDE);
                            }
                            if (SettingsManager.hasCliCamera()) {
                                beautyCameraTypes.add(CameraType.CLI_MAIN);
                                if (SettingsManager.hasCliZoomBlendingCamera() && !ZoomHelper.isCliZoomBlendingOnlyApplicableToMirrorMode()) {
                                    beautyCameraTypes.add(CameraType.CLI_ZOOM_BLENDING);
                                }
                                if (SettingsManager.hasCliUwCamera()) {
                                    beautyCameraTypes.add(CameraType.CLI_WIDE);
                                }
                            }
                            Iterator iterator = beautyCameraTypes.iterator();
                            while (iterator.hasNext()) {
                                CameraType beautyCameraType = (CameraType) iterator.next();
                                ArrayList beautyValues = new ArrayList();
                                if (Mcf.isInitialized()) {
                                    int[] beautyModes = (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(beautyCameraType, cliDisplay), Mcf.AVAILABLE_BEAUTIFICATION_MODES);
                                    // A camera with no beauty capability is skipped, so its
                                    // earlier FACE_BEAUTY and level values stay as they were.
                                    if (beautyModes == null) {
                                        continue;
                                    }
                                    for (int beautyMode : beautyModes) {
                                        if (1 == beautyMode) {
                                            beautyValues.add(1);
                                        } else if (beautyMode == 0) {
                                            beautyValues.add(0);
                                        }
                                    }
                                }
                                // Values are kept in descending order, so reported [0, 1] gives
                                // [1, 0]; the level list is the fixed FACE_BEAUTY_LEVEL_VALUES.
                                beautyValues.sort(Collections.reverseOrder());
                                SettingsManager.setSupportedValues(beautyCameraType, SettingsManager.FACE_BEAUTY, beautyValues);
                                SettingsManager.setSupportedValues(beautyCameraType, SettingsManager.FACE_BEAUTY_LEVEL, SettingsManager.FACE_BEAUTY_LEVEL_VALUES);
                            }
                        }
                    }
                    SettingsManager.setupFaceBeauty(cliDisplay);
                    if (!SettingsHelper.isServiceMode()) {
                        CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                        if (SettingsManager.hasCamera(currentCameraType)) {
                            // Only the current camera type gets selective colour, and only outside
                            // service mode; the feature flag chooses between BOOL_ON_OFF and null.
                            SettingsManager.setSupportedValues(currentCameraType, SettingsManager.SELECTIVE_COLOR, FeaturesUtil.SUPPORT_SELECTIVE_COLOR ? SettingsManager.BOOL_ON_OFF : null);
                        }
                    }
                    if (!SettingsHelper.isServiceMode()) {
                        // Ground truths are offered only when the current sensor reports MLRN
                        // training. The names are copied and sorted alphabetically, and a missing
                        // list stores null.
                        if (Mcf.isInitialized() ? Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(cliDisplay), Mcf.AVAILABLE_MLRN_TRAINING) != null : false) {
                            CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                            if (SettingsManager.hasCamera(currentCameraType)) {
                                List groundTruths = null;
                                String[] groundTruthNames = (String[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(currentCameraType, cliDisplay), Mcf.AVAILABLE_MLRN_GROUND_TRUTHS);
                                SettingsManager.Key groundTruthsKey = SettingsManager.MCF_MLRN_GROUND_TRUTHS;
                                if (groundTruthNames != null) {
                                    groundTruths = new ArrayList(Arrays.asList(groundTruthNames));
                                    Collections.sort(groundTruths);
                                }
                                SettingsManager.setSupportedValues(currentCameraType, groundTruthsKey, groundTruths);
                            }
                        }
                    }
                    // Smile capture here, and gesture capture in the next loop, keep only reported
                    // modes 0, 1 and 2 in descending order; a missing capability stores null, not
                    // an empty list.
                    for (CameraType cameraType : (Set<CameraType>) SettingsManager.getCameraTypes()) {
                        int[] smileModes = (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(cameraType, cliDisplay), Mcf.AVAILABLE_AUTO_CAPTURE_SMILE_MODES);
                        ArrayList smileValues = new ArrayList();
                        if (smileModes != null) {
                            for (int smileMode : smileModes) {
                                if (2 == smileMode) {
                                    smileValues.add(2);
                                } else if (1 == smileMode) {
                                    smileValues.add(1);
                                } else if (smileMode == 0) {
                                    smileValues.add(0);
                                }
                            }
                            smileValues.sort(Collections.reverseOrder());
                            SettingsManager.setSupportedValues(cameraType, SettingsManager.MCF_AUTO_CAPTURE_SMILE, smileValues);
                        } else {
                            SettingsManager.setSupportedValues(cameraType, SettingsManager.MCF_AUTO_CAPTURE_SMILE, null);
                        }
                    }
                    for (CameraType cameraType : (Set<CameraType>) SettingsManager.getCameraTypes()) {
                        int[] gestureModes = (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(cameraType, cliDisplay), Mcf.AVAILABLE_AUTO_CAPTURE_GESTURE_MODES);
                        ArrayList gestureValues = new ArrayList();
                        if (gestureModes != null) {
                            for (int gestureMode : gestureModes) {
                                if (2 == gestureMode) {
                                    gestureValues.add(2);
                                } else if (1 == gestureMode) {
                                    gestureValues.add(1);
                                } else if (gestureMode == 0) {
                                    gestureValues.add(0);
                                }
                            }
                            gestureValues.sort(Collections.reverseOrder());
                            SettingsManager.setSupportedValues(cameraType, SettingsManager.MCF_AUTO_CAPTURE_GESTURE, gestureValues);
                        } else {
                            SettingsManager.setSupportedValues(cameraType, SettingsManager.MCF_AUTO_CAPTURE_GESTURE, null);
                        }
                    }
                    // Composition keeps only 0 and 1. The list is sorted even when it is empty,
                    // but null is what gets stored when the capability is missing.
                    for (CameraType cameraType : (Set<CameraType>) SettingsManager.getCameraTypes()) {
                        int[] compositionModes = (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(cameraType, cliDisplay), Mcf.AVAILABLE_COMPOSITION_MODES);
                        ArrayList compositionValues = new ArrayList();
                        if (compositionModes != null) {
                            for (int compositionMode : compositionModes) {
                                if (1 == compositionMode) {
                                    compositionValues.add(1);
                                } else if (compositionMode == 0) {
                                    compositionValues.add(0);
                                }
                            }
                        }
                        compositionValues.sort(Collections.reverseOrder());
                        if (compositionModes != null) {
                            SettingsManager.setSupportedValues(cameraType, SettingsManager.MCF_COMPOSITION_CAPTURE, compositionValues);
                        } else {
                            SettingsManager.setSupportedValues(cameraType, SettingsManager.MCF_COMPOSITION_CAPTURE, null);
                        }
                    }
                    // CUTOUT_DEFAULT_LEVEL is filled only while it is still -1. The first camera
                    // type whose query does not throw IllegalStateException sets it to the first
                    // reported level, or 1 when MCF returns null, and the loop stops; a type that
                    // throws is logged and the next is tried.
                    if (Mcf.isInitialized() && ((Integer) SettingsManager.get(SettingsManager.CUTOUT_DEFAULT_LEVEL).mValue).intValue() == -1) {
                        SettingsManager.Key cutoutKey = SettingsManager.CUTOUT_DEFAULT_LEVEL;
                        for (CameraType cameraType : (Set<CameraType>) SettingsManager.getCameraTypes()) {
                            String mcfSensorName = SettingsManager.getMcfSensorName(cameraType, cliDisplay);
                            try {
                                int[] defaultLevel = (int[]) Mcf.getCapabilities(mcfSensorName, Mcf.REALTIME_BOKEH_DEF_LEVEL);
                                SettingsManager.set(cutoutKey, Integer.valueOf(defaultLevel != null ? defaultLevel[0] : 1));
                                break;
                            } catch (IllegalStateException e) {
                                Log.e("SettingsManager", "Error getting Cutout default level", e);
                            }
                        }
                    }
                    // RTBOKEH_LEVEL is filled only while it is -1 and some camera reports
                    // real-time bokeh. The portrait-lens default's blurLevel wins when present.
                    // Otherwise the first type with max levels sets its default level, or half its
                    // max rounded up, so max 7 gives ceil(3.5) = 4. Types without max levels are
                    // logged and skipped.
                    if (Mcf.isInitialized() && hasBokehProc(cliDisplay) && ((Integer) SettingsManager.get(SettingsManager.RTBOKEH_LEVEL).mValue).intValue() == -1) {
                        SettingsManager.Key bokehKey = SettingsManager.RTBOKEH_LEVEL;
                        PortraitLensUtil.FocalSegment defaultOption = SettingsHelper.getPortraitLensDefaultOption();
                        PortraitLensUtil.PortraitLensConfig config = (PortraitLensUtil.PortraitLensConfig) PortraitLensUtil.focalSegmentsMap.get(defaultOption);
                        Integer blurLevel = config != null ? config.blurLevel : null;
                        if (blurLevel == null) {
                            Iterator iterator = SettingsManager.getCameraTypes().iterator();
                            while (iterator.hasNext()) {
                                String mcfSensorName = SettingsManager.getMcfSensorName((CameraType) iterator.next(), cliDisplay);
                                try {
                                    int[] maxLevels = (int[]) Mcf.getCapabilities(mcfSensorName, Mcf.REALTIME_BOKEH_MAX_LEVELS);
                                    int[] defaultLevel = (int[]) Mcf.getCapabilities(mcfSensorName, Mcf.REALTIME_BOKEH_DEF_LEVEL);
                                    if (maxLevels != null) {
                                        SettingsManager.set(bokehKey, Integer.valueOf(defaultLevel != null ? defaultLevel[0] : (int) Math.ceil(maxLevels[0] / 2.0f)));
                                        break;
                                    } else {
                                        Log.e("SettingsManager", "Error getting Bokeh max level for " + mcfSensorName);
                                    }
                                } catch (IllegalStateException e) {
                                    Log.e("SettingsManager", "Error getting Bokeh levels", e);
                                }
                            }
                        } else {
                            SettingsManager.set(bokehKey, blurLevel);
                        }
                    }
                    if (Mcf.isInitialized()) {
                        for (CameraType cameraType : (Set<CameraType>) SettingsManager.getCameraTypes()) {
                            String mcfSensorName = SettingsManager.getMcfSensorName(cameraType, cliDisplay);
                            if (Mcf.getCapabilities(mcfSensorName, Mcf.MCF_AS_SF_BOKEH_MODES) != null) {
                                int[] maxLevels = (int[]) Mcf.getCapabilities(mcfSensorName, Mcf.MCF_AS_SF_BOKEH_MAX_LEVELS);
                                int[] minLevels = (int[]) Mcf.getCapabilities(mcfSensorName, Mcf.MCF_AS_SF_BOKEH_MIN_LEVELS);
                                int[] defaultLevel = (int[]) Mcf.getCapabilities(mcfSensorName, Mcf.MCF_AS_SF_BOKEH_DEF_LEVEL);
                                // Needs non-empty min and max arrays. On the CLI display, unless
                                // DISABLE_FIXED_SFBOKEH_LEVEL is supported, each qualifying type
                                // forces the max, so the last one wins. Otherwise an unset (-1)
                                // level takes the default, or min + (max - min) / 2 in integer
                                // maths, so min 1 and max 10 give 1 + 4 = 5.
                                if (maxLevels != null && minLevels != null && maxLevels.length != 0 && minLevels.length != 0) {
                                    SettingsManager.Key singleBokehKey = SettingsManager.SINGLE_BOKEH_LEVEL;
                                    if (cliDisplay && !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_FIXED_SFBOKEH_LEVEL)) {
                                        SettingsManager.set(singleBokehKey, Integer.valueOf(maxLevels[0]));
                                    } else if (((Integer) SettingsManager.get(singleBokehKey).mValue).intValue() == -1) {
                                        SettingsManager.set(singleBokehKey, Integer.valueOf(defaultLevel != null ? defaultLevel[0] : ((maxLevels[0] - minLevels[0]) / 2) + minLevels[0]));
                                    }
                                }
                            }
                        }
                    }
                    // One list, TRUE_FALSE or null, drives both scene detection and every
                    // adjustment key, so they are enabled or disabled together.
                    List sceneDetectionValues = !SettingsHelper.isSceneDetectionSupported(cliDisplay) ? null : SettingsManager.TRUE_FALSE;
                    SettingsManager.setSupportedValues(SettingsManager.AI_SCENE_DETECTION, sceneDetectionValues);
                    for (SettingsManager.Key adjustmentKey : (List<? extends SettingsManager.Key>) SettingsManager.AI_SCENE_ADJUSTMENT_TYPES) {
                        SettingsManager.setSupportedValues(adjustmentKey, sceneDetectionValues);
                    }
                    // Low light, stabilisation and CUD are set only for the current camera type.
                    // Low light also requires a front camera type; the other two depend only on
                    // the capability being present.
                    CameraType lowLightCameraType = SettingsManager.getCurrentCameraType();
                    int[] lowLightModes = (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(lowLightCameraType, cliDisplay), Mcf.AVAILABLE_MOT_LOW_LIGHT_SELFIE_MODES);
                    boolean lowLightSupported = lowLightModes != null;
                    if (!lowLightSupported || !SettingsHelper.isFrontCameraType(lowLightCameraType)) {
                        SettingsManager.setSupportedValues(lowLightCameraType, SettingsManager.AI_LOW_LIGHT_SELFIE_BESTSHOT, null);
                    } else {
                        SettingsManager.setSupportedValues(lowLightCameraType, SettingsManager.AI_LOW_LIGHT_SELFIE_BESTSHOT, SettingsManager.AI_LOW_LIGHT_SELFIE_VALUES);
                    }
                    CameraType stabilizationCameraType = SettingsManager.getCurrentCameraType();
                    int[] stabilizationModes = (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(stabilizationCameraType, cliDisplay), Mcf.AVAILABLE_MOT_IMAGE_STABILIZATION_MODES);
                    boolean stabilizationSupported = stabilizationModes != null;
                    SettingsManager.setSupportedValues(stabilizationCameraType, SettingsManager.AI_IMAGE_STABILIZATION_BESTSHOT, !stabilizationSupported ? null : SettingsManager.AI_IMAGE_STABILIZATION_VALUES);
                    CameraType cudCameraType = SettingsManager.getCurrentCameraType();
                    int[] cudModes = (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(cudCameraType, cliDisplay), Mcf.AVAILABLE_CUD_MODES);
                    boolean cudSupported = cudModes != null;
                    SettingsManager.setSupportedValues(cudCameraType, SettingsManager.AI_CUD_BESTSHOT, !cudSupported ? null : SettingsManager.AI_CUD_VALUES);
                    for (CameraType cameraType : (Set<CameraType>) SettingsManager.getCameraTypes()) {
                        // Auto night vision stores an empty list rather than null when it is
                        // unsupported or in desktop mode.
                        SettingsManager.setSupportedValues(cameraType, SettingsManager.AUTO_NIGHT_VISION, (SettingsHelper.isAutoNVSupported(SettingsManager.getCameraId(cameraType), cameraType, cliDisplay) && !CameraApp.sInstance.mDesktopMode) ? SettingsManager.ON_OFF : Collections.emptyList());
                    }
                }
                // MCF start sits outside the initialised block. It runs whenever the current mode
                // supports MCF and MCF has not started; an already started MCF is left alone, and
                // unsupported modes only log under KPI_DEBUG.
                if (SettingsHelper.isMcfSupportedByCurrentMode()) {
                    if (!Mcf.isStarted()) {
                        Mcf.start(new CameraModeSwitch$McfStartRunnable$McfStartConfigHolderImpl(cliDisplay), CameraApp.sInstance);
                        return;
                    }
                    return;
                } else {
                    if (Util.KPI_DEBUG) {
                        Log.d("CameraModeSwitch", String.format("mcf not supported by current mode:%s allow:%s inited:%s", Integer.valueOf(SettingsHelper.getCurrentMode()), SettingsManager.get(SettingsManager.MCF_ALLOW).mValue, Boolean.valueOf(Mcf.isInitialized())));
                        return;
                    }
                    return;
                }
            }
            case 11:
                super.run(stateKey, fsmContext, o);
                // A paused MCF is resumed before the started check. If MCF is started, the ML
                // models of the MCF_ML sub-machine, when it exists, are stopped before MCF itself.
                if (Mcf.isPaused()) {
                    Mcf.resume();
                }
                if (Mcf.isStarted()) {
                    McfMlStateMachine mcfMlStateMachine = (McfMlStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF_ML);
                    if (mcfMlStateMachine != null) {
                        mcfMlStateMachine.stopAllModels();
                    }
                    Mcf.stop();
                    return;
                }
                return;
            case 12: {
                super.run(stateKey, fsmContext, o);
                Bundle bundle = fsmContext.getBundle(FsmContext.BundleType.MODE);
                // On the CLI display, with mirror support and a mirror-mode capture intent, mode
                // 47 is forced in both the bundle and the setting, unless the bundle already holds
                // 47.
                if (SettingsHelper.isCliMirrorSupported() && fsmContext.isCliDisplay() && SettingsHelper.getCaptureIntent().isMirrorMode() && bundle.getInt("MODE") != 47) {
                    bundle.putInt("MODE", 47);
                    SettingsManager.set(SettingsManager.MODE, 47);
                }
                if (SettingsHelper.isDualCaptureMode()) {
                    // On a same-facing switch, the new CAMERA_TYPE goes to the master slot when
                    // DUAL_CAPTURE_CAMERA_TYPE_IS_MASTER says so, or, without that key, when it is
                    // a back camera. A non-master goes to the rear slave slot in an RR group, else
                    // to the front slot.
                    if (CameraModeSwitch.isUseCase(fsmContext, UseCase.SAME_FACING_SWITCH)) {
                        CameraType cameraType = (CameraType) bundle.getParcelable("CAMERA_TYPE");
                        boolean isMaster = bundle.containsKey("DUAL_CAPTURE_CAMERA_TYPE_IS_MASTER") ? bundle.getBoolean("DUAL_CAPTURE_CAMERA_TYPE_IS_MASTER") : SettingsHelper.isBackCameraType(cameraType);
                        if (SettingsHelper.isDualCaptureMode()) {
                            SettingsManager.Key slaveKey = SettingsManager.DUAL_CAPTURE_REAR_SLAVE_CAMERA_TYPE;
                            SettingsManager.Key masterKey = SettingsManager.DUAL_CAPTURE_REAR_MASTER_CAMERA_TYPE;
                            SettingsManager.Key targetKey;
                            if (!isMaster) {
                                if (SettingsManager.isDualCaptureCameraGroupRR()) {
                                    targetKey = slaveKey;
                                } else {
                                    targetKey = SettingsManager.DUAL_CAPTURE_FRONT_CAMERA_TYPE;
                                }
                            } else {
                                targetKey = masterKey;
                            }
                            CameraType masterCameraType = (CameraType) SettingsManager.get(masterKey).mValue;
                            CameraType slaveCameraType = (CameraType) SettingsManager.get(slaveKey).mValue;
                            // If the camera already sits in the other rear slot, the two rear
                            // slots swap so master and slave stay distinct. Example: master A,
                            // slave B, with B chosen as master: slave becomes A, then master
                            // becomes B.
                            if (cameraType == slaveCameraType && targetKey == masterKey) {
                                SettingsManager.get(slaveKey).setValue(masterCameraType);
                            } else if (cameraType == masterCameraType && targetKey == slaveKey) {
                                SettingsManager.get(masterKey).setValue(slaveCameraType);
                            }
                            SettingsManager.get(targetKey).setValue(cameraType);
                        }
                    } else if (!CameraModeSwitch.isUseCaseAny(fsmContext, UseCase.CAMERA_INIT) && !SettingsHelper.isDualCaptureMode(bundle.getInt("MODE"))) {
                        // Reached when the current mode is dual capture, the use case is not
                        // CAMERA_INIT and the target MODE is not dual capture.
                        SettingsManager.resetDualCaptureCameraType();
                    }
                    // Explicit bundle values then override the settings. A new rear master equal
                    // to the current slave first moves the old master into the slave slot.
                    if (bundle.containsKey("DUAL_CAPTURE_LAYOUT_TYPE")) {
                        SettingsManager.set(SettingsManager.DUAL_CAPTURE_LAYOUT_TYPE, Integer.valueOf(bundle.getInt("DUAL_CAPTURE_LAYOUT_TYPE")));
                    }
                    if (bundle.containsKey("DUAL_CAPTURE_CAMERA_GROUP_TYPE")) {
                        SettingsManager.set(SettingsManager.DUAL_CAPTURE_CAMERA_GROUP_TYPE, Integer.valueOf(bundle.getInt("DUAL_CAPTURE_CAMERA_GROUP_TYPE")));
                    }
                    if (bundle.containsKey("DUAL_CAPTURE_CAMERA_TYPE_MASTER")) {
                        CameraType masterCameraType = (CameraType) bundle.getSerializable("DUAL_CAPTURE_CAMERA_TYPE_MASTER");
                        CameraType dualCaptureRearMasterCameraType = SettingsManager.getDualCaptureRearMasterCameraType();
                        if (Objects.equals(masterCameraType, SettingsManager.getDualCaptureRearSlaveCameraType())) {
                            SettingsManager.set(SettingsManager.DUAL_CAPTURE_REAR_SLAVE_CAMERA_TYPE, dualCaptureRearMasterCameraType);
                        }
                        SettingsManager.set(SettingsManager.DUAL_CAPTURE_REAR_MASTER_CAMERA_TYPE, masterCameraType);
                    }
                    if (bundle.containsKey("DUAL_CAPTURE_CAMERA_TYPE_FRONT")) {
                        SettingsManager.set(SettingsManager.DUAL_CAPTURE_FRONT_CAMERA_TYPE, (CameraType) bundle.getSerializable("DUAL_CAPTURE_CAMERA_TYPE_FRONT"));
                    }
                    if (bundle.containsKey("DUAL_CAPTURE_PREVIEW_TYPE")) {
                        SettingsManager.set(SettingsManager.DUAL_CAPTURE_PREVIEW_TYPE, Integer.valueOf(bundle.getInt("DUAL_CAPTURE_PREVIEW_TYPE")));
                    }
                }
                // Any switch queued in WAIT_MODE before this point is dropped.
                bundle.putInt("WAIT_MODE", -1);
                if (Util.KPI && CameraModeSwitch.isUseCaseAny(fsmContext, UseCase.CAMERA_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)) {
                    CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_O);
                }
                // On CAMERA_INIT both closed checks are read together under the manager's lock. If
                // any camera or session is still open, an AllCamerasClosedListener is registered
                // and AUTO_ADVANCE is not sent from here.
                CameraStateManager cameraStateManager = CameraService.getCameraStateManager();
                if (CameraModeSwitch.isUseCase(fsmContext, UseCase.CAMERA_INIT)) {
                    boolean allClosed;
                    synchronized (cameraStateManager) {
                        allClosed = cameraStateManager.allCamerasClosed() && cameraStateManager.allCameraSessionsClosed();
                    }
                    if (!allClosed) {
                        if (Util.KPI_DEBUG) {
                            Log.d("CameraModeSwitch", "Wait for all cameras and session to be closed");
                        }
                        cameraStateManager.addStateListener(new AllCamerasClosedListener(cameraStateManager, fsmContext));
                        return;
                    }
                }
                fsmContext.sendTrigger(new Trigger(Trigger.Event.AUTO_ADVANCE));
                return;
            }
            case 13: {
                super.run(stateKey, fsmContext, o);
                int mode = fsmContext.getBundle(FsmContext.BundleType.MODE).getInt("MODE", SettingsHelper.getCurrentMode());
                AbstractMode modeSetup = fsmContext.getModeSetup(mode);
                Trigger trigger;
                // The target mode's setup decides. A required permission prepares the request and
                // sends PERMISSION_REQUIRED; a null setup or no requirement stores
                // PERMISSIONS_GRANTED and sends PERMISSION_GRANTED.
                if (modeSetup != null && modeSetup.isPermissionRequired(fsmContext)) {
                    modeSetup.setupPermissionsRequest(fsmContext);
                    trigger = new Trigger(Trigger.Event.PERMISSION_REQUIRED);
                } else {
                    fsmContext.getBundle(FsmContext.BundleType.PERMISSIONS).putBoolean("PERMISSIONS_GRANTED", true);
                    trigger = new Trigger(Trigger.Event.PERMISSION_GRANTED);
                }
                fsmContext.sendTrigger(trigger);
                return;
            }
            case 14: {
                super.run(stateKey, fsmContext, o);
                int currentMode = SettingsHelper.getCurrentMode();
                Bundle bundle = fsmContext.getBundle(FsmContext.BundleType.MODE);
                UseCase useCase = (UseCase) bundle.getParcelable("USE_CASE");
                boolean isCameraInit = CameraModeSwitch.isUseCase(fsmContext, UseCase.CAMERA_INIT);
                // MODE_SWITCH, MONO_SWITCH and CAMERA_SWITCH count as a mode switch. A same-facing
                // switch and a layout change or continuous knife switch share one flag. Settings
                // are set up before the preview size, which takes the setup's stream request, and
                // surfaces are created last.
                boolean isModeSwitch = UseCase.MODE_SWITCH == useCase || UseCase.MONO_SWITCH == useCase || UseCase.CAMERA_SWITCH == useCase;
                boolean isSameFacingSwitch = UseCase.SAME_FACING_SWITCH == useCase;
                boolean isLayoutChange = SettingsManager.switchInDualCaptureModeByLayoutChange(bundle) || ZoomHelper.isContinuousKnifeSwitchState();
                boolean cliDisplay = fsmContext.isCliDisplay();
                AbstractMode modeSetup = fsmContext.getModeSetup(currentMode);
                SettingsManager.setupForMode(currentMode, isModeSwitch, isSameFacingSwitch || isLayoutChange, isCameraInit, cliDisplay);
                SettingsManager.setupPreviewSize(modeSetup.getSessionStreamRequest(), cliDisplay);
                modeSetup.onCreateSessionSurfaces(fsmContext);
                return;
            }
            case 15:
                super.run(stateKey, fsmContext, o);
                // The current mode's setup runs before AUTO_ADVANCE is sent.
                fsmContext.getModeSetup(SettingsHelper.getCurrentMode()).onSetup(fsmContext);
                fsmContext.sendTrigger(new Trigger(Trigger.Event.AUTO_ADVANCE));
                return;
            case 16: {
                super.run(stateKey, fsmContext, o);
                CameraApp cameraApp = CameraApp.sInstance;
                // Outside a secure capture intent, a not-yet-resumed activity gets an
                // FsmContextTask with argument 1 posted after 1000 ms. A resumed activity opens
                // the camera at once; otherwise the START_WAIT_FOR_RESUME_ACTIVITY record starts,
                // and case 6 ends it.
                if (!SettingsHelper.getCaptureIntent().mSecure && !cameraApp.mIsActivityOnResume) {
                    fsmContext.mHandler.postDelayed(new FsmContextTask(fsmContext, 1), 1000L);
                }
                if (cameraApp.mIsActivityOnResume) {
                    fsmContext.sendTrigger(new Trigger(Trigger.Event.OPEN_CAMERA));
                    return;
                } else {
                    if (Util.KPI) {
                        cameraApp.getCameraKpi().startKpiRecord(CameraKpi.KPI.START_WAIT_FOR_RESUME_ACTIVITY);
                        return;
                    }
                    return;
                }
            }
            case 17: {
                super.run(stateKey, fsmContext, o);
                CameraApp cameraApp = CameraApp.sInstance;
                // OPEN_CAMERA_TOP is sent only when the activity is both resumed and on top;
                // otherwise nothing is sent.
                if (cameraApp.mIsActivityOnResume && cameraApp.mIsActivityOnTop) {
                    fsmContext.sendTrigger(new Trigger(Trigger.Event.OPEN_CAMERA_TOP));
                    return;
                }
                return;
            }
            case 18: {
                super.run(stateKey, fsmContext, o);
                // Bundle.getInt returns 0 for a missing key, so without NEW_INTENT_REQUEST_MODE
                // the request is for mode 0. A request that differs from the bundle MODE rewrites
                // both the setting and the bundle, and OPEN_CAMERA is sent either way.
                int requestMode = fsmContext.getBundle(FsmContext.BundleType.MODE).getInt("NEW_INTENT_REQUEST_MODE");
                fsmContext.getBundle(FsmContext.BundleType.MODE).getInt("NEW_INTENT_REQUEST_FACING");
                int mode = fsmContext.getBundle(FsmContext.BundleType.MODE).getInt("MODE");
                SettingsHelper.getCameraFacing();
                if (requestMode != mode) {
                    SettingsManager.set(SettingsManager.MODE, Integer.valueOf(requestMode));
                    fsmContext.getBundle(FsmContext.BundleType.MODE).putInt("MODE", requestMode);
                }
                fsmContext.sendTrigger(new Trigger(Trigger.Event.OPEN_CAMERA));
                return;
            }
            case 19: {
                super.run(stateKey, fsmContext, o);
                // Works on the trigger's own data bundle; without a bundle or a KEY_EVENT it only
                // logs a warning. Otherwise it fills the bundle as a normal right-direction switch
                // that turns mode 0 into 1 and any other mode into 0, and stores the key's down
                // time in KeyGuardRunnable.
                Bundle bundle = (Bundle) o;
                KeyEvent keyEvent = bundle != null ? (KeyEvent) bundle.getParcelable("KEY_EVENT") : null;
                if (keyEvent == null) {
                    Log.w("CameraModeSwitch", "KeyEvent is missing from an Event.KEY Trigger with data=" + o);
                    return;
                }
                bundle.putInt("SRC_MODE", SettingsHelper.getCurrentMode());
                bundle.putSerializable("SWITCH_CASE", SwitchCase.NORMAL_CASE);
                bundle.putParcelable("ORIGIN_CAMERA_TYPE", SettingsManager.getCurrentCameraType());
                bundle.putInt("MODE", SettingsHelper.getCurrentMode() == 0 ? 1 : 0);
                bundle.putSerializable("MODE_DIRECTION", Trigger.DragDirection.RIGHT);
                KeyGuardRunnable.mIgnoreDownTime = keyEvent.getDownTime();
                return;
            }
            case 20: {
                super.run(stateKey, fsmContext, o);
                // BACK_TYPE becomes ZOOM_BLENDING when supported, else BACK_MAIN; the exception is
                // mode 2 with a back wide camera, which leaves BACK_TYPE unchanged.
                if (CameraModeSwitch.isUseCaseAny(fsmContext, UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CAMERA_SWITCH)) {
                    int mode = fsmContext.getBundle(FsmContext.BundleType.MODE).getInt("MODE");
                    if (SettingsHelper.isZoomBlendingSupported()) {
                        SettingsManager.set(SettingsManager.BACK_TYPE, CameraType.ZOOM_BLENDING);
                    } else if (mode != 2 || !SettingsManager.hasBackWideCamera()) {
                        SettingsManager.set(SettingsManager.BACK_TYPE, CameraType.BACK_MAIN);
                    }
                    // A SKIP flag ends the case here. For a mode or mono switch to a new mode,
                    // BACK_PHYSICAL_TYPE becomes BACK_WIDE only with SUPER_NIGHT_UW, TYPE 8 and
                    // either an already wide physical type or zoom above 1.0; otherwise it becomes
                    // BACK_MAIN.
                    if (!fsmContext.getBundle(FsmContext.BundleType.MODE).getBoolean("SKIP")) {
                        if (CameraModeSwitch.isUseCaseAny(fsmContext, UseCase.MODE_SWITCH, UseCase.MONO_SWITCH) && SettingsHelper.getCurrentMode() != mode) {
                            boolean useBackWide = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SUPER_NIGHT_UW) && 8 == fsmContext.getBundle(FsmContext.BundleType.MODE).getInt("TYPE") && (SettingsManager.get(SettingsManager.BACK_PHYSICAL_TYPE).mValue == CameraType.BACK_WIDE || ((Float) SettingsManager.get(SettingsManager.ZOOM).mValue).floatValue() > 1.0f);
                            SettingsManager.set(SettingsManager.BACK_PHYSICAL_TYPE, useBackWide ? CameraType.BACK_WIDE : CameraType.BACK_MAIN);
                        }
                        // && binds tighter than ||: FRONT_PHYSICAL_TYPE resets to FRONT_MAIN when
                        // a front wide camera exists, or on the CLI display when a CLI wide camera
                        // exists.
                        if (SettingsManager.hasFrontUwCamera() || fsmContext.isCliDisplay() && SettingsManager.hasCliUwCamera()) {
                            SettingsManager.set(SettingsManager.FRONT_PHYSICAL_TYPE, CameraType.FRONT_MAIN);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 21: {
                super.run(stateKey, fsmContext, o);
                // The capture intent is changed in place: it is tagged as having triggered its
                // launch action, and its action is cleared. ON_LAUNCH_ACTION goes back to NONE
                // unless it is OPEN_LOCATION_SETTINGS, which is kept.
                Intent intent = SettingsHelper.getCaptureIntent().mIntent;
                intent.putExtra("motorola.camera.intent.extra.TRIGGERED_LAUNCH_ACTION", true);
                intent.setAction(null);
                if (!OnLaunchAction.OPEN_LOCATION_SETTINGS.equals(SettingsManager.get(SettingsManager.ON_LAUNCH_ACTION).mValue)) {
                    SettingsManager.set(SettingsManager.ON_LAUNCH_ACTION, OnLaunchAction.NONE);
                    return;
                }
                return;
            }
            case 22: {
                super.run(stateKey, fsmContext, o);
                Bundle bundle = this.mFsmContext.getBundle(FsmContext.BundleType.MODE);
                // A bundle MODE is copied into the setting and removed from the bundle.
                // DUAL_CAMERA_MODE is then derived from the current mode whether or not MODE was
                // present.
                if (bundle.containsKey("MODE")) {
                    SettingsManager.set(SettingsManager.MODE, Integer.valueOf(bundle.getInt("MODE", ((Integer) SettingsManager.get(SettingsManager.MODE).mValue).intValue())));
                    bundle.remove("MODE");
                }
                SettingsManager.set(SettingsManager.DUAL_CAMERA_MODE, Integer.valueOf(SettingsHelper.getDualCameraModeByMode(SettingsHelper.getCurrentMode())));
                return;
            }
            case 23: {
                super.run(stateKey, fsmContext, o);
                Bundle bundle = fsmContext.getBundle(FsmContext.BundleType.ACTIVITY);
                // Wall-clock milliseconds are stored, and only in photo mode with an ACTIVITY
                // bundle present.
                if (bundle != null && SettingsHelper.isPhotoMode()) {
                    bundle.putLong("ENTER_PHOTO_MODE_TIME", System.currentTimeMillis());
                    return;
                }
                return;
            }
            case 24:
                runStoreSliderTag(stateKey, fsmContext, o);
                return;
            case 25:
                runStoreSwitchMode(stateKey, fsmContext, o);
                return;
            case 26:
                super.run(stateKey, fsmContext, o);
                // The single-shot timer comes from the capture intent's voice-assistant timer.
                fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).putInt("TIMER", SettingsHelper.getCaptureIntent().getTimerVoiceAssistant());
                return;
            case 27:
                runSwitchMode(fsmContext);
                return;
            case 28:
                runUpdateCliCamera(fsmContext);
                return;
            default:
                VideoHelper.updateExternalDisplayLimitVideoSize();
                return;
        }
    }

    /**
     * Any int is accepted; a value without its own case reaches default.
     */
    public SendInitTrigger(int classId) {
        this.$r8$classId = classId;
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA0 ia) {
        this(23);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA10 ia) {
        this(14);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA11 ia) {
        this(15);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA13 ia) {
        this(9);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA14 ia) {
        this(10);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA15 ia) {
        this(26);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA16 ia) {
        this(3);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA17 ia) {
        this(11);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA18 ia) {
        this(12);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA19 ia) {
        this(24);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA1 ia) {
        this(27);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA2 ia) {
        this(28);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA3 ia) {
        this(20);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA4 ia) {
        this(22);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA5 ia) {
        this(7);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA6 ia) {
        this(19);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA7 ia) {
        this(5);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA8 ia) {
        this(4);
    }

    public SendInitTrigger(CameraInit$SendInitTrigger$$ExternalSynthetic$IA9 ia) {
        this(8);
    }

    /**
     * The argument is ignored and always gives case 2. Callers cast null to Object because a bare
     * null would be ambiguous among the many constructors that take one reference parameter.
     */
    public SendInitTrigger(Object o) {
        this(2);
    }

    /**
     * Returns true as soon as one camera type reports real-time bokeh modes. It returns false when
     * MCF is not initialised or no type reports them, including when there are no camera types.
     */
    private boolean hasBokehProc(boolean cliDisplay) {
        if (!Mcf.isInitialized()) {
            return false;
        }
        Iterator iterator = SettingsManager.getCameraTypes().iterator();
        while (true) {
            if (iterator.hasNext()) {
                if (Mcf.getCapabilities(SettingsManager.getMcfSensorName((CameraType) iterator.next(), cliDisplay), Mcf.AVAILABLE_REALTIME_BOKEH_MODES) != null) {
                    return true;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Copies the slider tag, cell position, point and click from the trigger data into the MODE
     * bundle; null data stores nothing. Missing keys are written as 0, 0.0 or null, the Bundle
     * getters' defaults.
     */
    private void runStoreSliderTag(StateKey stateKey, FsmContext fsmContext, Object data) {
        super.run(stateKey, fsmContext, data);
        if (data == null) {
            return;
        }
        Bundle bundle = (Bundle) data;
        Bundle modeBundle = this.mFsmContext.getBundle(FsmContext.BundleType.MODE);
        modeBundle.putInt("SLIDER_TAG", bundle.getInt("SLIDER_TAG"));
        modeBundle.putFloat("SLIDER_CELL_POS", bundle.getFloat("SLIDER_CELL_POS"));
        modeBundle.putParcelable("SLIDER_POINT", bundle.getParcelable("SLIDER_POINT"));
        modeBundle.putParcelable("SLIDER_CLICK", bundle.getParcelable("SLIDER_CLICK"));
    }

    /**
     * Queues a switch for case 9 or case 27: the requested MODE goes to WAIT_MODE and
     * MODE_DIRECTION goes to WAIT_DIRECTION. A bundle without MODE queues mode 0, which still
     * counts as pending, since only -1 means none.
     */
    private void runStoreSwitchMode(StateKey stateKey, FsmContext fsmContext, Object data) {
        super.run(stateKey, fsmContext, data);
        Bundle bundle = (Bundle) data;
        if (bundle == null) {
            return;
        }
        Bundle modeBundle = fsmContext.getBundle(FsmContext.BundleType.MODE);
        modeBundle.putInt("WAIT_MODE", bundle.getInt("MODE"));
        modeBundle.putSerializable("WAIT_DIRECTION", bundle.getSerializable("MODE_DIRECTION"));
    }

    /**
     * Turns the queued switch into the current request: WAIT_MODE becomes MODE (-1 when nothing is
     * queued), WAIT_DIRECTION becomes MODE_DIRECTION, and SWITCH_CASE becomes NORMAL_CASE.
     * WAIT_MODE itself is not cleared here; cases 9 and 12 reset it.
     */
    private static void runSwitchMode(FsmContext fsmContext) {
        int waitMode = fsmContext.getBundle(FsmContext.BundleType.MODE).getInt("WAIT_MODE", -1);
        Bundle bundle = fsmContext.getBundle(FsmContext.BundleType.MODE);
        bundle.putInt("MODE", waitMode);
        bundle.putSerializable("MODE_DIRECTION", fsmContext.getBundle(FsmContext.BundleType.MODE).getSerializable("WAIT_DIRECTION"));
        bundle.putSerializable("SWITCH_CASE", SwitchCase.NORMAL_CASE);
        float previousZoom = fsmContext.getBundle(FsmContext.BundleType.MODE).getFloat("PREVIOUS_ZOOM", 0.0f);
        if (previousZoom > 0.0f) {
            bundle.putFloat("PREVIOUS_ZOOM", previousZoom);
        }
    }

    /**
     * Toggles between the CLI cameras. From CLI_MAIN it targets CLI_WIDE; from any other type,
     * non-CLI ones included, it targets CLI_MAIN and records CLI_WIDE as the origin. The request
     * goes out as a SAME_FACING_SWITCH trigger marked as a manual jump.
     */
    private static void runUpdateCliCamera(FsmContext fsmContext) {
        CameraType currentCameraType = SettingsManager.getCurrentCameraType();
        CameraType cameraType;
        CameraType originCameraType;
        if (currentCameraType == CameraType.CLI_MAIN) {
            cameraType = CameraType.CLI_WIDE;
            originCameraType = CameraType.CLI_MAIN;
        } else {
            cameraType = CameraType.CLI_MAIN;
            originCameraType = CameraType.CLI_WIDE;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("CAMERA_TYPE", cameraType);
        bundle.putParcelable("ORIGIN_CAMERA_TYPE", originCameraType);
        bundle.putBoolean("IS_MANUAL_JUMP", true);
        fsmContext.sendTrigger(new Trigger(Trigger.Event.SAME_FACING_SWITCH, bundle, false));
    }
}
}
