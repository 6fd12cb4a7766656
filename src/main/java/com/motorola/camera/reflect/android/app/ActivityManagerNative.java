package com.motorola.camera.reflect.android.app;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class implements {@link ActivityManagerNative} in a reflection safe manner
 * by enclosing all calls to private/removed API in a try..catch block.
 */
public abstract class ActivityManagerNative {
    private static final String TAG = "ActivityManagerNative";

    /**
     * This flag indicates if the reflection initialization was successful.
     */
    public static final boolean IS_INITIALIZED;

    public static Method sMethodGetDefault;

    static {
        // Stays true only if every lookup below succeeds; any failure clears it for the life of
        // the process.
        boolean isInitialized = true;
        try {
            Class<?> cAMN = Class.forName("android.app.ActivityManagerNative");
            // The result is discarded; this lookup only makes initialization fail when asInterface
            // is absent.
            cAMN.getDeclaredMethod("asInterface", IBinder.class);
            sMethodGetDefault = cAMN.getDeclaredMethod("getDefault");
        } catch (ClassNotFoundException | LinkageError | NoSuchMethodException e) {
            isInitialized = false;
            Log.w(TAG, "unable to initialize class");
        }
        IS_INITIALIZED = isInitialized;
    }

    /**
     * Retrieve the system's default/global activity manager.
     */
    public static IActivityManager getDefault() {
        if (IS_INITIALIZED && sMethodGetDefault != null) {
            try {
                // A static method, so the receiver is null. If invoke returns null, the
                // IActivityManager constructor throws NullPointerException, which is not caught
                // here.
                return new IActivityManager(sMethodGetDefault.invoke(null));
            } catch (IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException e) {
                Log.w(TAG, "unable to invoke getDefault");
            }
        }
        // Callers must handle null whenever reflection setup or the call failed.
        return null;
    }
}
