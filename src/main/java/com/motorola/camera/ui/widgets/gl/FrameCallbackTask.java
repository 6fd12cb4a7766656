/*
 * Runnable that either removes or posts a Choreographer frame callback, so the change can be
 * queued as a task and take effect on the thread that runs it.
 */
package com.motorola.camera.ui.widgets.gl;

import android.view.Choreographer;

public final class FrameCallbackTask implements Runnable
{
    public final int kind;
    /**
     * Held until run. Each run repeats the post or the remove.
     */
    public final Choreographer.FrameCallback callback;
    
    public FrameCallbackTask(final Choreographer.FrameCallback callback, final int kind) {
        this.kind = kind;
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Kind 0 removes the callback and any other kind posts it. Both act on the
                // Choreographer of the thread that runs this.
                Choreographer.getInstance().removeFrameCallback(callback);
                return;
            }
            default: {
                Choreographer.getInstance().postFrameCallback(callback);
                return;
            }
        }
    }
}
