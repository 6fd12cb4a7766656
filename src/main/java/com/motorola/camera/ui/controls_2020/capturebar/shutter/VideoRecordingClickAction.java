/*
 * Picks the trigger for a shutter click. Outside video-family, codec-video and dual-capture-video
 * modes it uses the standard capture event. In any of those modes it sends VIDEO_CAPTURE with the
 * down and up times and a SHUTTER_BTN trigger type.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter;

import android.os.Bundle;

import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.shared.ai.model.McfMlModel;

import kotlin.jvm.internal.Intrinsics;

public final class VideoRecordingClickAction extends ShutterEventAction {

    @Override
    public final void execute(long downTime, long upTime, long eventTime, int eventCode, EventListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        Trigger trigger;
        // The standard path needs all three checks false; a single true mode leads to
        // VIDEO_CAPTURE.
        if (!SettingsHelper.isCurrentVideoFamilyMode() && !SettingsHelper.isCodecVideoMode() && !SettingsHelper.isDualCaptureVideoMode()) {
            trigger = McfMlModel.Companion.getCaptureEvent(downTime, upTime, eventTime, eventCode, listener);
        } else {
            // Capacity 3 for the three entries; this branch does not pass on eventTime or
            // eventCode.
            Bundle bundle = new Bundle(3);
            bundle.putLong("ON_DOWN", downTime);
            bundle.putLong("ON_UP", upTime);
            bundle.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.SHUTTER_BTN);
            trigger = new Trigger(Trigger.Event.VIDEO_CAPTURE, bundle, false);
        }
        listener.dispatchEvent(trigger);
    }
}
