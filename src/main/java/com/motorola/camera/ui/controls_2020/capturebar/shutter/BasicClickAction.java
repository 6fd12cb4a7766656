/*
 * Click action that builds a capture trigger with McfMlModel.Companion.getCaptureEvent from all
 * timings and the event code, then dispatches it; a null listener fails the non-null check.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter;

import com.motorola.camera.EventListener;
import com.motorola.camera.shared.ai.model.McfMlModel;

import kotlin.jvm.internal.Intrinsics;

public final class BasicClickAction extends ShutterEventAction {
    @Override
    public final void execute(long downTime, long upTime, long eventTime, int eventCode, EventListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        listener.dispatchEvent(McfMlModel.Companion.getCaptureEvent(downTime, upTime, eventTime, eventCode, listener));
    }
}
