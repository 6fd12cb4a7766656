/*
 * Builds and dispatches the trigger that moves the camera UI to another mode. The shortest
 * overload works out a drag direction from the mode slider and delegates to the full method. That
 * method packs the source mode, direction and switch case into a Bundle, plus dual-camera and
 * scene data for a real switch. Depending on the target, the listener receives a launch, hide or
 * switch trigger; the result is true only when a launch or switch trigger was sent.
 */
package com.motorola.camera.mode;

import android.os.Bundle;

import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Constants;
import com.motorola.camera.scenedetection.scene.Scene;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Class for helping the mode handlers switch between camera modes.
 *
 */

public abstract class ModeChangeHelper {

    public static void switchMode(EventListener eventListener, int mode, Scene.Type sceneType) {
        // Drag direction follows the mode's slider position relative to mode 0
        Trigger.DragDirection direction;
        if (ModeSettingsHelper.sliderContainMode(mode)) {
            List<?> slider = ModeSettingsHelper.getSlider(true);
            // A mode placed after mode 0 on the slider gets LEFT; otherwise it gets RIGHT, mode 0
            // included. For example, slider [2, 0, 5] with mode 5 compares index 1 with 2 and
            // gives LEFT. If 0 is absent its index is -1, so any listed mode gets LEFT.
            direction = slider.indexOf(Integer.valueOf(0)) < slider.indexOf(Integer.valueOf(mode))
                    ? Trigger.DragDirection.LEFT : Trigger.DragDirection.RIGHT;
        } else {
            direction = Trigger.DragDirection.DOWN;
        }
        // Always passes 0 as the source mode.
        switchMode(eventListener, 0, mode, direction, sceneType);
    }

    public static final boolean switchMode(EventListener eventListener, int fromMode, int mode, Trigger.DragDirection direction) {
        Intrinsics.checkNotNullParameter(eventListener, "eventListener");
        // With a null scene type, no zoom or scene data are added.
        return switchMode(eventListener, fromMode, mode, direction, null);
    }

    public static boolean switchMode(EventListener eventListener, int fromMode, int mode, Trigger.DragDirection direction, Scene.Type sceneType) {
        Intrinsics.checkNotNullParameter(eventListener, "eventListener");
        Trigger trigger;

        // A mode of -1 dispatches nothing and returns false.
        if (mode == -1) {
            return false;
        }

        Bundle param = new Bundle();
        param.putInt("SRC_MODE", fromMode);
        param.putSerializable("MODE_DIRECTION", direction);

        // A source mode of 1000 marks the switch as MENU_SWITCH; every other source uses
        // NORMAL_CASE.
        param.putSerializable("SWITCH_CASE", fromMode == 1000 ? Constants.SwitchCase.MENU_SWITCH : Constants.SwitchCase.NORMAL_CASE);

        if (mode == 1000) {
            param.putInt("MODE", 1000);
            trigger = new Trigger(Trigger.Event.LAUNCH_MODE_UI, param, false);
        } else if (SettingsHelper.isCurrentMode(mode)) {
            // Picking the mode that is already active only hides the mode UI and returns false.
            eventListener.dispatchEvent(new Trigger(Trigger.Event.HIDE_MODE_UI, param, false));
            return false;
        } else {
            param.putInt("MODE", mode);
            // Overwrites the SRC_MODE stored above with the mode that is currently active.
            param.putInt("SRC_MODE", SettingsHelper.getCurrentMode());

            param.putParcelable("ORIGIN_CAMERA_TYPE", SettingsManager.getCurrentCameraType());
            int newModeForDualCamera = SettingsHelper.getDualCameraModeByMode(mode);
            SettingsManager.Key dualCameraMode = SettingsManager.DUAL_CAMERA_MODE;
            Integer value = (Integer) SettingsManager.get(dualCameraMode).mValue;
            // SETTING is added only when the target's dual-camera mode differs from the stored
            // one, or none is stored, and the current camera type allows that value.
            if (value == null || newModeForDualCamera != ((int) value)) {
                if (SettingsManager.get(dualCameraMode).getAllowedSupportedValues(SettingsManager.getCurrentCameraType()).contains(newModeForDualCamera)) {
                    param.putString("SETTING", dualCameraMode.mName);
                }
            }

            if (sceneType != null) {
                Object value2 = SettingsManager.get(SettingsManager.ZOOM).mValue;
                Intrinsics.checkNotNullExpressionValue(value2, "get(SettingsManager.ZOOM).value");
                // Records the zoom from before the switch, and the scene type as its ordinal.
                param.putFloat("PREVIOUS_ZOOM", ((Number) value2).floatValue());
                param.putInt("TYPE", sceneType.ordinal());
            }
            trigger = new Trigger(Trigger.Event.SWITCH_MODE, param, false);
        }

        // Reached only for the launch and switch cases.
        eventListener.dispatchEvent(trigger);
        return true;
    }
}
