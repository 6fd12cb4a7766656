package com.motorola.camera.fsm.camera.subfsms;

import com.motorola.camera.mcf.Mcf;

import java.util.LinkedHashMap;

/**
 * State class stores transient request information to be reused at several subsequent jobs.
 * Such information can be cleared on request completion.
 */
public final class McfStateMachine$McfJobHolder {
    public final Mcf.SceneMode mScene;
    /**
     * One entry per request in the job; a job is finished only when every entry has a terminal
     * progress.
     */
    public final LinkedHashMap<Integer, McfStateMachine$McfRequestHolder> mMcfRequestHolderMap = new LinkedHashMap<>();
    /**
     * Set once the early shutter unlock has been handled for this job.
     */
    public boolean mIsUnlockShutterEarlyDone = false;

    /**
     * The scene is fixed for the lifetime of the job.
     */
    public McfStateMachine$McfJobHolder(Mcf.SceneMode sceneMode) {
        mScene = sceneMode;
    }
}
