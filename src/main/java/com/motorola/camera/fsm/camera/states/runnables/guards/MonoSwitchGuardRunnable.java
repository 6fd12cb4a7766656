/*
 * Guard that passes only when the setting named in the event Bundle maps to the dual camera mode
 * key.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.Bundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.settings.SettingsManager;

import java.util.Objects;

public final class MonoSwitchGuardRunnable implements GuardedTransitionRunnable {

    public MonoSwitchGuardRunnable() {}

    @Override
    public final boolean canTransition(Object context, Object object) {
        boolean monoSwitchResult = false;
        String switchSetting = ((Bundle) object).getString("SETTING");
        // Objects.equals compares without throwing on a null key; a null key simply fails the
        // guard.
        if (true == Objects.equals(SettingsManager.getKey(switchSetting),
                SettingsManager.DUAL_CAMERA_MODE)) {
            monoSwitchResult = true;
        }
        return monoSwitchResult == true;
    }
}
