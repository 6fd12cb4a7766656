/*
 * Lets code off the UI thread show the edit button: kind 0 only forwards, and the kind-2 action it
 * creates changes the view on the UI thread. Kind 1 calls dismissWindow on whatever thread runs
 * it. Any kind other than 0 and 1 behaves like kind 2.
 */
package com.motorola.camera.ui.widgets.gl;

import android.view.View;

/**
 * Kind 0 reposts itself as kind 2 onto the UI thread. Kind 1 dismisses the window, and kind 2
 * shows the edit button.
 */
public final class ThumbnailUiAction implements Runnable
{
    public final int kind;
    public final ScanPostCaptureListener listener;
    
    public ThumbnailUiAction(final ScanPostCaptureListener listener, final int kind) {
        this.kind = kind;
        this.listener = listener;
    }
    
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                listener.component.runOnUiThread(new ThumbnailUiAction(listener, 2));
                return;
            }
            case 1: {
                listener.component.dismissWindow();
                return;
            }
            default: {
                this.listener.component.mEditButton.setVisibility(View.VISIBLE);
                return;
            }
        }
    }
}
