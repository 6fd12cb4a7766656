/*
 * Owner callback; FlipObserver casts the stored instance to Camera.
 */
package com.motorola.camera.launch;

public interface OnLauncherManagerCallback {

    boolean onLaunchStarted();
}
