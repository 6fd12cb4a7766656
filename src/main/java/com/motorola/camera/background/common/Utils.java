package com.motorola.camera.background.common;

import android.app.ActivityManager;
import android.os.Process;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Time base and process helpers shared by the job manager and its co-processors.
 */
public abstract class Utils {

    /**
     * Current wall-clock time in nanoseconds, the unit of the stored time stamps and expiration
     * times (timeouts are added with TimeUnit.MILLISECONDS.toNanos), so stored entries can be
     * checked against it after a restart.
     */
    public static long getCurrentTime() {
        return TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
    }

    /**
     * Kills the app's co-processor processes, the named sub-processes ("package:name") other
     * than the caller's own; the main process is left alone.
     */
    public static void killProcess(ActivityManager am) {
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid != myPid && info.processName != null && info.processName.indexOf(':') >= 0) {
                Process.killProcess(info.pid);
            }
        }
    }
}
