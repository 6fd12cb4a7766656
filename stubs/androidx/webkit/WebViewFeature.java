// Stand-in for androidx.webkit (androidx.webkit:webkit, not served here): tells which WebView features
// the framework of this device offers (the compat features the app asks about come with the framework
// at these API levels).
package androidx.webkit;

import android.os.Build;

/**
 * Decided by API level alone; androidx.webkit also asks the installed WebView APK, so older
 * releases can report a feature as supported there.
 */
public class WebViewFeature {
    public static final String FORCE_DARK = "FORCE_DARK";
    public static final String ALGORITHMIC_DARKENING = "ALGORITHMIC_DARKENING";

    private WebViewFeature() {
    }

    public static boolean isFeatureSupported(String feature) {
        switch (feature) {
            case FORCE_DARK:
                return Build.VERSION.SDK_INT >= 29;
            case ALGORITHMIC_DARKENING:
                return Build.VERSION.SDK_INT >= 33;
            default:
                return false;
        }
    }
}
