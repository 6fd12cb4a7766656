/*
 * Wraps one of two component calls in a Runnable so it can be posted to the UI thread. The kind
 * given at construction picks the call, and any kind other than 2 rotates.
 */
package com.motorola.camera.ui.controls_2020;

/**
 * UI-thread work for the banner prompt: kind 2 shows the banner once its texts are set; kind 3,
 * queued right after the banner is first inflated, turns it to the current orientation.
 */
public final class BannerPromptUiRunnable implements Runnable {
    public final BannerPromptComponent mComponent;
    public final int kind;

    public BannerPromptUiRunnable(BannerPromptComponent component, int kind) {
        this.mComponent = component;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                // The texts must already be set on the component before this runs.
                mComponent.animateShow();
                return;
            default:
                // rotate does nothing unless the banner data now set is rotatable.
                mComponent.rotate(mComponent.mOrientation);
                return;
        }
    }
}
