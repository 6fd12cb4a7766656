/*
 * Answers keyguard questions through the KeyguardManager fetched from CameraApp.sInstance on every
 * call. Each query returns false, and the dismiss request does nothing, when that service is null.
 */
package com.motorola.camera.utility;

import android.app.Activity;
import android.app.KeyguardManager;

import com.motorola.camera.CameraApp;

/**
 * Keyguard queries for the launch paths: locked, secured (PIN, pattern, password), or both.
 */
public abstract class KeyguardHelper {
    private static KeyguardManager getKeyguardManager() {
        return CameraApp.sInstance.getSystemService(KeyguardManager.class);
    }

    public static boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = getKeyguardManager();
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    public static boolean isKeyguardSecure() {
        KeyguardManager keyguardManager = getKeyguardManager();
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }

    // Locked behind a secure keyguard: the camera then runs as the secure camera.
    public static boolean isSecureKeyGuardLocked() {
        // Each of the two queries fetches the manager separately, so this makes two service
        // lookups.
        return isKeyguardLocked() && isKeyguardSecure();
    }

    /**
     * With a null manager the callback is never invoked, so callers cannot rely on it to learn the
     * outcome.
     */
    public static void requestDismissKeyguard(Activity activity, KeyguardManager.KeyguardDismissCallback callback) {
        KeyguardManager keyguardManager = getKeyguardManager();
        if (keyguardManager != null) {
            keyguardManager.requestDismissKeyguard(activity, callback);
        }
    }
}
