/*
 * Carries one scene mode and, when run, hands it to onDeducedSceneMode of a new McfStateListener.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.mcf.Mcf;

/**
 * Hands a scene mode the MCF state machine deduced back to MCF, off the UI thread (the capture
 * control button submits it to its own executor). The event is the one
 * mcfmanagers.McfStateListener sends.
 */
public final class SceneModeRunnable implements Runnable {
    private final Mcf.SceneMode mSceneMode;

    public SceneModeRunnable(Mcf.SceneMode sceneMode) {
        mSceneMode = sceneMode;
    }

    @Override
    public void run() {
        // A fresh listener is made on every run; none is kept between runs.
        new com.motorola.camera.mcfmanagers.McfStateListener().onDeducedSceneMode(mSceneMode);
    }
}
