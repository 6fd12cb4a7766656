/*
 * Carries an action code and its activity so UI work can be posted as a Runnable, and run acts
 * only on the codes it knows.
 */
package com.motorola.camera.cinemagraph;

/**
 * UI work posted to the cinemagraph mask screen. Action 2 hides the system UI again, as the
 * document editor's action 2 does.
 */
public final class CinemagraphMaskRunnable implements Runnable {
    public final CinemagraphMaskActivity mActivity;
    public final int mAction;

    public CinemagraphMaskRunnable(CinemagraphMaskActivity activity, int action) {
        this.mActivity = activity;
        this.mAction = action;
    }

    @Override
    public final void run() {
        // Any other action code makes run do nothing.
        if (this.mAction == 2) {
            this.mActivity.hideSystemUi();
        }
    }
}
