/*
 * Dispatches a long-press capture event with the flag true and the down and up times; eventTime
 * and eventCode are unused, and a null listener fails the non-null check.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter;

import com.motorola.camera.EventListener;
import com.motorola.camera.shared.ai.model.McfMlModel;

import kotlin.jvm.internal.Intrinsics;

public final class PhotoLongPressStartAction extends ShutterEventAction {
    @Override
    public final void execute(long downTime, long upTime, long eventTime, int eventCode, EventListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        listener.dispatchEvent(McfMlModel.Companion.getCaptureLongPressEvent(true, downTime, upTime, listener));
    }
}
