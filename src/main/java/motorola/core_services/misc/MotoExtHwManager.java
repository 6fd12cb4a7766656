/*
 * Controls device hardware through an instance from getInstance(Context): tap-wake checks,
 * wireless dock modes and callbacks, corner and grip suppression, touch sensitivity, stylus
 * settings, a rear light effect and transmitter queries. Callback objects are registered and later
 * unregistered by the same reference. Every body here throws RuntimeException, including the
 * interface defaults.
 */
package motorola.core_services.misc;

import android.content.Context;
import android.os.Handler;

public class MotoExtHwManager {
    /**
     * The corner suppression modes run from -1 for invalid up to 2, so a range check accepts 0, 1
     * and 2 and treats -1 as the invalid marker.
     */
    public static final int CORNER_SUPPRESSION_MODE_DISABLE = 0;
    public static final int CORNER_SUPPRESSION_MODE_ENABLE = 1;
    public static final int CORNER_SUPPRESSION_MODE_INVALID = -1;
    public static final int CORNER_SUPPRESSION_MODE_SMALL_ENABLE = 2;
    /**
     * The priorities are 0, 50 and 100 for default, global and app, which leaves room for values
     * between them.
     */
    public static final int CORNER_SUPPRESSION_PRIORITY_APP = 100;
    public static final int CORNER_SUPPRESSION_PRIORITY_DEFAULT = 0;
    public static final int CORNER_SUPPRESSION_PRIORITY_GLOBAL = 50;
    /**
     * TYPE_PROTECTOR has the value 0, the same as MODE_DISABLE, so a mode and a type cannot be
     * told apart by their values alone.
     */
    public static final int TOUCH_SENSITIVITY_INCREASING_MODE_DISABLE = 0;
    public static final int TOUCH_SENSITIVITY_INCREASING_MODE_ENABLE = 1;
    public static final int TOUCH_SENSITIVITY_INCREASING_TYPE_FOLIO = 16;
    public static final int TOUCH_SENSITIVITY_INCREASING_TYPE_PROTECTOR = 0;

    /**
     * It declares two abstract methods, so an implementer must be a class rather than a lambda.
     */
    public interface DisplayTouchCallback {
        Handler getHandler();

        void onHoldGripChange(int state);
    }

    /**
     * onWlcCapabilityChanged and onWlcTxIdChanged are default methods whose bodies throw
     * RuntimeException, so an implementer that does not override them gets that exception whenever
     * either one is invoked.
     */
    public interface WlcDockCallback {
        Handler getHandler();

        default void onWlcCapabilityChanged(int capability) {
            throw new RuntimeException("Stub!");
        }

        default void onWlcTxIdChanged(int txId) {
            throw new RuntimeException("Stub!");
        }

        void onWlcPowerChanged(int power, int value);

        void onWlcStatusChanged(int status);
    }

    private MotoExtHwManager() { throw new RuntimeException("Stub!"); }

    public static MotoExtHwManager getInstance(Context context) { throw new RuntimeException("Stub!"); }

    public boolean isCliTapWakeSupported(int type) { throw new RuntimeException("Stub!"); }

    public boolean isTapWakeSupported(int type) { throw new RuntimeException("Stub!"); }

    public boolean isWlcDockSupported() { throw new RuntimeException("Stub!"); }

    /**
     * Each of the three dock setters takes an int mode and reports its outcome as a boolean.
     */
    public boolean setWlcDockMode(int mode) { throw new RuntimeException("Stub!"); }

    public boolean setWlcDockFanSpeedMode(int mode) { throw new RuntimeException("Stub!"); }

    public boolean setWlcDockLightMode(int mode) { throw new RuntimeException("Stub!"); }

    public void registerWlcDockCallback(WlcDockCallback callback) { throw new RuntimeException("Stub!"); }

    public void unregisterWlcDockCallback(WlcDockCallback callback) { throw new RuntimeException("Stub!"); }

    public void notifyMotBiometricFingerprint(int touchX) { throw new RuntimeException("Stub!"); }

    public boolean isCornerSuppressionSupported() { throw new RuntimeException("Stub!"); }

    public boolean isCornerSuppressionAreaResizeSupported() { throw new RuntimeException("Stub!"); }

    public void setCornerSuppression(int mode, int priority) { throw new RuntimeException("Stub!"); }

    public boolean isIncreaseTouchSensitivitySupported() { throw new RuntimeException("Stub!"); }

    public void registerDisplayTouchCallback(DisplayTouchCallback callback) { throw new RuntimeException("Stub!"); }

    public void unregisterDisplayTouchCallback(DisplayTouchCallback callback) { throw new RuntimeException("Stub!"); }

    public void disableGripSuppress(int displayId, int cornerIndex, int rectWidth, int rectHeight, int edge) { throw new RuntimeException("Stub!"); }

    public void setWaterfallDisplayHoldDistance(float delta) { throw new RuntimeException("Stub!"); }

    public void setWaterfallDisplayGripSuppressionDistance(int percentage) { throw new RuntimeException("Stub!"); }

    public void enableStylusPalm(int type) { throw new RuntimeException("Stub!"); }

    public boolean isStylusSwitchSupport() { throw new RuntimeException("Stub!"); }

    public void setStylusUseState(int state) { throw new RuntimeException("Stub!"); }

    public void setMotoRearLight(String effect, int mode, int[] colors) { throw new RuntimeException("Stub!"); }

    public int getTxSn() { throw new RuntimeException("Stub!"); }

    public int getTxInfo(int id) { throw new RuntimeException("Stub!"); }
}
