/*
 * Gathers CameraRunnables into a list and snapshots them into a CameraListRunnable on build, so
 * one builder can be built more than once.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;

import java.util.ArrayList;

/**
 * Collects the runnables of one hook in the order they are added; build() wraps them in a
 * CameraListRunnable that runs them in that order. States take a fresh builder for each hook.
 */
public final class CameraListRunnableBuilder {
    /**
     * Duplicates and nulls are kept as given, because ArrayList rejects neither.
     */
    public final ArrayList<CameraRunnable> mRunnables = new ArrayList<>();

    public final void add(CameraRunnable runnable) {
        mRunnables.add(runnable);
    }

    public final CameraListRunnable build() {
        // A copy, so runnables added after build do not reach the built list.
        return new CameraListRunnable(new ArrayList<>(mRunnables));
    }
}
