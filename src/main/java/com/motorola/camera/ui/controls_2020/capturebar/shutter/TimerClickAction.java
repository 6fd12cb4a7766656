/*
 * A click dispatches CAPTURE_CANCEL instead of a capture and ignores every timing argument; the
 * listener must be non-null.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter;

import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.camera.Trigger;

import kotlin.jvm.internal.Intrinsics;

public final class TimerClickAction extends ShutterEventAction {
    @Override
    public final void execute(long downTime, long upTime, long eventTime, int eventCode, EventListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        listener.dispatchEvent(new Trigger(Trigger.Event.CAPTURE_CANCEL));
    }
}
