/*
 * One static setter takes a package name, a uid and a flag; the private constructor and the setter
 * both throw a RuntimeException.
 */
package motorola.wrap.android.app;

public class NotificationManager_wrap {
    private NotificationManager_wrap() {
        throw new RuntimeException("Stub!");
    }

    public static void setNotificationsEnabledForPackage(String packageName, int serviceUid, boolean enabled) {
        throw new RuntimeException("Stub!");
    }
}
