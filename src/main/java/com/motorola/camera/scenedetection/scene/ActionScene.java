/*
 * Base for scenes that respond by doing an action rather than by tagging capture requests.
 * Subclasses implement doAction with the EventListener they are given. This class stores the scene
 * type, opt type and text resource passed to its constructor and returns them through final Scene
 * getters.
 */
package com.motorola.camera.scenedetection.scene;

import com.motorola.camera.EventListener;

public abstract class ActionScene implements Scene {

    public static final ActionScene.Companion COMPANION = new ActionScene.Companion();

    public static final String TAG = ActionScene.Companion.class.getSimpleName();
    public final int optType;
    public final Scene.Type sceneType;
    public final int textResource;

    public ActionScene(final Scene.Type sceneType, final int optType, final int textResource) {
        this.sceneType = sceneType;
        this.optType = optType;
        this.textResource = textResource;
    }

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
    public final Scene.Type getSceneType() {
        return this.sceneType;
    }

    @Override
    public final int getTextResource() {
        return this.textResource;
    }

    /**
     * Gives the subclasses the tag they log with.
     */
    public static final class Companion {
        public final String getTAG() {
            return TAG;
        }
    }
}
