/*
 * Groups game-mode, per-app optimization, waterfall package, key-event, power-off alarm and
 * sampling-detection calls on an instance from getInstance(Context). setGameModeState and the
 * app-opt methods carry values in Bundles. Observers and listeners are added and removed by the
 * same object, keyed by optKey or keyCode where those arguments appear. Every body here throws
 * RuntimeException.
 */
package motorola.core_services.misc;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceControl;

import java.util.ArrayList;
import java.util.List;

public class MotoExtendManager {
    /**
     * Each constant's value differs from its own name. For example, GAME_MODE_DISPLAY is just
     * "display". Code that builds or compares keys must use the values exactly as written rather
     * than derive them from the names.
     */
    public static final String GAME_MODE_ABILITY_WIFI_LOW_LATENCY = "game_wifi_low_latency";
    public static final String GAME_MODE_DISABLE_HARDWARE_KEYS = "disable_hardware_keys";
    public static final String GAME_MODE_DISPLAY = "display";
    public static final String GAME_MODE_DISPLAY_ENHANCE_ENABLE = "display_enhance_enable";
    public static final String GAME_MODE_FORCE_FREEFORM_LANDSCAPE_PACKAGES = "game_mode_force_freeform_landscape_packages";
    public static final String GAME_MODE_FORCE_FREEFORM_PACKAGES = "game_mode_force_freeform_packages";
    public static final String GAME_MODE_FORCE_REFRESH_RATE = "force_refresh_rate";
    public static final String GAME_MODE_FREEFORM_DEFAULT_PORT_WIDTH_HEIGHT_PERCENTAGE = "game_mode_freeform_default_port_width_height_precentage";
    public static final String GAME_MODE_FREEFORM_DEFAULT_PORT_WIDTH_PERCENTAGE = "game_mode_freeform_default_port_width_precentange";
    public static final String GAME_MODE_FREEFORM_LAUNCH_BOUNDS = "game_mode_freeform_launchbounds";
    public static final String GAME_MODE_FREEFORM_LAUNCH_BOUNDS_LANDSCAPE = "game_mode_freeform_launchbounds_landscape";
    public static final String GAME_MODE_GAME_FPS_OBSERVER = "game_fps_observer";
    public static final String GAME_MODE_GAME_PACKAGE_NAME = "game_package_name";
    public static final String GAME_MODE_GAME_POWER_SAVE_MODE = "game_power_save_mode";
    public static final String GAME_MODE_PERFORMANCE_ENHANCE_ENABLE = "performance_enhance_enable";
    public static final String GAME_MODE_PERF_MODE_OBSERVER = "perf_mode_observer";
    public static final String GAME_MODE_TOUCH_ENHANCE_ENABLE = "touch_enhance_enable";
    public static final String GAME_MODE_WIFI_LOW_LATENCY_ENABLE = "game_mode_wifi_low_latency_enable";
    public static final String MAXE_ABILITY_BALANCE_MODE = "maxe_balance_mode";
    public static final String MAXE_ABILITY_TURBO_MODE = "maxe_turbo_mode";

    /**
     * With one abstract method this interface can be a lambda. It is registered and unregistered
     * per keyCode.
     */
    public interface KeyEventListener {
        void onReceive(KeyEvent keyEvent);
    }

    /**
     * It declares no abstract method, so it is not a functional interface and cannot be a lambda.
     * An implementer that does not override onSampleCollected gets the RuntimeException from the
     * default body whenever that method is invoked.
     */
    public interface OnSamplingDetectionListener {
        default void onSampleCollected(float degree) {
            throw new RuntimeException("Stub!");
        }
    }

    private MotoExtendManager() { throw new RuntimeException("Stub!"); }

    public static MotoExtendManager getInstance(Context context) { throw new RuntimeException("Stub!"); }

    public void setGameModeState(boolean enabled, Bundle params) { throw new RuntimeException("Stub!"); }

    /**
     * The add and remove calls each change one package name and return a boolean.
     * setWaterfallExpandedPackages takes a whole array, and the getter returns an array.
     */
    public boolean addWaterfallExpandedPackage(String packageName) { throw new RuntimeException("Stub!"); }

    public boolean removeWaterfallExpandedPackage(String packageName) { throw new RuntimeException("Stub!"); }

    public boolean setWaterfallExpandedPackages(String[] packageNames) { throw new RuntimeException("Stub!"); }

    public String[] getWaterfallExpandedPackages() { throw new RuntimeException("Stub!"); }

    public void switchInputMethod(String method) { throw new RuntimeException("Stub!"); }

    /**
     * setAppOptState and getAppOptState are addressed by the same packageName and optKey pair,
     * with the value carried in a Bundle.
     */
    public boolean setAppOptState(String packageName, String optKey, Bundle optValue) { throw new RuntimeException("Stub!"); }

    public Bundle getAppOptState(String packageName, String optKey) { throw new RuntimeException("Stub!"); }

    /**
     * Registration takes an int state besides the optKey, but unregistering takes only the optKey
     * and the observer.
     */
    public void registerGameOptObserver(String optKey, int state, MotoGameOptObserver observer) { throw new RuntimeException("Stub!"); }

    public void unregisterGameOptObserver(String optKey, MotoGameOptObserver observer) { throw new RuntimeException("Stub!"); }

    public void registerWaterfallObserver(MotoWaterfallObserver observer) { throw new RuntimeException("Stub!"); }

    public void unRegisterWaterfallObserver(MotoWaterfallObserver observer) { throw new RuntimeException("Stub!"); }

    public boolean isTouchEnhanceSupported() { throw new RuntimeException("Stub!"); }

    public boolean isDisplayEnhanceSupported() { throw new RuntimeException("Stub!"); }

    public void registerKeyEventListener(int keyCode, KeyEventListener listener) { throw new RuntimeException("Stub!"); }

    public void unregisterKeyEventListener(int keyCode, KeyEventListener listener) { throw new RuntimeException("Stub!"); }

    public boolean setPowerOffAlarm(long timeInMillis) { throw new RuntimeException("Stub!"); }

    public List<String> getAppOptAbilities() { throw new RuntimeException("Stub!"); }

    /**
     * getAppOptAbilities is declared as a List, while this method returns the concrete ArrayList
     * type.
     */
    public ArrayList<String> getGameModeStateAbilities() { throw new RuntimeException("Stub!"); }

    /**
     * The listener is attached with a type, a SurfaceControl and a Rect, but it is removed by the
     * listener alone.
     */
    public void setSamplingDetectionListener(OnSamplingDetectionListener listener, int type, SurfaceControl surfaceControl, Rect rect) { throw new RuntimeException("Stub!"); }

    public void removeSamplingDetectionListener(OnSamplingDetectionListener listener) { throw new RuntimeException("Stub!"); }

    public boolean enableButtonTouchEventMap(String packageName) { throw new RuntimeException("Stub!"); }

    public boolean isMotoSxfSupported() { throw new RuntimeException("Stub!"); }
}
