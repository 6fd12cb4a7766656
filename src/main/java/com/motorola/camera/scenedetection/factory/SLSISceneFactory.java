/*
 * Maps eight scene types to SLSIVendorTagScene, whose numeric argument is a long rather than the
 * int the Android tag scenes take. Blue sky, flash, flower and greenery are not overridden, so
 * they stay null as in the base factory. Text always returns a scene here, with no Lens API check.
 */
package com.motorola.camera.scenedetection.factory;

import com.motorola.camera.scenedetection.scene.FocusMode;
import com.motorola.camera.scenedetection.scene.SLSIVendorTagScene;
import com.motorola.camera.scenedetection.scene.Scene;
import com.motorola.camera3.R;

public final class SLSISceneFactory extends SceneFactory {
    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getFireworksScene() {
        // Fireworks and moon pass FocusMode.INFINITY as the last argument, matching the base
        // defaults for those two types.
        return new SLSIVendorTagScene(Scene.Type.FIREWORKS, R.string.ai_scene_adjustment_fireworks, 11L, true, FocusMode.INFINITY);
    }

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getFoodScene() {
        return new SLSIVendorTagScene(Scene.Type.FOOD, R.string.ai_scene_adjustment_food, 1L, false, 48);
    }

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getHolidayLightsScene() {
        return new SLSIVendorTagScene(Scene.Type.HOLIDAY_LIGHTS, R.string.ai_scene_adjustment_holiday_lights, 8L, true, 32);
    }

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getMoonScene() {
        return new SLSIVendorTagScene(Scene.Type.MOON, R.string.ai_scene_adjustment_moon, 10L, true, FocusMode.INFINITY);
    }

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getPetMotionScene() {
        // Pet motion and toddler motion share the motion text and differ only in their type and
        // long value.
        return new SLSIVendorTagScene(Scene.Type.PET_MOTION, R.string.ai_scene_adjustment_motion, 3L, false, 48);
    }

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getSunsetScene() {
        return new SLSIVendorTagScene(Scene.Type.SUNRISE_SUNSET, R.string.ai_scene_adjustment_sunset_sunrise, 9L, true, 32);
    }

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getTextScene() {
        return new SLSIVendorTagScene(Scene.Type.TEXT, R.string.ai_scene_adjustment_text, 2L, false, 48);
    }

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getToddlerMotionScene() {
        return new SLSIVendorTagScene(Scene.Type.TODDLER_MOTION, R.string.ai_scene_adjustment_motion, 4L, false, 48);
    }
}
