/*
 * Guard that allows a transition only when the setting named in the event's bundle matches one of
 * the keys given at construction.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsManager;

import java.util.List;
import java.util.Objects;

public final class AnySettingChangedGuardRunnable implements GuardedTransitionRunnable {
    public final List<SettingsManager.Key> mKeys;

    public AnySettingChangedGuardRunnable(List<SettingsManager.Key> keys) {
        mKeys = keys;
    }

    @Override
    public boolean canTransition(Object fsmContext, Object data) {
        final FsmContext context = (FsmContext) fsmContext;
        boolean result = false;

        // An empty key list always refuses the transition.
        if (!mKeys.isEmpty()) {
            final Bundle settingBundle = (Bundle) data;
            final SettingsManager.Key changedSettingKey;

            if (settingBundle != null) {
                String settingName = settingBundle.getString("SETTING");
                changedSettingKey = SettingsManager.getKey(settingName);
            } else {
                // With no bundle the changed key is null, so the guard passes only if the list
                // itself holds a null entry.
                changedSettingKey = null;
            }

            // Linear scan that stops at the first match; for example, with keys [A, B] and a
            // bundle whose SETTING resolves to B, the second entry matches and the guard returns
            // true.
            for (SettingsManager.Key key : mKeys) {
                if (Objects.equals(key, changedSettingKey)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
