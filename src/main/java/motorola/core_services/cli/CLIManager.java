package motorola.core_services.cli;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.UserHandle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * CLIManager provides access to CLI specific functionalities.
 *
 */
public class CLIManager {

    /**
     * Name under which this service is registered and looked up.
     */
    public final static String SERVICE = "climanager";

    // Device state constants
    public static final int DEVICE_UNKNOWN = -1;
    /**
     * Device states are ordered from closed to open; DEVICE_UNKNOWN sits below them at -1.
     */
    public static final int DEVICE_CLOSED_HALL = 0;
    public static final int DEVICE_CLOSED = 1;
    public static final int DEVICE_TENT = 2;
    public static final int DEVICE_STAND = 3;
    public static final int DEVICE_LAPTOP = 4;
    public static final int DEVICE_OPEN = 5;

    // Display mode constants
    public static final int DISPLAYMODE_DEFAULT = 0;
    /**
     * Only two display modes exist, matching the "currently 2" note on DisplayMode.
     */
    public static final int DISPLAYMODE_FULL = 1;

    // SnippetCli device state change and extras
    public static final String ACTION_DEVICE_STATE_CHANGE = "com.motorola.hardware.action.ACTION_DEVICE_STATE_CHANGE";
    /**
     * Extra carried by ACTION_DEVICE_STATE_CHANGE; its value is one of the DEVICE_ constants.
     */
    public static final String EXTRA_DEVICE_STATE = "com.motorola.hardware.extra.DEVICE_STATE";

    /**
     * Display identifier for the CLI screen.
     */
    public static final int CLI_DISPLAY = 1;

    // Lid state constants
    public static final int LID_ABSENT   = -1;
    /**
     * LID_ABSENT is -1 so that 0 and 1 can keep the plain closed and open meanings.
     */
    public static final int LID_CLOSED   =  0;
    public static final int LID_OPEN     =  1;

    // Lid state change and extra
    public static final String ACTION_LID_STATE_CHANGE = "com.motorola.hardware.action.ACTION_LID_STATE_CHANGE";
    /**
     * Extra carried by ACTION_LID_STATE_CHANGE; its value is one of the LID_ constants.
     */
    public static final String EXTRA_LID_STATE = "com.motorola.hardware.extra.LID_STATE";


    /**
     * Permission name tied to CLI access.
     */
    public static final String PERMISSION_ACCESS_CLI = "com.motorola.hardware.ACCESS_CLI";

    /**
     * Values accepted by setCliTransition and returned by queryCliTransition.
     */
    public static final int CLITRANSITION_NEVER = 0;
    public static final int CLITRANSITION_ASK_EVERYTIME = 1;
    public static final int CLITRANSITION_ALWAYS = 2;

    /*
     * Access info flags
     */
    // dev flags
    /**
     * Flag used when querying access infor for a package. This indicates that
     * the access is set by a user (and not default package settings).
     */
    public static final int MATCH_SET_BY_USER = 0x00000001;

    /**
     * Flag used when querying access infor for a package. This indicates that
     * the access is enable by system pre-defined.
     */
    public static final int MATCH_PRE_GRANTED = 0x00000002;

    // match flags
    /**
     * Flag used when querying access infor for a package. This indicates that
     * package CLI access is allowed.
     */
    public static final int MATCH_ACCESS_ALLOWED = 0x00000004;

    /**
     * Flag used when querying access infor for a package. This indicates that
     * package CLI access is denied.
     */
    public static final int MATCH_ACCESS_DENIED = 0x00000008;

    /**
     * Flag used when querying access infor for a package. This indicates that
     * package CLI transition is allowed.
     */
    public static final int MATCH_TRANSITION_ALLOWED = 0x00000010;

    /**
     * Flag used when querying access infor for a package. This indicates that
     * package CLI transition is denied.
     */
    public static final int MATCH_TRANSITION_DENIED = 0x00000020;

    /**
     * Flag used when querying access infor for a package. This indicates that
     * package CLI is only HOME.
     */
    public static final int MATCH_CLI_ONLY = 0x00000040;

    /**
     * Flag used when querying access infor for a package. This indicates that
     * CLI is present on CLI only displays.
     */
    public static final int MATCH_PRESENT_ON_CLI_ONLY = 0x00000080;

    /**
     * Flag used when querying access infor for a package. This indicates that
     * CLI transition is internal in file and can not be changed.
     */
    public static final int MATCH_TRANSITION_INTERNAL = 0x00000100;

    /**
     * Flag used when querying access infor for a package. State search all components.
     */
    public static final int MATCH_ALL = 0x000001FF;

    // CLI operation modes
    /**
     * CLI operation mode: allowed.
     * @hide
     */
    public static final int OPMODE_ALLOWED = 0;

    /**
     * CLI operation mode: ignored.
     * @hide
     */
    public static final int OPMODE_IGNORED = 1;

    /**
     * CLI operation mode: default.
     * @hide
     */
    public static final int OPMODE_DEFAULT = 2;

    // CLI feature requests
    /**
     * Feature used to request support for various device states as defined in
     * {@code @DeviceState}.
     */
    public static final int FEATURE_DEVICE_STATES = 0;
    /**
     * Feature used to request support for snippet CLI.
     */
    public static final int FEATURE_SNIPPET_CLI = 1;
    /**
     * Feature used to request support for Flexible window.
     */
    public static final int FEATURE_FLEXIBLE_WINDOW = 2;
    /**
     * Feature used to request support for AppContinuity at will.
     */
    public static final int FEATURE_APP_CONTINUITY_AT_WILL = 3;
    /**
     * Feature used to request support for free rotation
     */
    public static final int FEATURE_FREE_ROTATION = 4;
    /**
     * Feature used to request support for LSCLI
     */
    public static final int FEATURE_SMALL_CLI = 5;


    // CLI Orientations
    /**
     * Request the different orientation
     * @hide
     */
    public static final int ORIENTATION_SENSORPORTRAIT = 16;

    /**
     * Request the different orientation
     * @hide
     */
    public static final int ORIENTATION_FULLSCREEN = 17;

    // Snippet CLI constants
    /**
     * Identifies one possible state of the device. This setting is used to
     * represent a device state. See current device state to know what CLI
     * constants can be used.
     *
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceState{}

    /**
     * Identifies one possible display mode that could be available. Display
     * mode is app dependent so it's up to the app developper to define the
     * various modes (currently 2) that can be supported.
     *
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DisplayMode{}

    /**
     * Identifies lid state.
     *
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LidState{}

    /**
     * Identifies features available on the platform.
     *
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Feature{}

    /**
     * Identifies Display mode orientation.
     *
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation{}

    /**
     * Given to {@link CLIManager#queryCliAccess(String, String)} and
     * {@link CLIManager#queryCliAccessAsUser(String, String, UserHandle)} to identify how the access result
     * should be filtered.
     *
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AccessInfoFlags{}

    /**
     * Given to {@link CLIManager#setCliTransition(String, int)} and
     * {@link CLIManager#setCliTransitionAsUser(String, int, UserHandle)} to indicate the desired CLI
     * transition state.
     *
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CliTransition{}

    /**
     * Public and mutable, so any caller can replace the instance that getInstance is expected to
     * hand out.
     */
    public static CLIManager sInstance;

    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private CLIManager() {
        throw new RuntimeException("Stub!");
    }

    /**
     * The Context argument is expected to feed the shared instance kept in sInstance.
     */
    public static CLIManager getInstance(Context context) {
        throw new RuntimeException("Stub!");
    }

    /** @hide **/
    @Deprecated
    public boolean isSnippetCliEnabled() {
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    @Deprecated
    public static boolean isCLIStatesEnabled(Context context) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Register for snippet cli display mode change events.
     *
     * Make sure unregisterSnippetCliDisplayModeChangedListener is called
     * when the listener is no longer needed.
     *
     * @param listener the listener, must not be null
     *
     * @hide
     */
    public void registerSnippetCliDisplayModeChangedListener(
            OnSnippetCliDisplayModeChangedListener listener) {
        // A null listener is not allowed here.
        throw new RuntimeException("Stub!");
    }

    /**
     * Unregister a listener previously registered with
     * {@link CLIManager#registerSnippetCliDisplayModeChangedListener}
     *
     * Object that is unregistered from receiviing snippet cli display mode change events.
     *
     * @see OnSnippetCliDisplayModeChangedListener
     * @hide
     */
    public void unregisterSnippetCliDisplayModeChangedListener(
            OnSnippetCliDisplayModeChangedListener listener) {
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public interface OnSnippetCliDisplayModeChangedListener {
        /**
         * Returns the handler on which display mode change events are delivered.
         */
        Handler getHandler();

        /**
         * Called when a component changes its display mode.
         *
         * @param componentName which has changed its display mode.
         * @param displayMode of the component.
         *
         * @hide
         */
        default void onCliActivityDisplayModeChange(ComponentName componentName, int displayMode) {
            // This default body throws, so any real listener has to override it.
            throw new RuntimeException("Stub!");
        }
    }

    /** @hide */
    public static boolean isCLISupported() {
        throw new RuntimeException("Stub!");
    }

    /** @hide */
    public boolean cancelAutoLockContinuityAtWill() {
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public int getDeviceState() {
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public boolean queryCliAccess(String packageName) {
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public boolean queryCliAccessAsUser(String packageName, UserHandle userHandle) {
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public boolean queryCliAccess(String packageName, @AccessInfoFlags String componentClass) {
        // componentClass is a String even though AccessInfoFlags describes int flags.
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public boolean queryCliAccessAsUser(String packageName, @AccessInfoFlags String componentClass,
            UserHandle userHandle) {
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public List<String> getCliAccessPackages(@AccessInfoFlags int flags) {
        // flags is an OR of MATCH_ values; MATCH_ALL covers every one of them.
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public List<String> getCliAccessPackagesAsUser(@AccessInfoFlags int flags,
            UserHandle userHandle){
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public int queryCliTransition(String packageName) {
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public int queryCliTransitionAsUser(String packageName, UserHandle userHandle) {
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public void setCliTransition(String packageName, @CliTransition int transition) {
        // transition is one of CLITRANSITION_NEVER, ASK_EVERYTIME or ALWAYS.
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public void setCliTransitionAsUser(String packageName, @CliTransition int transition,
            UserHandle userHandle) {
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public void grantCliAccess(String packageName) {
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public void grantCliAccessAsUser(String packageName, UserHandle userHandle) {
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public void revokeCliAccess(String packageName) {
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public void revokeCliAccessAsUser(String packageName, UserHandle userHandle) {
        throw new RuntimeException("Stub!");
    }

    /** @hide */
    public boolean executeAppcontinuityTransaction() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns the candidate task for the APP Continuity feature.
     *
     * @return task info of the candidate task
     */
    public ActivityManager.RunningTaskInfo getAppContinuityCandidateTaskInfo() {
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public int getCliRealRotation() {
        throw new RuntimeException("Stub!");
    }

    /**
     * @hide
     */
    public Rect getCliDisplayCutout() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Query if a specified feature is supported by the device.
     *
     * @param feature requested feature id
     * @return {@code true} if the feature is supported;
     *              {@code false} if the feature is not supported
     */
    public boolean hasFeature(@Feature int feature) {
        // feature is one of the FEATURE_ constants, which run from 0 to 5.
        throw new RuntimeException("Stub!");
    }
}
