/*
 * Launches the camera activity from launch broadcasts and plays the haptic cue for quick launches.
 * onReceive marks an intent as pending and posts it as message 1 to mHandler, whose
 * HandlerCallback (id 0) chooses between notifying a running activity, retrying, or calling
 * onActivityStopped. onActivityStopped builds an explicit launch intent, holds a short partial
 * wake lock and starts the activity. mIntentEnqueued is state shared with that callback, which
 * resets it once it has dealt with the intent. The launch intent carries a vibrate-needed extra
 * that checkVibrate later consumes once.
 */
package com.motorola.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.MediaStore;

import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.KeyguardHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CameraIntentReceiver extends BroadcastReceiver {

    /**
     * Waveform timings used only when the device reports the haptic feature; they are played once
     * because the repeat index passed is -1.
     */
    public static final long[] VIBRATE_PATTERN = new long[] {0, 0, 113};

    public final String TAG = getClass().getSimpleName();

    public PowerManager.WakeLock mWakeLock;

    /**
     * Messages run on the looper of the thread that builds the receiver, and callback id 0 sends
     * them to the receiver branch of HandlerCallback.
     */
    public final Handler mHandler = new Handler(Looper.myLooper(), new HandlerCallback(this, 0));
    /**
     * Set by onReceive and reset by the handler callback once it has dealt with the intent, so
     * broadcasts that arrive in between are dropped.
     */
    public boolean mIntentEnqueued;

    /**
     * Hook called when the activity is already resumed; it does nothing here and can be
     * overridden.
     */
    public void onActivityRunning(Intent intent) {}

    public void onActivityStopped(Context context, Intent intent) {
        // The platform's secure still-image action and the secure preview action open
        // SecureCamera, and every other action opens Camera.
        Class<?> activity =
                (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(intent.getAction())
                                || "motorola.camera.intent.action.STILL_IMAGE_PREVIEW_SECURE"
                                        .equals(intent.getAction()))
                        ? SecureCamera.class
                        : Camera.class;

        // Set the class to launch the activity from
        createCameraIntent(intent, context.getPackageName(), activity.getName());
        // Keep the launch out of recents while the secure keyguard is locked
        if (KeyguardHelper.isSecureKeyGuardLocked()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }

        // checkVibrate reads this extra later and sets it to false, so the launch vibrates at most
        // once.
        intent.putExtra("android.intent.extra.IS_VIBRATE_NEEDED", true);

        // The wake lock is created on first use and then reused for later launches.
        if (mWakeLock == null) {
            PowerManager powerManager =
                    (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        }

        // Releasing first keeps the reference-counted lock at a single hold, so each launch only
        // restarts the 3000 ms timeout.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock.acquire(3000);

        // Resume app switches through the hidden activity manager API, if present
        try {
            // If lookup or invocation fails with one of the caught exception types, the exception
            // is ignored and the launch still goes ahead.
            Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Class<?> activityManagerInterface = Class.forName("android.app.IActivityManager");

            Method getDefault = activityManagerNative.getDeclaredMethod("getDefault");

            Method resumeAppSwitches = activityManagerInterface.getDeclaredMethod("resumeAppSwitches");

            Object activityManager = getDefault.invoke(null);
            resumeAppSwitches.invoke(activityManager);
        } catch (IllegalArgumentException
                | IllegalAccessException
                | ClassNotFoundException
                | NoSuchMethodException
                | InvocationTargetException ignored) {
        }

        // Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which
        // createCameraIntent sets.
        context.startActivity(intent);
    }

    /**
     * Hands the intent to the handler; further intents are ignored while one is still pending.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (mIntentEnqueued) {
            // skip duplicated intent
            return;
        }
        mIntentEnqueued = true;

        mHandler.sendMessage(mHandler.obtainMessage(1, intent));
    }

    /**
     * Sets the component only when packageName is non-null and adds the quick-launch category.
     * setFlags replaces every earlier flag, so callers must add extra flags afterwards, as
     * onActivityStopped does with EXCLUDE_FROM_RECENTS.
     */
    public static void createCameraIntent(Intent intent, String packageName, String clsName) {
        if (packageName != null) {
            intent.setClassName(packageName, clsName);
        }
        intent.addCategory("motorola.intent.category.QUICK_LAUNCH");

        final int flags =
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION;
        intent.setFlags(flags);
    }

    /**
     * The context is used only for the feature check, and the vibrator comes from
     * CameraApp.sInstance. Devices with the haptic feature play VIBRATE_PATTERN and others play a
     * one-shot of duration ms at the default amplitude (-1). On API 33 and later,
     * hardware-feedback usage attributes are attached.
     */
    public static void vibrateForQuickCapture(Context context, long duration) {
        Vibrator vibrator = CameraApp.sInstance.getSystemService(VibratorManager.class)
                .getDefaultVibrator();
        if (context.getPackageManager().hasSystemFeature("com.motorola.haptic")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                vibrator.vibrate(VibrationEffect.createWaveform(VIBRATE_PATTERN, -1),
                        VibrationAttributes.createForUsage(
                                VibrationAttributes.USAGE_HARDWARE_FEEDBACK));
            } else {
                vibrator.vibrate(VibrationEffect.createWaveform(VIBRATE_PATTERN, -1));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, -1),
                    VibrationAttributes.createForUsage(VibrationAttributes.USAGE_HARDWARE_FEEDBACK));
        } else {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, -1));
        }
    }

    /** Vibrates once for a quick draw launch that asked for it. */
    public static void checkVibrate() {
        final CaptureIntent intent =
                (CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue;
        // Vibrates only when the current capture intent is a quick-draw launch and still carries
        // the extra set by onActivityStopped.
        Boolean shouldVibrate = intent.isQuickDrawLaunch()
                && intent.mIntent.getBooleanExtra("android.intent.extra.IS_VIBRATE_NEEDED", false);
        if (shouldVibrate) {
            // The extra is cleared before the thread starts, so a second call made during the
            // delay does not vibrate again.
            intent.mIntent.putExtra("android.intent.extra.IS_VIBRATE_NEEDED", false);
            new Thread(
                            () -> {
                                try {
                                    // The 500 ms delay runs on a new thread so the caller is not
                                    // blocked, and an interrupt only makes the vibration start
                                    // early.
                                    Thread.sleep(500);
                                } catch (InterruptedException exception) {
                                    // no-op
                                }
                                vibrateForQuickCapture(
                                        CameraApp.sInstance.getBaseContext(), 113);
                            })
                    .start();
        }
    }
}
