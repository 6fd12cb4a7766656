/*
 * Overrides seven per-type getters with AndroidSceneTag scenes. This turns on blue sky, flash,
 * flower and greenery detection, which the base factory answers with null. Food switches from the
 * base AndroidAWBTag to AndroidSceneTag, and text no longer depends on the Lens API. Types not
 * overridden keep the base results.
 */
package com.motorola.camera.scenedetection.factory;

import com.motorola.camera.scenedetection.scene.AndroidSceneTag;
import com.motorola.camera.scenedetection.scene.Scene;
import com.motorola.camera3.R;

public final class QcChiSceneFactory extends SceneFactory {
    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getBlueSkyScene() {
        return new AndroidSceneTag(Scene.Type.BLUE_SKY, R.string.ai_scene_adjustment_bluesky, 112, false, 48);
    }

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getFlashScene() {
        // Flash passes 0 where the others pass a string resource. Because 0 is never a valid
        // Android resource id, no adjustment string is named for this scene.
        return new AndroidSceneTag(Scene.Type.MOTO_FLASH, 0, 108, false, 48);
    }

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getFlowerScene() {
        return new AndroidSceneTag(Scene.Type.FLOWER, R.string.ai_scene_adjustment_flower, 113, false, 48);
    }

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getFoodScene() {
        return new AndroidSceneTag(Scene.Type.FOOD, R.string.ai_scene_adjustment_food, 100, false, 48);
    }

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getGreeneryScene() {
        return new AndroidSceneTag(Scene.Type.GREENERY, R.string.ai_scene_adjustment_greenery, 114, false, 48);
    }

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getSunsetScene() {
        return new AndroidSceneTag(Scene.Type.SUNRISE_SUNSET, R.string.ai_scene_adjustment_sunset_sunrise, 101, true, 32);
    }

    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getTextScene() {
        return new AndroidSceneTag(Scene.Type.TEXT, R.string.ai_scene_adjustment_text, 109, false, 48);
    }
}
