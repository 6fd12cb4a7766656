/*
 * Turns MCF auto-capture callbacks into synthetic shutter-button triggers and drives the
 * night-vision indicator from the deduced scene mode, all on behalf of a SmallCliModeComponent.
 * The owner supplies the renderer that triggers are dispatched through and the texture whose
 * indicator is toggled. The owner's state handling adds this listener to the MCF sub state machine
 * when loading finishes during camera init, and removes it when the app closes.
 */
package com.motorola.camera.ui.widgets.gl;

import android.os.Bundle;
import android.os.SystemClock;

import com.motorola.camera.CameraKpiRecorder;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger.Event;
import com.motorola.camera.fsm.camera.Trigger.TriggerType;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine.McfStateAdapter;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfCallbackAutoCapture;
import com.motorola.camera.settings.SettingsManager;

public final class McfStateListener extends McfStateAdapter {
    public final SmallCliModeComponent owner;

    public McfStateListener(SmallCliModeComponent owner) {
        this.owner = owner;
    }

    @Override
    public void onAutoCapture(McfCallbackAutoCapture callback) {
        // Action 1 builds a shutter click that follows the timer setting, unless the callback type
        // is 1. Action 2 always uses a fixed 3000 ms countdown with the cancel UI off. Every other
        // action is ignored.
        switch (callback.mAction) {
            case 1:
                Bundle bundle = new Bundle();
                // Down and up are stamped back to back, so the trigger reads as an instant tap.
                bundle.putLong("ON_DOWN", SystemClock.uptimeMillis());
                bundle.putLong("ON_UP", SystemClock.uptimeMillis());
                if (Util.KPI_TIMELINE) {
                    CameraKpiRecorder.logKeyProgress("Shutter Up");
                }
                int timer = 0;
                bundle.putInt("CAPTURE_AUTO_CAPTURE_TYPE", callback.mType);
                bundle.putLong("CAPTURE_AUTO_CAPTURE_REF_TIME", callback.mRefTimestampNs);
                bundle.putSerializable("CAPTURE_TRIGGER", TriggerType.SHUTTER_BTN);
                // Type 1 keeps timer at 0 and captures at once. Other types read the timer setting
                // and scale it by 1000, so a setting of 3 gives TIMER 3000, matching the fixed
                // value used for action 2.
                if (callback.mType != 1) {
                    timer = ((Integer) SettingsManager.get(SettingsManager.TIMER).mValue).intValue();
                }
                // With a zero timer the TIMER key is left out of the bundle entirely.
                if (timer != 0) {
                    bundle.putInt("TIMER", timer * 1000);
                }
                ((SurfaceTextureRenderer) this.owner.mRenderer).dispatchEvent(new Trigger(Event.SHUTTER_BUTTON_CLICKED, bundle, false));
                return;
            case 2:
                Bundle bundle2 = new Bundle();
                bundle2.putLong("ON_DOWN", SystemClock.uptimeMillis());
                bundle2.putLong("ON_UP", SystemClock.uptimeMillis());
                if (Util.KPI_TIMELINE) {
                    CameraKpiRecorder.logKeyProgress("Shutter Up");
                }
                bundle2.putInt("TIMER", 3000);
                bundle2.putBoolean("TIMER_CANCEL_UI", false);
                bundle2.putInt("CAPTURE_AUTO_CAPTURE_TYPE", callback.mType);
                bundle2.putLong("CAPTURE_AUTO_CAPTURE_REF_TIME", callback.mRefTimestampNs);
                bundle2.putSerializable("CAPTURE_TRIGGER", TriggerType.SHUTTER_BTN);
                ((SurfaceTextureRenderer) this.owner.mRenderer).dispatchEvent(new Trigger(Event.SHUTTER_BUTTON_CLICKED, bundle2, false));
                return;
            default:
                return;
        }
    }

    @Override
    public void onDeducedSceneMode(Mcf.SceneMode scene) {
        boolean showIndicator;
        // The indicator shows only when the AUTO_NIGHT_VISION setting is exactly 1 and the deduced
        // scene reports isAutoNV. Either check failing hides it.
        if (((Integer) SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION).mValue).intValue() != 1 || !scene.isAutoNV()) {
            showIndicator = false;
        } else {
            showIndicator = true;
        }
        this.owner.mTexture.mNVIndicatorIcon.setVisibility(showIndicator);
    }
}
