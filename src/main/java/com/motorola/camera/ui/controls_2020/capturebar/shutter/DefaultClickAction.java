/*
 * On a shutter click, dispatches the capture trigger from getCaptureEvent. It then broadcasts
 * SHUTTER_CLICKED through the shared Notifier with a bundle of the down and up times.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter;

import android.os.Bundle;

import com.motorola.camera.CameraKpiRecorder;
import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.shared.ai.model.McfMlModel;

import kotlin.jvm.internal.Intrinsics;

public final class DefaultClickAction extends ShutterEventAction {

    @Override
    public final void execute(long downTime, long upTime, long eventTime, int eventCode, EventListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // This bundle goes only to the Notifier, not into the dispatched trigger.
        Bundle bundle = new Bundle();
        bundle.putLong("ON_DOWN", downTime);
        bundle.putLong("ON_UP", upTime);
        // The KPI mark is logged only when the timeline flag is set, and before dispatch, so it
        // comes ahead of the capture handling.
        if (Util.KPI_TIMELINE) {
            CameraApp.sInstance.getCameraKpi().getClass();
            CameraKpiRecorder.logKeyProgress("Shutter Up");
        }
        listener.dispatchEvent(McfMlModel.Companion.getCaptureEvent(downTime, upTime, eventTime, eventCode, listener));
        Notifier sNotifier = Notifier.sNotifier;
        Notifier.TYPE type = Notifier.TYPE.SHUTTER_CLICKED;
        sNotifier.getClass();
        // The notification is sent after dispatchEvent returns, so receivers hear of the click
        // after the listener has been handed the capture.
        Notifier.sNotifier.notify(type, bundle);
    }
}
