/*
 * Action scene that responds by switching the camera to a fixed mode, but only when that mode is
 * among the allowed MODE values for the main camera type. Otherwise it logs the refusal and
 * dispatches SCENE_ACTION_EXIT instead of switching. On success the scene type is passed to
 * ModeChangeHelper along with the mode.
 */
package com.motorola.camera.scenedetection.scene;

import android.util.Log;

import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.mode.ModeChangeHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;

public final class ModeChangeScene extends ActionScene {
    public final int mode;

    public ModeChangeScene(Scene.Type sceneType,
                            final int optType,
                            final int textResource,
                            final int mode) {
        super(sceneType, 1, textResource);
        this.mode = mode;
    }

    @Override
    public final void doAction(EventListener eventListener) {
        ArrayList bytes = SettingsManager.get(SettingsManager.MODE)
                .getAllowedSupportedValues(SettingsManager.getMainCameraType());
        // contains boxes mode to an Integer, so the match relies on Integer equality with the
        // list's entries.
        boolean contains = bytes.contains(mode);
        Scene.Type sp = sceneType;
        if (!contains) {
            Log.d(ActionScene.COMPANION.getTAG(),
                    "Mode " + mode + " not supported for scene " + sp.name());
            eventListener.dispatchEvent(new Trigger(Trigger.Event.SCENE_ACTION_EXIT));
            return;
        }
        ModeChangeHelper.switchMode(eventListener, mode, sp);
    }
}
