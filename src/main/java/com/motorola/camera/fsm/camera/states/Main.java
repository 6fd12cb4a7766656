package com.motorola.camera.fsm.camera.states;

import androidx.fragment.app.FragmentController;

import com.google.android.gms.common.api.internal.zabu;
import com.google.gson.FieldAttributes;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState$1;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.StateKey$Key;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.modes.PhotoMode$$ExternalSyntheticOutline0;
import com.motorola.camera.fsm.camera.states.runnables.AddOrRemoveAvailabilityCallbackRunnable;
import com.motorola.camera.fsm.camera.states.runnables.CloseAppRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ModeTeardownRunnable;
import com.motorola.camera.fsm.camera.states.runnables.RetryCheckRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.BooleanBundleGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.GuardedTransitionListRunnable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class Main implements iCameraState {
    public static final StateKey RESET_KEY = new StateKey(StateKey$Key.RESET);
    public static final StateKey CLOSE_KEY = new StateKey(StateKey$Key.CLOSE_APP);
    public static final StateKey CLOSE_WAIT_KEY = new StateKey(StateKey$Key.CLOSE_WAIT);
    public static final StateKey EXIT_KEY = new StateKey(StateKey$Key.EXIT);
    public static final StateKey INACTIVITY_KEY = new StateKey(StateKey$Key.INACTIVITY);

    @Override
    public final void configure(ChangeEvent changeEvent) {
        CameraState$1 resetState = new CameraState$1();
        resetState.mStateKey = RESET_KEY;
        // The same runnable type is used on entry with false and on exit with true. Swapping the
        // flags changes which side of the reset state it runs on.
        resetState.mEntryCode = new Main$SingleInstanceRunnable(false);
        // This runs on every visit to the reset state, in addition to the entry code.
        resetState.mAlwaysRunCode = new Main$DestroyContextRunnable();
        resetState.mExitCode = new Main$SingleInstanceRunnable(true);
        // Permission flow
        zabu permissionsBuilder = new zabu();
        permissionsBuilder.zab = Trigger$Event.INIT;
        permissionsBuilder.zac = CameraInit.INIT_PERMISSIONS_KEY;
        // Permission guards are built with a type and the value 1. The REQUIRED variant leads to
        // the permission state and the GRANTED variant below leads to the characteristics state,
        // both on INIT.
        permissionsBuilder.zaa = new RoiStates$Lib3AGuardRunnable(Main$PermissionType.REQUIRED, 1);
        permissionsBuilder.zad =
                new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA3) null);
        CameraTransition permissionsTransition = new CameraTransition(permissionsBuilder);
        LinkedHashSet resetTransitions = resetState.mTransitions;
        zabu permissionsOptBuilder =
                PhotoMode$$ExternalSyntheticOutline0.m(resetTransitions, permissionsTransition);
        permissionsOptBuilder.zab = Trigger$Event.INIT;
        permissionsOptBuilder.zac = CameraInit.INIT_PERMISSIONS_OPT_KEY;
        List permissionChecks = new ArrayList<>();
        permissionChecks.add(
                new Main$CtaPermissionCheckRunnable(
                        (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA1) null));
        permissionChecks.add(
                new Main$CtaPermissionCheckRunnable(
                        (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA15) null));
        // Both CTA checks are evaluated as one guard list for the optional-permission transition.
        permissionsOptBuilder.zaa = new GuardedTransitionListRunnable(permissionChecks);
        permissionsOptBuilder.zad =
                new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA11) null);
        // First frame drawn
        zabu firstDrawBuilder =
                PhotoMode$$ExternalSyntheticOutline0.m(permissionsOptBuilder, resetTransitions);
        firstDrawBuilder.zab = Trigger$Event.UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE;
        // Transitions built with this flag false set no target key in the code shown. They only
        // run their post action, such as storing a bundle flag.
        firstDrawBuilder.zaf = false;
        firstDrawBuilder.zad =
                new StoreBooleanBundleRunnable(
                        FsmContext$BundleType.ACTIVITY, "LOADING_FIRST_FRAME_COMPLETE", true);
        zabu characteristicsBuilder =
                PhotoMode$$ExternalSyntheticOutline0.m(firstDrawBuilder, resetTransitions);
        characteristicsBuilder.zab = Trigger$Event.INIT;
        characteristicsBuilder.zac = CameraInit.INIT_GET_CHARACTERISTICS_KEY;
        characteristicsBuilder.zaa =
                new RoiStates$Lib3AGuardRunnable(Main$PermissionType.GRANTED, 1);
        characteristicsBuilder.zad =
                new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA12) null);
        // Retry and restart handling
        zabu retryBuilder =
                PhotoMode$$ExternalSyntheticOutline0.m(characteristicsBuilder, resetTransitions);
        retryBuilder.zab = Trigger$Event.ERROR_RETRY;
        retryBuilder.zaf = false;
        retryBuilder.zad =
                new RetryCheckRunnable(
                        () -> {
                            FragmentController activeInstance =
                                    Main$SingleInstanceRunnable.sActiveInstance;
                            // Synchronizing on the static active instance throws
                            // NullPointerException if it is null when a retry fires. The host is
                            // read under the instance's own lock.
                            synchronized (activeInstance) {
                                return activeInstance.mHost;
                            }
                        });
        zabu closeCompleteBuilder =
                PhotoMode$$ExternalSyntheticOutline0.m(retryBuilder, resetTransitions);
        closeCompleteBuilder.zab = Trigger$Event.CLOSE_CAMERA_COMPLETE;
        closeCompleteBuilder.zaf = false;
        // Closing the camera tears down the context first and then restarts the camera, in that
        // order.
        closeCompleteBuilder.zad = new Main$DestroyContextRunnable();
        closeCompleteBuilder.zae = new Main$RestartCameraRunnable();
        zabu destroyBuilder =
                PhotoMode$$ExternalSyntheticOutline0.m(closeCompleteBuilder, resetTransitions);
        destroyBuilder.zab = Trigger$Event.ON_DESTROY;
        destroyBuilder.zaf = false;
        // ON_DESTROY is recorded in the SESSION bundle from the reset, close and exit states
        // alike. It is stored as a flag on each of them rather than leaving the state.
        destroyBuilder.zad =
                new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION, "ON_DESTROY", true);
        destroyBuilder.zae = new Main$DestroyContextRunnable();

        // Close state; the outline adds the reset state to the event and starts the next one
        CameraState$1 closeState =
                PhotoMode$$ExternalSyntheticOutline0.m(
                        destroyBuilder, resetTransitions, resetState, changeEvent);
        closeState.mStateKey = CLOSE_KEY;
        // The entry code runs the ROI unlock first, then closes the app, then stops the foreground
        // service control, in the order these are added.
        FieldAttributes closeEntryCode = new FieldAttributes(21);
        closeEntryCode.add(new RoiStates$RoiLockUnlockRunnable(26, false));
        closeEntryCode.add(new CloseAppRunnable());
        closeEntryCode.add(new Main$FgServiceControl(false));
        closeState.mEntryCode = closeEntryCode.build();
        // The availability callback is removed each time the close state is entered.
        closeState.mAlwaysRunCode = new AddOrRemoveAvailabilityCallbackRunnable(false);
        FieldAttributes closeExitCode = new FieldAttributes(21);
        closeExitCode.add(new SceneLockRunnable(9));
        // Exit cleanup runs after the scene lock step.
        closeExitCode.add(
                new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA0) null));
        closeState.mExitCode = closeExitCode.build();
        zabu closeToResetBuilder = new zabu();
        closeToResetBuilder.zab = Trigger$Event.CLOSE_APP_COMPLETE;
        // CLOSE_APP_COMPLETE has two outgoing transitions from the close state. This one goes back
        // to reset only when the session flag OPEN_AFTER_CLOSE is false. The sibling transition
        // below re-initializes the camera instead.
        closeToResetBuilder.zac = RESET_KEY;
        closeToResetBuilder.zaa =
                new BooleanBundleGuardRunnable(
                        FsmContext$BundleType.SESSION, "OPEN_AFTER_CLOSE", false, false);
        FieldAttributes closeToResetPost = new FieldAttributes(21);
        closeToResetPost.add(new ModeTeardownRunnable(true));
        closeToResetPost.add(
                new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA20) null));
        // Mode teardown runs before the builder cleanup when returning to reset.
        closeToResetBuilder.zad = closeToResetPost.build();
        CameraTransition closeToResetTransition = new CameraTransition(closeToResetBuilder);
        LinkedHashSet closeTransitions = closeState.mTransitions;
        zabu reInitBuilder =
                PhotoMode$$ExternalSyntheticOutline0.m(closeTransitions, closeToResetTransition);
        reInitBuilder.zab = Trigger$Event.CLOSE_APP_COMPLETE;
        reInitBuilder.zac = CameraInit.INIT_GET_CHARACTERISTICS_KEY;
        // This is the second CLOSE_APP_COMPLETE transition, guarded by ReInitRunnable rather than
        // by the flag. Transitions are kept in a LinkedHashSet, so insertion order is preserved
        // and this one sits after the reset transition.
        reInitBuilder.zaa = new Main$ReInitRunnable();
        FieldAttributes reInitPost = new FieldAttributes(21);
        // This clears OPEN_AFTER_CLOSE so that the next close completes back to reset unless INIT
        // arrives again while closing.
        reInitPost.add(
                new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION, "OPEN_AFTER_CLOSE", false));
        reInitPost.add(
                new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA20) null));
        reInitBuilder.zad = reInitPost.build();
        zabu closeInitBuilder =
                PhotoMode$$ExternalSyntheticOutline0.m(reInitBuilder, closeTransitions);
        closeInitBuilder.zab = Trigger$Event.INIT;
        closeInitBuilder.zaf = false;
        // An INIT received while the app is closing is not acted on here. It only records
        // OPEN_AFTER_CLOSE = true, which steers the later CLOSE_APP_COMPLETE away from reset.
        closeInitBuilder.zad =
                new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION, "OPEN_AFTER_CLOSE", true);
        zabu closeDestroyBuilder =
                PhotoMode$$ExternalSyntheticOutline0.m(closeInitBuilder, closeTransitions);
        closeDestroyBuilder.zab = Trigger$Event.ON_DESTROY;
        closeDestroyBuilder.zaf = false;
        closeDestroyBuilder.zad =
                new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION, "ON_DESTROY", true);
        zabu closeFirstDrawBuilder =
                PhotoMode$$ExternalSyntheticOutline0.m(closeDestroyBuilder, closeTransitions);
        closeFirstDrawBuilder.zab = Trigger$Event.UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE;
        closeFirstDrawBuilder.zaf = false;
        closeFirstDrawBuilder.zad =
                new StoreBooleanBundleRunnable(
                        FsmContext$BundleType.ACTIVITY, "LOADING_FIRST_FRAME_COMPLETE", true);

        // Close wait state
        CameraState$1 closeWaitState =
                PhotoMode$$ExternalSyntheticOutline0.m(
                        closeFirstDrawBuilder, closeTransitions, closeState, changeEvent);
        closeWaitState.mStateKey = CLOSE_WAIT_KEY;
        zabu captureCompleteBuilder = new zabu();
        captureCompleteBuilder.zab = Trigger$Event.CAPTURE_COMPLETE;
        // From close-wait, capture completion moves on to the close state only when this guard
        // passes.
        captureCompleteBuilder.zac = CLOSE_KEY;
        captureCompleteBuilder.zaa = new RoiStates$IsTouchExpComUp(3, false);
        CameraTransition captureCompleteTransition = new CameraTransition(captureCompleteBuilder);
        closeWaitState.mTransitions.add(captureCompleteTransition);
        // Close-wait is added directly because no later outline call adds it.
        changeEvent.addState(closeWaitState.build());

        // Exit state
        CameraState$1 exitState = new CameraState$1();
        exitState.mStateKey = EXIT_KEY;
        // This is an auto-transition state. It advances to close without an external event, so the
        // chain inactivity → exit → close runs on its own.
        exitState.mAutoTransitionState = true;
        zabu exitAdvanceBuilder = new zabu();
        exitAdvanceBuilder.zab = Trigger$Event.AUTO_ADVANCE;
        exitAdvanceBuilder.zac = CLOSE_KEY;
        CameraTransition exitAdvanceTransition = new CameraTransition(exitAdvanceBuilder);
        LinkedHashSet exitTransitions = exitState.mTransitions;
        zabu exitDestroyBuilder =
                PhotoMode$$ExternalSyntheticOutline0.m(exitTransitions, exitAdvanceTransition);
        exitDestroyBuilder.zab = Trigger$Event.ON_DESTROY;
        exitDestroyBuilder.zaf = false;
        exitDestroyBuilder.zad =
                new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION, "ON_DESTROY", true);

        // Inactivity state
        CameraState$1 inactivityState =
                PhotoMode$$ExternalSyntheticOutline0.m(
                        exitDestroyBuilder, exitTransitions, exitState, changeEvent);
        inactivityState.mStateKey = INACTIVITY_KEY;
        inactivityState.mAutoTransitionState = true;
        zabu inactivityAdvanceBuilder = new zabu();
        inactivityAdvanceBuilder.zab = Trigger$Event.AUTO_ADVANCE;
        // Inactivity advances straight to exit, and exit then advances to close.
        inactivityAdvanceBuilder.zac = EXIT_KEY;
        CameraTransition inactivityAdvanceTransition = new CameraTransition(inactivityAdvanceBuilder);
        inactivityState.mTransitions.add(inactivityAdvanceTransition);
        // Inactivity is the last state built, so it is added here explicitly.
        changeEvent.addState(inactivityState.build());
    }

    @Override
    public final StateKey$Key getDelayKey() {
        // The delay key for this configuration is the reset state.
        return StateKey$Key.RESET;
    }
}
