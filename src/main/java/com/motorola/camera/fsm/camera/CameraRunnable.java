package com.motorola.camera.fsm.camera;

/**
 * Hook code attached to states and transitions.
 */
public abstract class CameraRunnable {
    public FsmContext mFsmContext;
    public boolean mIsRunning;
    public StateKey mState;

    /**
     * Untyped entry; the arguments must be the state key and the FsmContext.
     */
    public void run(Object stateKey, Object fsmContext, Object data) {
        run((StateKey) stateKey, (FsmContext) fsmContext, data);
    }

    /**
     * Records the context and state and marks the hook as running; subclasses override this to do
     * the actual work.
     */
    public void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        this.mFsmContext = fsmContext;
        this.mState = stateKey;
        this.mIsRunning = true;
    }
}
