/*
 * Builds and starts the camera activity on the main display or the CLI display from a copy of the
 * calling activity's intent. launch picks animation options, the action for a flip-open launch,
 * the target class and display. It then maps the capture mode through the two tables before
 * storing it in SettingsManager and the slider menu. LaunchManager also owns the FlipObserver that
 * reads and writes its lidValue and callback.
 */
package com.motorola.camera.launch;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.motorola.camera.Camera;
import com.motorola.camera.SecureCamera;
import com.motorola.camera.cli.camera.CliCameraActivity;
import com.motorola.camera.reflect.DisplayFW;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.KeyguardHelper;

import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * Launches the camera activity on the main or on the CLI display.
 */
public final class LaunchManager {

    /**
     * Last lid state handled by flipObserver; -1 until the first change.
     */
    public int lidValue = -1;

    /**
     * FlipObserver casts this to Camera and does nothing while it is null.
     */
    public OnLauncherManagerCallback callback;

    public final FlipObserver flipObserver;

    /**
     * Applied when launching on the main display; for example 47 and 9 both become 0, and 31
     * becomes 24.
     */
    public static final Map<Integer,Integer> CLI_TO_MAIN_MODE_MAPPING =
            kotlin.collections.MapsKt.mapOf(
                    new Pair(31, 24),
                    new Pair(9, 0),
                    new Pair(18, 6),
                    new Pair(47, 0),
                    new Pair(46, 1));

    /**
     * Applied for the CLI display; only 24 and 6 are remapped, and other modes pass through
     * unchanged to the allowed-mode check.
     */
    public static final Map<Integer,Integer> MAIN_TO_CLI_MODE_MAPPING =
            kotlin.collections.MapsKt.mapOf(
                    new Pair(24, 31),
                    new Pair(6, 18));

    /**
     * Modes, after mapping, that add the front camera extra to the intent.
     */
    public static final List<Integer> FRONT_FACING_MODES =
            kotlin.collections.CollectionsKt.listOf(48);

    public LaunchManager() {
        flipObserver = new FlipObserver(this, new Handler(Looper.getMainLooper()));
    }

    public static void launch(Activity activity, boolean onlyFlipOpenAction,
                              int launchMode, int launchDevice, boolean isSecure) {
        ActivityOptions options;

        if (onlyFlipOpenAction) {
            // A flip-open launch uses basic options; any other launch uses a custom animation with
            // both resource ids 0.
            options = ActivityOptions.makeBasic();
        } else {
            options = ActivityOptions.makeCustomAnimation(activity, 0, 0);
        }

        // The copy keeps the caller's action and extras, which the later steps overwrite or remove
        // one by one.
        Intent intent = new Intent(activity.getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.removeCategory(Intent.CATEGORY_LAUNCHER);

        if (onlyFlipOpenAction) {
            if (KeyguardHelper.isKeyguardSecure()) {
                // launchDevice 1 selects the main-display preview action; any other value,
                // including 0, selects the CLI action.
                if (launchDevice == 1) {
                    intent.setAction("motorola.camera.intent.action.STILL_IMAGE_PREVIEW_SECURE");
                } else {
                    intent.setAction("android.motorola.action.STILL_IMAGE_CAMERA_SECURE_CLI");
                }
            } else {
                if (launchDevice == 1) {
                    intent.setAction("motorola.camera.intent.action.STILL_IMAGE_PREVIEW");
                } else {
                    intent.setAction("android.motorola.action.STILL_IMAGE_CAMERA_CLI");
                }
            }
        }

        intent.removeExtra("motorola.camera.intent.extra.ANALYTICS_PROCESSED");
        intent.putExtra("com.motorola.camera.LAUNCH_ON_FLIP_CHANGED", onlyFlipOpenAction);
        if (onlyFlipOpenAction) {
            intent.putExtra("com.android.systemui.camera_launch_source", "flip_changed");
        }

        // launchDevice 0 starts the camera on the CLI display, anything else on the main display
        int launchDisplayId;
        if (launchDevice == 0) {
            launchDisplayId = DisplayFW.CLI_DISPLAY;
            intent.setClass(activity, CliCameraActivity.class);
        } else {
            launchDisplayId = 0;
            Class<?> cls = Camera.class;
            if (isSecure) {
                cls = SecureCamera.class;
            }
            intent.setClass(activity, cls);
        }

        // Example: a CLI launch with mode 24 maps to 31, which is kept only if
        // SettingsHelper.isCliAllowedMode accepts it; otherwise mode 0 is used.
        if (launchDisplayId == DisplayFW.CLI_DISPLAY) {
            Integer item = MAIN_TO_CLI_MODE_MAPPING.get(launchMode);
            if (item != null)
                launchMode = item.intValue();
            if (!SettingsHelper.isCliAllowedMode(launchMode)) {
                launchMode = 0;
            }
        } else {
            Integer item = CLI_TO_MAIN_MODE_MAPPING.get(launchMode);
            if (item != null)
                launchMode = item.intValue();
        }

        // The mapped mode is written to settings before startActivity is called.
        SettingsManager.set(SettingsManager.MODE, launchMode);
        ModeSettingsHelper.setSliderMenuMode(launchMode);

        if (FRONT_FACING_MODES.contains(launchMode)) {
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        }
        options.setLaunchDisplayId(launchDisplayId);
        activity.startActivity(intent, options.toBundle());
    }
}
