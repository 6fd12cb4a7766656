package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.BaseBundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

import java.util.Objects;

/**
 * When a transition is performed it will compare the current HISTORY value with the provided
 * state saved on the HISTORY bundle (based on provided key on the constructor).
 */
public final class HistoryGuardRunnable implements GuardedTransitionRunnable
{
    /**
     * The classId selects which check canTransition runs; see the constructor.
     */
    public final int classId;
    public final String mState;

    /**
     * Constructs a HistoryGuardRunnable.
     * @param state State to check.
     * @param classId 0 compares the state with the current history state, 1 marks the state as
     *                loaded and checks that all loading states are complete, any other value
     *                compares the state with the session's online help source type.
     */
    public HistoryGuardRunnable(String state, int classId) {
        this.classId = classId;
        mState = state;
    }

    public HistoryGuardRunnable(StateKey state) {
        classId = 0;
        mState = state.toString();
    }

    public boolean canTransition(FsmContext ctx, final Object rawEvent) {
        switch (classId) {
            case 0: {
                BaseBundle bundle = ctx.getBundle(FsmContext.BundleType.HISTORY);
                String historyState = bundle.getString("HISTORY_STATE");
                if (historyState == null) {
                    // Throws instead of failing the guard, so HISTORY_STATE must be set before
                    // this guard is asked.
                    throw new IllegalStateException("no history state was defined");
                } else {
                    return mState.equals(historyState);
                }
            }
            case 1: {
                // This check has side effects: it marks the given stage complete, then passes only
                // once 2D, 3D and first frame are all done, whatever order they arrive in.
                FsmContext.BundleType parent = ("LOADING_FIRST_FRAME_COMPLETE".equals(mState)) ?
                        FsmContext.BundleType.ACTIVITY : FsmContext.BundleType.MODE;
                ctx.getBundle(parent).putBoolean(mState, true);
                boolean is3dLoaded = ctx.getBundle(FsmContext.BundleType.MODE)
                        .getBoolean("LOADING_3D_COMPLETE", false);
                boolean is2dLoaded = ctx.getBundle(FsmContext.BundleType.MODE)
                        .getBoolean("LOADING_2D_COMPLETE", false);
                boolean firstFrame = ctx.getBundle(FsmContext.BundleType.ACTIVITY)
                        .getBoolean("LOADING_FIRST_FRAME_COMPLETE", false);
                return is2dLoaded && is3dLoaded && firstFrame;
            }

            default: {
                BaseBundle bundle = ctx.getBundle(FsmContext.BundleType.SESSION);
                String currentModeType = bundle.getString("ONLINE_HELP_FROM_TYPE");
                return Objects.equals(mState, currentModeType);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canTransition(Object rawctx, Object rawevent) {
        return canTransition((FsmContext) rawctx, rawevent);
    }
}
