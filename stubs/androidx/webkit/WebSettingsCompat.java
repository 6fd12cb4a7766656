// Stand-in for androidx.webkit (androidx.webkit:webkit, not served here): the dark-theme settings of a
// WebView, passed on to the framework's WebSettings.
package androidx.webkit;

import android.webkit.WebSettings;

/**
 * These calls only use the framework's WebSettings, so they work only from the API levels that
 * WebViewFeature checks; androidx.webkit can also reach these settings through an updated WebView
 * APK on older releases.
 */
public class WebSettingsCompat {
    public static final int FORCE_DARK_OFF = WebSettings.FORCE_DARK_OFF;
    public static final int FORCE_DARK_AUTO = WebSettings.FORCE_DARK_AUTO;
    public static final int FORCE_DARK_ON = WebSettings.FORCE_DARK_ON;

    private WebSettingsCompat() {
    }

    /** Needs {@link WebViewFeature#FORCE_DARK}. */
    @SuppressWarnings("deprecation")
    public static void setForceDark(WebSettings settings, int forceDarkMode) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
        }
        settings.setForceDark(forceDarkMode);
    }

    /** Needs {@link WebViewFeature#ALGORITHMIC_DARKENING}. */
    public static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allow) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
        }
        settings.setAlgorithmicDarkeningAllowed(allow);
    }
}
