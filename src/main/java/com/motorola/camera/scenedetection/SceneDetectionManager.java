/*
 * Both scenes sit in static volatile fields, so a write on one thread is seen by readers on others
 * without a lock; getCurrentScene reads only the current one.
 */
package com.motorola.camera.scenedetection;

import com.motorola.camera.scenedetection.scene.Scene;

/**
 * The scene detection state shared by the detection states, the capture requests and the pills:
 * the scene in effect and the scene waiting to take over. An ActionScene is only ever queued,
 * never kept as the current scene.
 */
public abstract class SceneDetectionManager {
    public static volatile Scene currentScene;
    public static volatile Scene queuedScene;

    public static Scene getCurrentScene() {
        return currentScene;
    }
}
