/*
 * On shutter press, dispatches SHUTTER_BUTTON_DOWN with a bundle holding the down time and the
 * current TIMER setting.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter;

import android.os.Bundle;

import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.SettingsManager;

import kotlin.jvm.internal.Intrinsics;

public final class DefaultTouchDownAction extends ShutterEventAction {

    @Override
    public final void execute(long downTime, long upTime, long eventTime, int eventCode, EventListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Capacity 2 matches the two entries put below.
        Bundle bundle = new Bundle(2);
        bundle.putLong("ON_DOWN", downTime);
        // The setting must be a non-null Number: null throws at the check, and another type fails
        // the cast.
        Object value = SettingsManager.get(SettingsManager.TIMER).mValue;
        Intrinsics.checkNotNullExpressionValue(value, "get(SettingsManager.TIMER).value");
        bundle.putInt("TIMER", ((Number) value).intValue());
        listener.dispatchEvent(new Trigger(Trigger.Event.SHUTTER_BUTTON_DOWN, bundle, false));
    }
}
