// Stand-in for the phone maker's platform wrapper of the window manager (motorola.wrap.android.view, part of
// its system image, absent on an ordinary device): answers from the public display metrics.
package motorola.wrap.android.view;

import android.os.RemoteException;
import android.util.DisplayMetrics;

public class WindowManager_wrap {
    private WindowManager_wrap() {
    }

    /**
     * The density the display had before the user changed the display size: the device's stable
     * density, which display-size settings don't change.
     */
    public static int getInitialDisplayDensity(int displayId) throws RemoteException {
        return DisplayMetrics.DENSITY_DEVICE_STABLE;
    }
}
