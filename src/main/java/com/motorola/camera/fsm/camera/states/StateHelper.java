/*
 * Provides transition factories and state-key groupings shared by the camera's state classes. The
 * static lists gather the keys of the idle, closing, first-use and mode-switch phases, and the
 * isEntering/isExiting helpers ask a ChangeEvent about a whole group at once. getIdleTransitions
 * turns one event into a mode-guarded transition for each mode. Each guard is an
 * IsModeGuardRunnable that consults SettingsHelper when the FSM tries it. The close-app factories
 * give states a CLOSE_APP exit, with or without a wait step.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates;
import com.motorola.camera.fsm.camera.states.modes.PanoStates;
import com.motorola.camera.fsm.camera.states.modes.PhotoStates;
import com.motorola.camera.fsm.camera.states.modes.ProPhotoStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.states.modes.WideSelfieStates;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.BooleanBundleGuardRunnable;
import com.motorola.camera.settings.SettingsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class StateHelper {
    public static final List<StateKey> STATE_KEYS_APP_CLOSING;
    public static final List<StateKey> STATE_KEYS_APP_INIT;
    public static final List<StateKey> STATE_KEYS_CAMERA_OPEN;
    public static final List<StateKey> STATE_KEYS_FIRST_USE;
    public static final List<StateKey> STATE_KEYS_IDLE;
    public static final List<StateKey> STATE_KEYS_MODE_INIT;
    public static final List<StateKey> STATE_KEYS_MODE_TEARDOWN;

    static {
        StateKey stateKey = CameraModeSwitch.MODE_KEY;
        // Collections.singletonList and List.of both return fixed lists, so callers such as
        // getFirstUseKeys hand out shared lists that cannot be altered.
        STATE_KEYS_APP_INIT = (List) Collections.singletonList(stateKey);
        STATE_KEYS_CAMERA_OPEN = (List) Collections.singletonList(CameraModeSwitch.MODE_OPEN_CAMERA_KEY);
        STATE_KEYS_MODE_TEARDOWN = (List) Collections.singletonList(CameraModeSwitch.MODE_TEARDOWN_KEY);
        // MODE_KEY appears both here and in STATE_KEYS_APP_INIT. Exiting it counts as leaving app
        // init only when isExitingAppInit also finds the CAMERA_INIT use case.
        STATE_KEYS_MODE_INIT = (List) List.of(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY, stateKey);
        // Holds one entry for each idle state that getIdleTransitions can target, so
        // isEnteringIdle and isExitingIdle cover all of them.
        STATE_KEYS_IDLE = (List) List.of((Object[]) new StateKey[]{PanoStates.PANO_IDLE_KEY, WideSelfieStates.LENOVO_SELFIE_IDLE_KEY, PhotoStates.PHOTO_IDLE_KEY, ProPhotoStates.PRO_PHOTO_IDLE_KEY, VideoStates.VIDEO_IDLE_KEY, CinemagraphModeStates.CINEMAGRAPH_IDLE_KEY});
        STATE_KEYS_APP_CLOSING = (List) List.of((Object[]) new StateKey[]{ErrorState.ERROR_KEY, Main.CLOSE_KEY});
        STATE_KEYS_FIRST_USE = (List) List.of((Object[]) new StateKey[]{FirstUseStates.HELP_MODE_INFO_KEY, FirstUseStates.FIRST_USE_CLI_KEY});
    }

    /**
     * Builds a single unguarded CLOSE_APP transition to Main.CLOSE_KEY that stores focus into the
     * ACTIVITY bundle beforehand. Each call returns a new CameraTransition.
     */
    public static CameraTransition getCloseAppTransition() {
        CameraTransitionBuilder transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.CLOSE_APP;
        transitionBuilder.mEndState = Main.CLOSE_KEY;
        transitionBuilder.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2);
        return new CameraTransition(transitionBuilder);
    }

    /**
     * Returns two CLOSE_APP transitions with the guarded one first. The guarded one goes to
     * Main.CLOSE_WAIT_KEY depending on the SESSION bundle's HAL_PROCESSING boolean, while the
     * second has no guard and goes straight to Main.CLOSE_KEY. Both store focus into the ACTIVITY
     * bundle beforehand, as getCloseAppTransition does.
     */
    public static ArrayList getCloseAppTransitions() {
        ArrayList arrayList = new ArrayList();
        CameraTransitionBuilder transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mGuard = new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION, "HAL_PROCESSING", true, false);
        transitionBuilder.mEvent = Trigger.Event.CLOSE_APP;
        transitionBuilder.mEndState = Main.CLOSE_WAIT_KEY;
        transitionBuilder.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2);
        arrayList.add(new CameraTransition(transitionBuilder));
        CameraTransitionBuilder transitionBuilder2 = new CameraTransitionBuilder();
        transitionBuilder2.mEvent = Trigger.Event.CLOSE_APP;
        transitionBuilder2.mEndState = Main.CLOSE_KEY;
        transitionBuilder2.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2);
        arrayList.add(new CameraTransition(transitionBuilder2));
        return arrayList;
    }

    public static List getFirstUseKeys() {
        return STATE_KEYS_FIRST_USE;
    }

    /**
     * Produces one transition per list entry, in list order, all on the given event. Each is
     * guarded by IsModeGuardRunnable(mode, 0), so it can fire only when
     * SettingsHelper.isCurrentMode accepts that mode, and it ends at the idle state the mode maps
     * to. The same two runnables, possibly null, become doBefore and doAfter of every transition.
     * For list [0, 1] the result is two transitions, to PHOTO_IDLE_KEY and VIDEO_IDLE_KEY. An
     * empty list gives an empty result, and a null list throws at list.size().
     */
    public static ArrayList getIdleTransitions(Trigger.Event event, List<Integer> list, RoiLockUnlockRunnable roiLockUnlockRunnable, StoreStringBundleRunnable storeStringBundleRunnable) {
        ArrayList arrayList = new ArrayList(list.size());
        for (Integer num : list) {
            int mode = num.intValue();
            CameraTransitionBuilder transitionBuilder = new CameraTransitionBuilder();
            transitionBuilder.mEvent = event;
            transitionBuilder.mGuard = new IsModeGuardRunnable(mode, 0);
            // Several modes share an end state: for example, 0, 6 and 12 all lead to
            // PHOTO_IDLE_KEY, and 1, 3 and 13 lead to VIDEO_IDLE_KEY.
            if (mode == 0) {
                transitionBuilder.mEndState = PhotoStates.PHOTO_IDLE_KEY;
            } else if (mode == 1) {
                transitionBuilder.mEndState = VideoStates.VIDEO_IDLE_KEY;
            } else if (mode == 2) {
                transitionBuilder.mEndState = PanoStates.PANO_IDLE_KEY;
            } else if (mode == 3) {
                transitionBuilder.mEndState = VideoStates.VIDEO_IDLE_KEY;
            } else if (mode == 4) {
                transitionBuilder.mEndState = ProPhotoStates.PRO_PHOTO_IDLE_KEY;
            } else if (mode == 6) {
                transitionBuilder.mEndState = PhotoStates.PHOTO_IDLE_KEY;
            } else if (mode == 9) {
                transitionBuilder.mEndState = WideSelfieStates.LENOVO_SELFIE_IDLE_KEY;
            } else if (mode == 12) {
                transitionBuilder.mEndState = PhotoStates.PHOTO_IDLE_KEY;
            } else if (mode == 13) {
                transitionBuilder.mEndState = VideoStates.VIDEO_IDLE_KEY;
            } else if (mode == 16) {
                transitionBuilder.mEndState = PhotoStates.PHOTO_IDLE_KEY;
            } else if (mode == 18) {
                transitionBuilder.mEndState = PhotoStates.PHOTO_IDLE_KEY;
            } else if (mode == 19) {
                transitionBuilder.mEndState = CinemagraphModeStates.CINEMAGRAPH_IDLE_KEY;
            } else {
                switch (mode) {
                    case 24:
                    case 29:
                    case 31:
                    case 35:
                    case 39:
                    case 40:
                    case 41:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                        transitionBuilder.mEndState = PhotoStates.PHOTO_IDLE_KEY;
                        break;
                    case 34:
                    case 36:
                    case 37:
                    case 38:
                    case 44:
                    case 46:
                        transitionBuilder.mEndState = VideoStates.VIDEO_IDLE_KEY;
                        break;
                    // A mode with no idle state here aborts the whole build, so no partial list is
                    // returned.
                    default:
                        throw new RuntimeException("Unsupported mode:" + mode);
                }
            }
            transitionBuilder.mDoBefore = roiLockUnlockRunnable;
            transitionBuilder.mDoAfter = storeStringBundleRunnable;
            arrayList.add(new CameraTransition(transitionBuilder));
        }
        return arrayList;
    }

    public static boolean isEnteringAppClosing(ChangeEvent changeEvent) {
        return changeEvent.isEntering(STATE_KEYS_APP_CLOSING);
    }

    public static boolean isEnteringIdle(ChangeEvent changeEvent) {
        return changeEvent.isEntering(STATE_KEYS_IDLE);
    }

    public static boolean isExitingAppClosing(ChangeEvent changeEvent) {
        return changeEvent.isExiting(STATE_KEYS_APP_CLOSING);
    }

    /**
     * The && short-circuits, so the use case is checked only when the event is exiting MODE_KEY.
     * mFsmContext is cast to FsmContext.
     */
    public static boolean isExitingAppInit(ChangeEvent changeEvent) {
        return changeEvent.isExiting(STATE_KEYS_APP_INIT)
                && CameraModeSwitch.isUseCase((FsmContext) changeEvent.mFsmContext, UseCase.CAMERA_INIT);
    }

    public static boolean isExitingIdle(ChangeEvent changeEvent) {
        return changeEvent.isExiting(STATE_KEYS_IDLE);
    }

    /**
     * Guards a transition on the camera mode: canTransition compares mMode with SettingsHelper's
     * view of the current mode and ignores the data argument.
     */
    public static final class IsModeGuardRunnable implements GuardedTransitionRunnable {
        // Selects which mode check this guard performs
        public final /* synthetic */ int classId;
        public final int mMode;

        public IsModeGuardRunnable(int mode, int classId) {
            this.classId = classId;
            this.mMode = mode;
        }

        /**
         * Kind 0 asks SettingsHelper.isCurrentMode(mMode), and kind 1 requires mMode to equal
         * getCurrentMode(). Any other kind passes only when isQcfaMode is true and isQcfaSession
         * accepts mMode. getIdleTransitions creates only kind 0.
         */
        public final boolean canTransition(FsmContext fsmContext, Object data) {
            int kind = this.classId;
            int mode = this.mMode;
            boolean result = true;
            switch (kind) {
                case 0:
                    if (!SettingsHelper.isCurrentMode(mode)) {
                        result = false;
                    }
                    break;
                case 1:
                    if (mode != SettingsHelper.getCurrentMode()) {
                        result = false;
                    }
                    break;
                default:
                    if (SettingsHelper.isQcfaMode() && SettingsHelper.isQcfaSession(mode)) {
                        break;
                    } else {
                        result = false;
                        break;
                    }
            }
            return result;
        }

        /**
         * Bridge for the untyped interface method; a first argument that is not an FsmContext
         * fails with ClassCastException at the cast.
         */
        @Override // com.motorola.camera.fsm.GuardedTransitionRunnable
        public final boolean canTransition(Object fsmContext, Object obj) {
            return canTransition((FsmContext) fsmContext, obj);
        }
    }
}
