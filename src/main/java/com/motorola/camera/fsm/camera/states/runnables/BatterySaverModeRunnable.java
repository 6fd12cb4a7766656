/*
 * State runnable that, for a cinemagraph shot while the cinemagraph feature is limited, shows a
 * battery-saver toast and then sends a trigger that forces cinemagraph to close. Any other shot
 * type, or an unlimited feature, does nothing beyond the base run.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.Notifier;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera3.R;

import java.util.Objects;

public final class BatterySaverModeRunnable extends CameraRunnable {
    public final ShotType mShotType;

    public BatterySaverModeRunnable(final ShotType shotType) {
        mShotType = shotType;
    }

    @Override
    public void run(StateKey state, FsmContext context, Object data) {
        super.run(state, context, data);

        if (mShotType.isCinemaGraph() && FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.CINEMAGRAPH)){
            Notifier notifier = Notifier.sNotifier;
            // Fails with a NullPointerException if the notifier singleton was never set, before
            // the close trigger can be sent.
            Objects.requireNonNull(notifier);
            notifier.notifyEvent(R.string.cinemagraph_battery_saver_toast, Notifier.TYPE.SHOW_TOAST);
            context.sendTrigger(new Trigger(Trigger.Event.FORCE_CLOSE_CINEMAGRAPH));
        }

    }
}
