/*
 * Answers null for every type, which also suppresses the base portrait, night, macro and
 * group-shot suggestions, since the base dispatch is never reached. A null type is still rejected
 * by the parameter check.
 */
package com.motorola.camera.scenedetection.factory;

import com.motorola.camera.scenedetection.scene.Scene;

import kotlin.jvm.internal.Intrinsics;

public final class EmptySceneFactory extends SceneFactory {
    @Override // com.motorola.camera.scenedetection.factory.SceneFactory
    public final Scene getScene(Scene.Type type, boolean isVideo) {
        Intrinsics.checkNotNullParameter(type, "sceneType");
        return null;
    }
}
