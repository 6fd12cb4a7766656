/*
 * Exposes a singleton-style API in which every constructor and method body throws a
 * RuntimeException with the message "Stub!", so no call returns a value or changes any state. This
 * includes the default methods of both listener interfaces. The constructor is private, which
 * leaves the static getInstance factory as the only public entry point, and that factory throws
 * before any instance exists. Listeners are passed to paired register and unregister methods. Both
 * listener interfaces make getHandler the one method an implementer must write.
 */
package motorola.core_services.activity;

public class MotoActivityManager {
    /**
     * Being private, this keeps outside code from constructing or subclassing the class, and a
     * reflective call with access overridden still ends in the throw.
     */
    private MotoActivityManager() { throw new RuntimeException("Stub!"); }
    /**
     * Throws before any instance is created, so no caller can get a MotoActivityManager here and
     * the instance methods below have no reachable receiver.
     */
    public static MotoActivityManager getInstance(android.content.Context context) { throw new RuntimeException("Stub!"); }

    public void setDesktopRestartModeByPackages(java.util.List<java.lang.String> packages, java.util.List<java.lang.String> modes) { throw new RuntimeException("Stub!"); }

    public java.util.List<java.lang.String> getDesktopRestartModeByPackages(java.util.List<java.lang.String> packages) { throw new RuntimeException("Stub!"); }

    public boolean canKillAndRestart(int userId) { throw new RuntimeException("Stub!"); }

    public void killAndRestart(int userId, boolean immediately) { throw new RuntimeException("Stub!"); }

    public void addLockedApps(java.util.List<java.lang.String> packages, int userId) { throw new RuntimeException("Stub!"); }

    public void removeLockedApps(java.util.List<java.lang.String> packages, int userId) { throw new RuntimeException("Stub!"); }

    public java.util.List<java.lang.String> getLockedApps(int userId) { throw new RuntimeException("Stub!"); }

    public boolean isForcedImmersiveFullScreen(int type, java.lang.String panelName) { throw new RuntimeException("Stub!"); }

    public java.util.List<java.lang.String> getForceImmersiveFullScreenBlackList() { throw new RuntimeException("Stub!"); }

    public java.util.List<java.lang.String> getPackagesOfForceImmersiveFullScreen() { throw new RuntimeException("Stub!"); }

    public void enableForcedImmersiveFullScreen(java.util.List<java.lang.String> cmps) { throw new RuntimeException("Stub!"); }

    public void disableForcedImmersiveFullScreen(java.util.List<java.lang.String> cmps) { throw new RuntimeException("Stub!"); }

    public void registerActivityStateChangedListener(MotoActivityManager.OnActivityStateChangedListener listener) { throw new RuntimeException("Stub!"); }

    /**
     * This overload takes a package list as well as the listener, and it throws the same way as
     * the one-argument form.
     */
    public void registerActivityStateChangedListener(MotoActivityManager.OnActivityStateChangedListener listener, java.util.List<java.lang.String> packages) { throw new RuntimeException("Stub!"); }

    public void unregisterActivityStateChangedListener(MotoActivityManager.OnActivityStateChangedListener listener) { throw new RuntimeException("Stub!"); }

    public boolean isUnlockAppLock(int userId, java.lang.String reason) { throw new RuntimeException("Stub!"); }

    public void unlockAppLock(int userId, java.lang.String reason) { throw new RuntimeException("Stub!"); }

    public void lockAppLock(int userId) { throw new RuntimeException("Stub!"); }

    public void lockAppLockByApp(int userId, java.lang.String key) { throw new RuntimeException("Stub!"); }

    public void registerAppLockStateChangedListener(MotoActivityManager.OnAppLockStateChangeListener listener) { throw new RuntimeException("Stub!"); }

    public void unregisterAppLockStateChangedListener(MotoActivityManager.OnAppLockStateChangeListener listener) { throw new RuntimeException("Stub!"); }

    public java.util.List<java.lang.String> getAppLockStateSupportedKeys() { throw new RuntimeException("Stub!"); }

    /**
     * Static, so it can be called without an instance, unlike the surrounding methods, but it
     * still throws for any Activity argument, null included.
     */
    public static boolean isInMultiWindowModeForSystemApp(android.app.Activity activity) { throw new RuntimeException("Stub!"); }

    public void appNotRespondByManually(java.lang.String packageName) { throw new RuntimeException("Stub!"); }

    public interface OnActivityStateChangedListener {
        public abstract android.os.Handler getHandler();

        /**
         * The default body throws, so an implementer that does not override this callback gets a
         * RuntimeException whenever it is invoked, and the same holds for the two callbacks that
         * follow.
         */
        public default void onStartedActivityChange(android.content.ComponentName component, android.app.ActivityManager.RunningTaskInfo taskInfo, boolean set) { throw new RuntimeException("Stub!"); }

        public default void onResumedActivityChange(android.content.ComponentName component, android.app.ActivityManager.RunningTaskInfo taskInfo, boolean set) { throw new RuntimeException("Stub!"); }

        public default void onTopResumedActivityChange(android.content.ComponentName component, android.app.ActivityManager.RunningTaskInfo taskInfo, boolean set) { throw new RuntimeException("Stub!"); }
    }

    public interface OnAppLockStateChangeListener {
        public abstract android.os.Handler getHandler();

        /**
         * Like the activity listener's callbacks, this default throws unless the implementer
         * overrides it.
         */
        public default void sendResult(android.os.Bundle extras) { throw new RuntimeException("Stub!"); }
    }
}
