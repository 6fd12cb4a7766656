package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreNotNullStringRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.BooleanBundleGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.GuardedTransitionListRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import com.motorola.camera.fsm.camera.CameraStateBuilder;

public final class GalleryStates implements iCameraState {

    public static final StateKey GALLERY_KEY = new StateKey(StateKey.Key.GALLERY);
    public static final StateKey GALLERY_OPEN_KEY = new StateKey(StateKey.Key.GALLERY, StateKey.Key.OPEN);

    /**
     * Builds the OPEN_PHOTO transition into the open gallery. The previous state name goes to the
     * GALLERY bundle when autoRestore is true, otherwise to HISTORY.
     */
    public static CameraTransition getEntryTransition(StateKey previous, boolean autoRestore) {
        FsmContext.BundleType restore = FsmContext.BundleType.HISTORY;
        if(autoRestore) {
            restore = FsmContext.BundleType.GALLERY;
        }
        // zab: trigger, zac: target state, zad: code run on the transition
        CameraTransitionBuilder transition = new CameraTransitionBuilder();
        transition.zab = Trigger.Event.OPEN_PHOTO;
        transition.zac = GALLERY_OPEN_KEY;
        CameraListRunnableBuilder code = new CameraListRunnableBuilder();
        // A null previous key passes null through instead of calling toString, which would throw.
        code.add(new StoreNotNullStringRunnable(restore, previous == null ? null : previous.toString()));
        code.add(new StoreFocusRunnable(FsmContext.BundleType.GALLERY, 2));
        transition.zad = code.build();
        return new CameraTransition(transition);
    }

    @Override
    public void configure(ChangeEvent event) {

        CameraStateBuilder galleryBuilder = new CameraStateBuilder();
        galleryBuilder.mStateKey = GALLERY_KEY;
        // Leaving the gallery parent clears the GALLERY bundle, so the restore data stored on
        // entry does not outlive the gallery.
        galleryBuilder.mExitCode = new ClearBundleRunnable(FsmContext.BundleType.GALLERY);
        CameraTransitionBuilder errorTransition = new CameraTransitionBuilder();
        errorTransition.zab = Trigger.Event.ERROR;
        errorTransition.zac = ErrorState.ERROR_KEY;
        errorTransition.zad = new SceneLockRunnable(20);
        Set galleryTransitions = galleryBuilder.mTransitions;
        galleryTransitions.add(new CameraTransition(errorTransition));
        galleryTransitions.addAll(StateHelper.getCloseAppTransitions());
        CameraState gallery = galleryBuilder.build();

        event.addState(gallery);

        CameraStateBuilder openBuilder = new CameraStateBuilder();
        openBuilder.mStateKey = GALLERY_OPEN_KEY;
        openBuilder.mParent = gallery;
        // The builder is cleaned each time the open gallery is entered.
        openBuilder.mEntryCode = new Main.CleanBuilderRunnable();
        Set openTransitions = openBuilder.mTransitions;

        // zaa: guard, zae: code stored alongside the transition
        CameraTransitionBuilder backTransition = new CameraTransitionBuilder();
        backTransition.zab = Trigger.Event.BACK_KEY;
        backTransition.zac = HistoryState.HISTORY_KEY;
        // Every return path to history sets OPEN_GALLERY_CANCEL, so later code can tell the camera
        // came back from the gallery.
        backTransition.zae = new StoreBooleanBundleRunnable(FsmContext.BundleType.GALLERY, "OPEN_GALLERY_CANCEL", true);
        openTransitions.add(new CameraTransition(backTransition));

        // Close the app when the activity bundle asks to finish
        CameraTransitionBuilder finishTransition = new CameraTransitionBuilder();
        finishTransition.zab = Trigger.Event.GALLERY_CLOSED;
        finishTransition.zac = Main.CLOSE_KEY;
        // This must stay before the other GALLERY_CLOSED transitions: when the activity asks to
        // finish, the app closes instead of returning.
        finishTransition.zaa = new BooleanBundleGuardRunnable(FsmContext.BundleType.ACTIVITY, "FINISH_APP", true, false);
        finishTransition.zad = new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2);
        openTransitions.add(new CameraTransition(finishTransition));

        CameraTransitionBuilder processedTransition = new CameraTransitionBuilder();
        List guards = new ArrayList<>();
        // All three guards must pass before the gallery returns straight to history once
        // processing is done.
        guards.add(new IsTouchExpComUp());
        guards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION, "MCF_PROCESSING", false, true));
        guards.add(new SingleShotStates.ProcessingCompleteGuardRunnable(true));
        processedTransition.zaa = new GuardedTransitionListRunnable(guards);
        processedTransition.zab = Trigger.Event.GALLERY_CLOSED;
        processedTransition.zac = HistoryState.HISTORY_KEY;
        processedTransition.zae = new StoreBooleanBundleRunnable(FsmContext.BundleType.GALLERY, "OPEN_GALLERY_CANCEL", true);
        openTransitions.add(new CameraTransition(processedTransition));

        CameraTransitionBuilder waitForProcessTransition = new CameraTransitionBuilder();
        waitForProcessTransition.zaa = new IsTouchExpComUp();
        waitForProcessTransition.zab = Trigger.Event.GALLERY_CLOSED;
        // When the touch guard passes but processing is not finished, the state machine waits for
        // MCF processing instead of going back.
        waitForProcessTransition.zac = SingleShotStates.SS_WAIT_FOR_MCF_PROCESS_KEY;
        waitForProcessTransition.zae = new StoreBooleanBundleRunnable(FsmContext.BundleType.GALLERY, "OPEN_GALLERY_CANCEL", true);
        openTransitions.add(new CameraTransition(waitForProcessTransition));

        // Fallback when none of the guarded transitions above apply
        CameraTransitionBuilder historyTransition = new CameraTransitionBuilder();
        // This has no guard, so a GALLERY_CLOSED event always has a target.
        historyTransition.zab = Trigger.Event.GALLERY_CLOSED;
        historyTransition.zac = HistoryState.HISTORY_KEY;
        historyTransition.zae = new StoreBooleanBundleRunnable(FsmContext.BundleType.GALLERY, "OPEN_GALLERY_CANCEL", true);
        openTransitions.add(new CameraTransition(historyTransition));

        event.addState(openBuilder.build());
    }

    @Override
    public StateKey.Key getDelayKey() {
        return StateKey.Key.GALLERY;
    }
}
