/*
 * Overrides only sunset, building it as an AndroidAWBTag instead of the base AndroidSceneTag.
 * Every other type, food included, keeps the base scene.
 */
package com.motorola.camera.scenedetection.factory;

import com.motorola.camera.scenedetection.scene.AndroidAWBTag;
import com.motorola.camera.scenedetection.scene.Scene;
import com.motorola.camera3.R;

public final class QcMmcamSceneFactory extends SceneFactory {
    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getSunsetScene() {
        return new AndroidAWBTag(Scene.Type.SUNRISE_SUNSET, R.string.ai_scene_adjustment_sunset_sunrise, 7, true, 32);
    }
}
