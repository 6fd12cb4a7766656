/*
 * Defines a gallery parent state and an open child state, plus the OPEN_PHOTO transition that
 * leads into the child. getEntryTransition saves the string form of the state to return to, in the
 * HISTORY or GALLERY bundle, and stores focus data in the GALLERY bundle. The parent clears the
 * GALLERY bundle on exit and carries the error and close-app transitions. In the child, BACK_KEY
 * and three of the four GALLERY_CLOSED transitions set OPEN_GALLERY_CANCEL to true in the GALLERY
 * bundle after firing; the fourth closes the app when the activity bundle asks for it.
 */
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
     * With autoRestore false the previous key goes to the HISTORY bundle, which HistoryState
     * clears on exit; with true it goes to the GALLERY bundle instead. A null previous key is
     * passed on as a null string.
     */
    public static CameraTransition getEntryTransition(StateKey previous, boolean autoRestore) {
        FsmContext.BundleType restore = FsmContext.BundleType.HISTORY;
        if(autoRestore) {
            restore = FsmContext.BundleType.GALLERY;
        }
        CameraTransitionBuilder transition = new CameraTransitionBuilder();
        transition.mEvent = Trigger.Event.OPEN_PHOTO;
        transition.mEndState = GALLERY_OPEN_KEY;
        CameraListRunnableBuilder code = new CameraListRunnableBuilder();
        code.add(new StoreNotNullStringRunnable(restore, previous == null ? null : previous.toString()));
        // The focus data always goes to the GALLERY bundle, whichever bundle holds the previous
        // key.
        code.add(new StoreFocusRunnable(FsmContext.BundleType.GALLERY, 2));
        transition.mDoBefore = code.build();
        return new CameraTransition(transition);
    }

    @Override
    public void configure(ChangeEvent event) {

        CameraStateBuilder galleryBuilder = new CameraStateBuilder();
        galleryBuilder.mStateKey = GALLERY_KEY;
        // Runs when the gallery parent is left, dropping whatever the entry transition and the
        // open state wrote to the GALLERY bundle.
        galleryBuilder.mExitCode = new ClearBundleRunnable(FsmContext.BundleType.GALLERY);
        CameraTransitionBuilder errorTransition = new CameraTransitionBuilder();
        errorTransition.mEvent = Trigger.Event.ERROR;
        errorTransition.mEndState = ErrorState.ERROR_KEY;
        errorTransition.mDoBefore = new SceneLockRunnable(20);
        Set galleryTransitions = galleryBuilder.mTransitions;
        galleryTransitions.add(new CameraTransition(errorTransition));
        galleryTransitions.addAll(StateHelper.getCloseAppTransitions());
        CameraState gallery = galleryBuilder.build();

        event.addState(gallery);

        CameraStateBuilder openBuilder = new CameraStateBuilder();
        openBuilder.mStateKey = GALLERY_OPEN_KEY;
        openBuilder.mParent = gallery;
        // Runs the same cleanup runnable that FirstUseStates runs before a camera switch, here
        // each time the open state is entered.
        openBuilder.mEntryCode = new Main.CleanBuilderRunnable();
        Set openTransitions = openBuilder.mTransitions;

        CameraTransitionBuilder backTransition = new CameraTransitionBuilder();
        backTransition.mEvent = Trigger.Event.BACK_KEY;
        backTransition.mEndState = HistoryState.HISTORY_KEY;
        backTransition.mDoAfter = new StoreBooleanBundleRunnable(FsmContext.BundleType.GALLERY, "OPEN_GALLERY_CANCEL", true);
        openTransitions.add(new CameraTransition(backTransition));

        // Close the app when the activity bundle asks to finish
        CameraTransitionBuilder finishTransition = new CameraTransitionBuilder();
        finishTransition.mEvent = Trigger.Event.GALLERY_CLOSED;
        finishTransition.mEndState = Main.CLOSE_KEY;
        // Only this GALLERY_CLOSED transition skips the OPEN_GALLERY_CANCEL flag; it stores focus
        // data in the ACTIVITY bundle before leaving for the close state.
        finishTransition.mGuard = new BooleanBundleGuardRunnable(FsmContext.BundleType.ACTIVITY, "FINISH_APP", true, false);
        finishTransition.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2);
        openTransitions.add(new CameraTransition(finishTransition));

        CameraTransitionBuilder processedTransition = new CameraTransitionBuilder();
        // The three checks are wrapped into one guard by GuardedTransitionListRunnable and lead
        // back to the history state.
        List guards = new ArrayList<>();
        guards.add(new IsTouchExpComUp());
        guards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION, "MCF_PROCESSING", false, true));
        guards.add(new SingleShotStates.ProcessingCompleteGuardRunnable(true));
        processedTransition.mGuard = new GuardedTransitionListRunnable(guards);
        processedTransition.mEvent = Trigger.Event.GALLERY_CLOSED;
        processedTransition.mEndState = HistoryState.HISTORY_KEY;
        processedTransition.mDoAfter = new StoreBooleanBundleRunnable(FsmContext.BundleType.GALLERY, "OPEN_GALLERY_CANCEL", true);
        openTransitions.add(new CameraTransition(processedTransition));

        CameraTransitionBuilder waitForProcessTransition = new CameraTransitionBuilder();
        // Uses the same no-argument IsTouchExpComUp guard as the first entry of the guard list
        // above, but without the bundle and processing checks, and leads to the single-shot wait
        // state.
        waitForProcessTransition.mGuard = new IsTouchExpComUp();
        waitForProcessTransition.mEvent = Trigger.Event.GALLERY_CLOSED;
        waitForProcessTransition.mEndState = SingleShotStates.SS_WAIT_FOR_MCF_PROCESS_KEY;
        waitForProcessTransition.mDoAfter = new StoreBooleanBundleRunnable(FsmContext.BundleType.GALLERY, "OPEN_GALLERY_CANCEL", true);
        openTransitions.add(new CameraTransition(waitForProcessTransition));

        // Fallback when none of the guarded transitions above apply
        CameraTransitionBuilder historyTransition = new CameraTransitionBuilder();
        historyTransition.mEvent = Trigger.Event.GALLERY_CLOSED;
        historyTransition.mEndState = HistoryState.HISTORY_KEY;
        historyTransition.mDoAfter = new StoreBooleanBundleRunnable(FsmContext.BundleType.GALLERY, "OPEN_GALLERY_CANCEL", true);
        openTransitions.add(new CameraTransition(historyTransition));

        event.addState(openBuilder.build());
    }

    @Override
    public StateKey.Key getDelayKey() {
        return StateKey.Key.GALLERY;
    }
}
