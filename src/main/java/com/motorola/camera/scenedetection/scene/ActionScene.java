package com.motorola.camera.scenedetection.scene;

import com.motorola.camera.EventListener;

import kotlin.UShort$Companion;

/**
 * Base for scenes that act on the camera flow rather than on request tags; the op type is fixed
 * per instance and a lens switch never keeps the scene.
 */
public abstract class ActionScene implements Scene {

    public static final UShort$Companion COMPANION = new UShort$Companion(1, 0);

    public static final String TAG = UShort$Companion.class.getSimpleName();
    public final int optType;
    public final Scene$Type sceneType;
    public final int textResource;

    /**
     * Subclasses pass their own op type; ModeChangeScene, OpenLensScene and PortraitModeScene all
     * pass 1.
     */
    public ActionScene(final Scene$Type sceneType, final int optType, final int textResource) {
        this.sceneType = sceneType;
        this.optType = optType;
        this.textResource = textResource;
    }

    /**
     * Runs the scene's action through the listener, for example a mode switch or an exit trigger.
     */
    public abstract void doAction(EventListener eventListener);

    @Override
    public final int getOptType() {
        return this.optType;
    }

    @Override
    public boolean getPersistOnLensSwitch() {
        return false;
    }

    @Override
    public final Scene$Type getSceneType() {
        return this.sceneType;
    }

    @Override
    public final int getTextResource() {
        return this.textResource;
    }
}
