package com.motorola.camera.scenedetection.factory;

import com.motorola.camera.scenedetection.scene.Scene$Type;
import com.motorola.camera.scenedetection.scene.ThirdPartyLibraryScene;

import kotlin.io.ByteStreamsKt;

/**
 * Scene produced by BlackSesameSceneFactory, carrying only a scene type and a text resource.
 */
public final class BlackSesameSceneFactory$BlackSesameScene extends ThirdPartyLibraryScene {
    public BlackSesameSceneFactory$BlackSesameScene(Scene$Type type, int textRes) {
        ByteStreamsKt.checkNotNullParameter(type, "sceneType");
        super(type, textRes);
    }
}
