/*
 * On leaving idle, turns off the battery-limited toast setting for each limiter that is currently
 * limited, so the persistent toast from IdleOnEntryRunnable is not shown again on the next idle
 * entry.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.limitfunctionality.BatteryHandler;
import com.motorola.camera.limitfunctionality.BatterySaverHandler;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.SettingsManager;

/**
 * Exiting the idle state.
 */
public final class IdleOnExitRunnable extends CameraRunnable {

    /**
     * Writes the setting only when the handler is limited and the flag is still true; an unlimited
     * handler or an already cleared flag causes no write.
     */
    public static void handleBatteryStateChange(final String handlerName) {
        if (FeatureLimiter.isHandlerLimited(handlerName)) {
            final boolean showBatteryLimitedToast = (boolean) SettingsManager.get(
                    SettingsManager.BATTERY_FEATURE_LIMITED_SHOW_TOAST).mValue;
            if (showBatteryLimitedToast) {
                SettingsManager.set(SettingsManager.BATTERY_FEATURE_LIMITED_SHOW_TOAST, false);
            }
        }
    }

    @Override
    public final void run(StateKey fromState, FsmContext fsmContext, Object event) {
        super.run(fromState, fsmContext, event);

        // Battery saver toast check
        handleBatteryStateChange(BatterySaverHandler.class.getSimpleName());

        // Battery 10% toast check
        handleBatteryStateChange(BatteryHandler.class.getSimpleName());
    }
}
