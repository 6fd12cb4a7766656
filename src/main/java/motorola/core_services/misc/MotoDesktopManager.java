/*
 * Offers only static checks, since the constructor is private: one global support check, one
 * Context-based connection check and three per-Display mode checks. Every body throws
 * RuntimeException.
 */
package motorola.core_services.misc;

import android.content.Context;
import android.view.Display;

public class MotoDesktopManager {
    private MotoDesktopManager() { throw new RuntimeException("Stub!"); }

    public static boolean isDesktopSupported() { throw new RuntimeException("Stub!"); }

    public static boolean isDesktopConnected(Context context) { throw new RuntimeException("Stub!"); }

    public static boolean isMobileUiMode(Display display) { throw new RuntimeException("Stub!"); }

    public static boolean isDesktopMode(Display display) { throw new RuntimeException("Stub!"); }

    public static boolean isAppStreamMode(Display display) { throw new RuntimeException("Stub!"); }
}
