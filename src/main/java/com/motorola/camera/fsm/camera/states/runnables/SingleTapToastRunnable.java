/*
 * Shows a bottom-aligned toast with the cinemagraph shutter tip when its state transition runs.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.Notifier;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;

public final class SingleTapToastRunnable extends CameraRunnable {
    @Override
    public final void run(StateKey key, FsmContext f, Object arg) {
        super.run(key, f, arg);
        // The toast is posted through the app-wide static notifier, not through the FSM context.
        final Notifier notifier = Notifier.sNotifier;
        ToastUIComponent.ToastFeatureBuilder builder =
                new ToastUIComponent.ToastFeatureBuilder(R.string.cinemagraph_shutter_tip);
        // The toast sits at the bottom of the preview.
        builder.mAlignment = ToastUIComponent.Align.BOTTOM;
        notifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
    }
}
