/*
 * Exposes power values through static getters, one per named String or int constant. It also gives
 * an instance reached via getInstance(Context) for dimming, for registering a callback paired with
 * a Handler, and for stylus queries. Every concrete body throws a RuntimeException, so the getters
 * return no value and no state links the methods. The callback interface is the part whose shape
 * callers must implement themselves.
 */
package motorola.core_services.power;

import android.content.Context;
import android.os.Handler;

public class MotoPowerManager {
    private MotoPowerManager() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Each constant sits behind a getter rather than a field, so callers read it through a method
     * call at run time; each getter here throws instead of returning.
     */
    public static String getConstantString_EXTRA_SCREEN_OFF_REASON() {
        throw new RuntimeException("Stub!");
    }

    public static String getConstantString_ACTION_SCREEN_BRIGHT() {
        throw new RuntimeException("Stub!");
    }

    public static String getConstantString_ACTION_SCREEN_DIM() {
        throw new RuntimeException("Stub!");
    }

    public static String getConstantString_ACTION_SCREEN_PRE_DIM() {
        throw new RuntimeException("Stub!");
    }

    public static String getConstantString_ACTION_SCREEN_OFF_REASON() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Nothing shown fixes the numeric values, distinctness or order of the int constants returned
     * from here down to the state getters.
     */
    public static int getConstantInt_WIRELESS_POWER_SHARE_SUCCESS() {
        throw new RuntimeException("Stub!");
    }

    public static int getConstantInt_WIRELESS_POWER_SHARE_ERROR_UNKNOWN() {
        throw new RuntimeException("Stub!");
    }

    public static int getConstantInt_WIRELESS_POWER_SHARE_ERROR_NOT_AVAILABLE() {
        throw new RuntimeException("Stub!");
    }

    public static int getConstantInt_WIRELESS_POWER_SHARE_ERROR_HW_NOT_PRESENT() {
        throw new RuntimeException("Stub!");
    }

    public static int getConstantInt_WIRELESS_POWER_SHARE_UNAVAIL_REASON_POWER_SAVER() {
        throw new RuntimeException("Stub!");
    }

    public static int getConstantInt_WIRELESS_POWER_SHARE_UNAVAIL_REASON_UNKNOWN() {
        throw new RuntimeException("Stub!");
    }

    public static int getConstantInt_WIRELESS_POWER_SHARE_UNAVAIL_REASON_BATTERY_LOW() {
        throw new RuntimeException("Stub!");
    }

    public static int getConstantInt_WIRELESS_POWER_SHARE_UNAVAIL_REASON_TEMPERATURE_HIGH() {
        throw new RuntimeException("Stub!");
    }

    public static int getConstantInt_WIRELESS_POWER_SHARE_UNAVAIL_REASON_HW_UNAVAILABLE() {
        throw new RuntimeException("Stub!");
    }

    public static int getConstantInt_WIRELESS_POWER_SHARE_UNAVAIL_REASON_WIRELESS_POWER_RECEIVING() {
        throw new RuntimeException("Stub!");
    }

    public static int getConstantInt_WIRELESS_POWER_SHARE_STATE_OFF() {
        throw new RuntimeException("Stub!");
    }

    public static int getConstantInt_WIRELESS_POWER_SHARE_STATE_PEER_WAITING() {
        throw new RuntimeException("Stub!");
    }

    public static int getConstantInt_WIRELESS_POWER_SHARE_STATE_PEER_CONNECTED() {
        throw new RuntimeException("Stub!");
    }

    public static int getConstantInt_WIRELESS_POWER_SHARE_STATE_POWER_TRANSFER() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Implementers must supply the four abstract methods. The three stylus methods have default
     * bodies that throw, so any of them left unoverridden fails when called.
     */
    public interface WirelessPowerShareCallback {
        void onAvailable();

        void onError(int i);

        void onStateChanged(int i);

        void onUnavailable();

        default void onStylusError(int error) {
            throw new RuntimeException("Stub!");
        }

        default void onStylusStatusChanged(int status) {
            throw new RuntimeException("Stub!");
        }

        default void onStylusBatteryChanged(int batteryLevel) {
            throw new RuntimeException("Stub!");
        }
    }

    public static MotoPowerManager getInstance(Context context) {
        throw new RuntimeException("Stub!");
    }

    /**
     * setQuickDim takes an int delay and setQuickOff a float ratio; neither is range-checked here,
     * since both bodies throw before reading their argument.
     */
    public void setQuickDim(int delay) {
        throw new RuntimeException("Stub!");
    }

    public void setQuickOff(float dim_delay_ratio) {
        throw new RuntimeException("Stub!");
    }

    /**
     * The Handler is passed with the callback, but unregister takes only the callback, so the same
     * callback object identifies the registration.
     */
    public void registerWirelessPowerShareCallback(WirelessPowerShareCallback callback, Handler handler) {
        throw new RuntimeException("Stub!");
    }

    public void unregisterWirelessPowerShareCallback(WirelessPowerShareCallback callback) {
        throw new RuntimeException("Stub!");
    }

    public int getStylusBattery() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns an int array rather than bytes or a String; its length is not fixed by anything
     * shown.
     */
    public int[] getStylusMac() {
        throw new RuntimeException("Stub!");
    }

    public int getStylusStatus() {
        throw new RuntimeException("Stub!");
    }

    public int getStylusId() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns an int rather than void; what that result means is not shown.
     */
    public int setStylusAttach(int attach) {
        throw new RuntimeException("Stub!");
    }
}
