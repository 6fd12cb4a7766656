/*
 * Guards a transition so that it fires only when the event names the setting this guard was built
 * for.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsManager;

public final class SettingChangedGuardRunnable implements GuardedTransitionRunnable {

    public final SettingsManager.Key mKey;

    public SettingChangedGuardRunnable(SettingsManager.Key key) {
        mKey = key;
    }

    @Override
    public final boolean canTransition(Object context, Object arg) {
        FsmContext f = (FsmContext) context;
        Bundle bundle = (Bundle) arg;
        // A null event bundle leaves the key null, so the guard refuses the transition.
        SettingsManager.Key key = null;
        if (bundle != null) {
            String keyName = bundle.getString("SETTING");
            key = SettingsManager.getKey(keyName);
        }
        // A guard built with a null key never passes, even if the event also resolves to null.
        return mKey != null && mKey.equals(key);
    }
}
