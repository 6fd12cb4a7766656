package motorola.core_services.app;

import android.content.Context;
import android.content.res.Resources;

/**
 * Display Context Information.
 *
 * @hide
 */
public class MotoContext {

    /**
     * Every member throws at runtime, so this class only lets callers compile; the device's own
     * copy supplies the behavior.
     */
    private MotoContext() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Dump Context information.
     * @param context application context
     */
    public static void dumpContext(Context context) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Dump Resource information.
     * @param res app resource
     */
    public static void dumpResource(Resources res) {
        throw new RuntimeException("Stub!");
    }
}
