/*
 * Replaces the food, sunset and text defaults with MtkVendorTagScene instances, built fresh on
 * each call. Every other type keeps whatever the base factory returns.
 */
package com.motorola.camera.scenedetection.factory;

import com.motorola.camera.scenedetection.scene.MtkVendorTagScene;
import com.motorola.camera.scenedetection.scene.Scene;
import com.motorola.camera3.R;

public final class MtkSceneFactory extends SceneFactory {
    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getFoodScene() {
        return new MtkVendorTagScene(Scene.Type.FOOD, R.string.ai_scene_adjustment_food, 1, false, 48);
    }

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getSunsetScene() {
        return new MtkVendorTagScene(Scene.Type.SUNRISE_SUNSET, R.string.ai_scene_adjustment_sunset_sunrise, 2, true, 32);
    }

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getTextScene() {
        // Unlike the base getter, text yields a scene here whether or not the Lens API is
        // available.
        return new MtkVendorTagScene(Scene.Type.TEXT, R.string.ai_scene_adjustment_text, 3, false, 48);
    }
}
