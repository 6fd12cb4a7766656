/*
 * Static entry points return an InputMonitor_wrap for a name and an int display id, and dispose by
 * Context alone; the public constructor and both methods throw a RuntimeException.
 */
package motorola.proxy.input;

import android.content.Context;

import motorola.wrap.android.view.InputMonitor_wrap;

public class InputManager_proxy {
    public InputManager_proxy() {
        throw new RuntimeException("Stub!");
    }

    public static InputMonitor_wrap monitorGestureInput(Context context, String name, int displayId) {
        throw new RuntimeException("Stub!");
    }

    public static void dispose(Context context) {
        throw new RuntimeException("Stub!");
    }
}
