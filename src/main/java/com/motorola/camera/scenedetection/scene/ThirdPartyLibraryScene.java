package com.motorola.camera.scenedetection.scene;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base for scenes handled by a third-party library; the op type is always 2 and the scene never
 * persists across a lens switch.
 */
public abstract class ThirdPartyLibraryScene implements Scene {
    public final int optType;
    public final Scene.Type sceneType;
    public final int textResource;
    public ThirdPartyLibraryScene(Scene.Type sceneType, final int textResource) {
        // Throws if sceneType is null.
        Intrinsics.checkNotNullParameter(sceneType, "sceneType");
        this.sceneType = sceneType;
        this.optType = 2;
        this.textResource = textResource;
    }

    @Override
    public final int getOptType() {
        return this.optType;
    }

    @Override
    public final boolean getPersistOnLensSwitch() {
        return false;
    }

    @Override
    public final Scene.Type getSceneType() {
        return this.sceneType;
    }

    @Override
    public final int getTextResource() {
        return this.textResource;
    }
}
