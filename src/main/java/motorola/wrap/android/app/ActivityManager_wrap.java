/*
 * Static helpers each take an ActivityManager as their first argument, in place of an instance
 * method. They cover process observer registration, starting a task from recents with an id and a
 * Bundle, and resuming app switches. Every body, constructor included, throws a RuntimeException.
 */
package motorola.wrap.android.app;

import android.app.ActivityManager;
import android.os.Bundle;

public class ActivityManager_wrap {
    public ActivityManager_wrap() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Register and unregister take the same ProcessObserver_wrap type, so unregistering needs the
     * object that was registered.
     */
    public static void registerProcessObserver(ActivityManager obj, ProcessObserver_wrap observer) {
        throw new RuntimeException("Stub!");
    }

    public static void unregisterProcessObserver(ActivityManager obj, ProcessObserver_wrap observer) {
        throw new RuntimeException("Stub!");
    }

    public static void startActivityFromRecents(ActivityManager obj, int taskId, Bundle options) {
        throw new RuntimeException("Stub!");
    }

    public static void resumeAppSwitches(ActivityManager obj) {
        throw new RuntimeException("Stub!");
    }
}
