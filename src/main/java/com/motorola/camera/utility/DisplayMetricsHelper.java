/*
 * Computes display sizes and density for camera layout, turning rotated readings into unrotated or
 * portrait width and height. getDisplayRealSize reads the full size of a chosen display, and
 * getRealSizeWithDecor sizes the activity's window, taking a title bar off in desktop windows. The
 * static mMainDisplaySize is shared state: updateMainDisplaySize must run before
 * getMainDisplayRealSize returns anything but (0,0). Desktop mode is read from
 * CameraApp.sInstance, which must already exist.
 */
package com.motorola.camera.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.reflect.DisplayFW;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class DisplayMetricsHelper {

    private static final String TAG = "DisplayMetricsHelper";

    /**
     * Replaced by a new Point on each update, so a reference taken earlier keeps the old size.
     */
    public static Point mMainDisplaySize = new Point();

    public static float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static Point getDisplayRealSize(Context context, boolean isCliEnable) {
        int displayId = Display.DEFAULT_DISPLAY;
        // Reads DisplayFW.CLI_DISPLAY instead of the default display.
        if (isCliEnable) {
            displayId = DisplayFW.CLI_DISPLAY;
        }
        Point realSize = new Point();
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        // With no display manager or no such display, the result stays (0,0).
        if (displayManager != null) {
            Display display = displayManager.getDisplay(displayId);
            if (display != null) {
                int rotation = 0;
                display.getRealSize(realSize);
                // In desktop mode the rotation stays 0, so the size is returned as read.
                if (!CameraApp.sInstance.mDesktopMode) {
                    rotation = display.getRotation();
                }
                // Swapping gives the size at rotation 0. For example, a 2400x1080 reading at
                // ROTATION_90 becomes (1080, 2400).
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    realSize = new Point(realSize.y, realSize.x);
                }
            }
        }

        return realSize;
    }

    public static Point getMainDisplayRealSize() {
        // Only warns, and still returns the uninitialized (0,0) point.
        if (mMainDisplaySize.x == 0 || mMainDisplaySize.y == 0) {
            Log.w(TAG, "Main display size not initialized yet");
        }
        return mMainDisplaySize;
    }

    @SuppressWarnings("deprecation")
    public static Point getRealSizeWithDecor(Activity activity, boolean orientationLocked) {
        Display display = activity.getDisplay();
        Point realSize = new Point();
        // getSize gives the app area. At density 2.75 the 48dp bar takes 132 px off the height.
        if (isWindowInDesktopMode(activity)) {
            display.getSize(realSize);
            // Leave room for the 48dp window decoration
            realSize.y = (int) (realSize.y - activity.getResources().getDisplayMetrics().density * 48.0f);
        } else {
            display.getRealSize(realSize);
            // Forces portrait, so (2400, 1080) becomes (1080, 2400), unless orientation is locked
            // or desktop mode is on.
            if (!orientationLocked && !CameraApp.sInstance.mDesktopMode && realSize.x > realSize.y) {
                realSize = new Point(realSize.y, realSize.x);
            }
        }
        return realSize;
    }

    public static boolean isWindowInDesktopMode(Activity activity) {
        if (!CameraApp.sInstance.mDesktopMode) {
            return false;
        }

        boolean inMultiWindowMode = activity.isInMultiWindowMode();
        try {
            // When the activity class has this method, its result replaces isInMultiWindowMode. On
            // any caught failure the public value is kept.
            Method method = activity.getClass().getMethod("isInMultiWindowModeForSystemApp");
            inMultiWindowMode = (Boolean) method.invoke(activity);
        } catch (NoSuchMethodException e) {
            // Ignore
        } catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
            Log.e(TAG, "Unable to invoke method isInMultiWindowModeForSystemApp", e);
        }

        return inMultiWindowMode;
    }

    /**
     * Set the main display size (default display on the device).
     * Note: this is not necessarily the display on which the application is currently shown!
     */
    public static void updateMainDisplaySize(Context baseContext) {
        //[CLI] baseContext should not be camera app.
        if (FeaturesUtil.SUPPORT_CLI && (baseContext == CameraApp.sInstance)) {
            // The stack trace is logged, but the size is still updated from this context.
            Log.e(TAG, "updateMainDisplaySize, wrong context being used.", new Throwable());
        }
        mMainDisplaySize = getDisplayRealSize(baseContext, false);
    }
}
