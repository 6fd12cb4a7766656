/*
 * A concrete observer whose three callbacks each report a pid and uid, plus an int of service
 * types, a boolean, or nothing more. Every body throws, so a subclass must override each callback
 * it expects to receive.
 */
package motorola.wrap.android.app;

public class ProcessObserver_wrap {
    public ProcessObserver_wrap() {
        throw new RuntimeException("Stub!");
    }

    public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
        throw new RuntimeException("Stub!");
    }

    public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
        throw new RuntimeException("Stub!");
    }

    public void onProcessDied(int pid, int uid) {
        throw new RuntimeException("Stub!");
    }
}
