/*
 * Groups window queries in a private-constructor class reached via getInstance(Context). Its parts
 * are a nested LayoutParams of static int getters for window types and a one-method key listener
 * interface. Methods return a cutout flag, a task's Rect, a registration boolean and a Bundle.
 * Every concrete body throws a RuntimeException.
 */
package motorola.core_services.window;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

public class MotoWindowManager {
    private MotoWindowManager() {
        throw new RuntimeException("Stub!");
    }

    public static class LayoutParams {
        /**
         * LayoutParams also has a private, throwing constructor, so its int values are reachable
         * only through the static getters.
         */
        private LayoutParams() {
            throw new RuntimeException("Stub!");
        }

        public static int getConstantInt_TYPE_MOTO_TRUSTED_APPS_OVERLAY() {
            throw new RuntimeException("Stub!");
        }

        public static int getConstantInt_TYPE_AOD_DREAM() {
            throw new RuntimeException("Stub!");
        }

        public static int getConstantInt_TYPE_AOD_DREAM_OVERLAY() {
            throw new RuntimeException("Stub!");
        }

        public static int getConstantInt_TYPE_LIGHTS_OVERLAY() {
            throw new RuntimeException("Stub!");
        }

        public static int getConstantInt_TYPE_MOTO_CLI_WINDOW() {
            throw new RuntimeException("Stub!");
        }
    }

    /**
     * As a single-method interface, ShortcutKeyListener can be supplied as a lambda taking an int
     * and a long.
     */
    public interface ShortcutKeyListener {
        void onShortcutKeyPressed(int i, long j);
    }

    public static MotoWindowManager getInstance(Context context) {
        throw new RuntimeException("Stub!");
    }

    public boolean isTopRunningClippedByCutout() {
        throw new RuntimeException("Stub!");
    }

    public Rect getTaskBound(int taskId) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Takes a long display id, where getTaskBound takes an int task id, and reports the
     * registration outcome as a boolean.
     */
    public boolean registerShortcutKeyByDisplay(long displayId, ShortcutKeyListener listener) {
        throw new RuntimeException("Stub!");
    }

    public Bundle getLastMousePosition() {
        throw new RuntimeException("Stub!");
    }
}
