/*
 * Hooks the camera to a device audio-radar service that is reached only by reflection.
 * initAudioLensSwitch loads the manager class and its callback interface, builds a dynamic proxy
 * that forwards onStatus calls to the caller's callback, registers that proxy with a new manager
 * instance and sets the audio parameter audio_radar=1. stopAudioLensSwitch undoes this in reverse:
 * it reports status 0, sets audio_radar=0, unregisters the same proxy from the same instance and
 * clears every field. The fields of INSTANCE carry this state between the two calls, so stop must
 * run on the object that init used.
 */
package com.motorola.camera.utility;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.motorola.camera.CameraApp;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;


public final class AudioLensSwitchHelper {
    /** One helper per process: stopAudioLensSwitch must reach the registration initAudioLensSwitch made. */
    public static final AudioLensSwitchHelper INSTANCE = new AudioLensSwitchHelper();

    public AudioLensStateCallback mAudioLensStateCallback;
    public Object mProxy;
    public Method munRegisterCallback;
    public Object mAudioRadarMangerInstance;
    public Method mRegisterCallback;
    public Class mAudioRadarManager;
    public AudioManager mAudioManager;

    public interface AudioLensStateCallback {
        void onStatus(int status);
    }

    // The class of that name, or null when this device does not have it.
    private static Class classForNameOrNull(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public boolean initAudioLensSwitch(AudioLensStateCallback callback) {
        mAudioRadarManager = classForNameOrNull("com.motorola.audio.radar.AudioRadarManager");
        if (mAudioRadarManager == null) {
            Log.e("AudioLensSwitchHelper", "Can't find AudioRadarManager class");
            return false;
        }
        Class callbackClass =
                classForNameOrNull("com.motorola.audio.radar.AudioRadarManager$AudioRadarFWCallback");
        if (callbackClass == null) {
            Log.e("AudioLensSwitchHelper", "Can't find AudioRadarFWCallback interface");
            return false;
        }
        mAudioLensStateCallback = callback;
        mProxy = Proxy.newProxyInstance(
                callbackClass.getClassLoader(), new Class[]{callbackClass}, (proxy, method, args) -> {
                    String logs = Arrays.toString(args);
                    if (method.getName().equals("onStatus") && args.length == 1) {
                        int status = (Integer) args[0];
                        if (mAudioLensStateCallback != null) {
                            mAudioLensStateCallback.onStatus(status);
                        }
                        logs = String.valueOf(status);
                    }
                    return logs;
                });
        // A reflection failure here returns false but leaves mAudioRadarManager and mProxy set, so
        // stop still reports status 0 and clears the fields. Stop skips unregistering when the
        // unregister method was never found.
        try {
            Constructor constructor = mAudioRadarManager.getDeclaredConstructor(Context.class);
            mAudioRadarMangerInstance = constructor.newInstance(CameraApp.sInstance.getApplicationContext());
            mRegisterCallback = mAudioRadarManager.getDeclaredMethod("registerCallback", callbackClass);
            mRegisterCallback.setAccessible(true);
            mRegisterCallback.invoke(mAudioRadarMangerInstance, mProxy);
            munRegisterCallback = mAudioRadarManager.getDeclaredMethod("unregisterCallback", callbackClass);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | InstantiationException e) {
            Log.e("AudioLensSwitchHelper", e.getMessage(), e);
            return false;
        }
        mAudioManager = (AudioManager) CameraApp.sInstance.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            mAudioManager.setParameters("audio_radar=1");
        }
        return true;
    }

    public void stopAudioLensSwitch() {
        if (mAudioRadarManager == null) {
            return;
        }
        // Status 0 is sent before the callback is dropped, so the listener receives a last status
        // of 0.
        if (mAudioLensStateCallback != null) {
            mAudioLensStateCallback.onStatus(0);
        }
        mAudioLensStateCallback = null;
        if (mAudioManager != null) {
            mAudioManager.setParameters("audio_radar=0");
        }
        // setAccessible lets a non-public declared method be invoked. If the invocation fails, the
        // error is logged and the cleanup below still runs.
        if (munRegisterCallback != null) {
            munRegisterCallback.setAccessible(true);
            try {
                munRegisterCallback.invoke(mAudioRadarMangerInstance, mProxy);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Log.e("AudioLensSwitchHelper", e.getMessage(), e);
            }
        }
        mProxy = null;
        mAudioRadarMangerInstance = null;
        mRegisterCallback = null;
        munRegisterCallback = null;
        mAudioRadarManager = null;
        mAudioManager = null;
    }
}
