/*
 * Action scene that switches to mode 6 when depth is supported, or else to mode 18 when
 * single-camera bokeh is supported. If neither is supported, it logs and dispatches
 * SCENE_ACTION_EXIT.
 */
package com.motorola.camera.scenedetection.scene;

import android.util.Log;

import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.mode.ModeChangeHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera3.R;

public final class PortraitModeScene extends ActionScene {
    public PortraitModeScene() {
        super(Scene.Type.PORTRAIT, 1, R.string.ai_scene_suggestion_portrait);
    }

    @Override
    public final void doAction(EventListener eventListener) {
        // Depth is checked first, so a device supporting both gets mode 6; both checks use
        // eventListener.isCliDisplay().
        if (SettingsHelper.isDepthSupported(eventListener.isCliDisplay())) {
            ModeChangeHelper.switchMode(eventListener, 6, null);
        } else if (SettingsHelper.isSingleCameraBokehSupported(eventListener.isCliDisplay())) {
            ModeChangeHelper.switchMode(eventListener, 18, null);
        } else {
            Log.d(ActionScene.COMPANION.getTAG(), "Portrait Mode / SF-Bokeh not supported.");
            eventListener.dispatchEvent(new Trigger(Trigger.Event.SCENE_ACTION_EXIT));
        }
    }
}
