/*
 * Releases the capture-time scene lock and refreshes the current scene, but only if the lock was
 * held.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.mcfmanagers.SceneModeManager;

/**
 * Unlocks the scene mode that was locked for capture.
 */
public final class SceneUnlockRunnable extends CameraRunnable {
    @Override
    public final void run(final StateKey fromState,
                    final FsmContext fsmContext,
                    final Object event) {
        // Locking on the SceneModeManager class makes the test-and-clear of the static flag atomic
        // against other code synchronized on that class, and keeps the scene update inside the
        // same critical section.
        synchronized (SceneModeManager.class) {
            // When already unlocked this is a no-op, so repeated runs cause no extra scene
            // updates.
            if (SceneModeManager.sSceneLockedForCapture) {
                SceneModeManager.sSceneLockedForCapture = false;
                SceneModeManager.updateCurrentScene(fsmContext);
            }
        }
    }
}
