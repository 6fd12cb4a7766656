package com.motorola.camera.scenedetection.scene;

/**
 * Common view of a detected scene: its op type, whether it survives a lens switch, its type, and
 * the string resource for its text.
 */
public interface Scene {
    int getOptType();

    boolean getPersistOnLensSwitch();

    Scene$Type getSceneType();

    int getTextResource();
}
