/*
 * Shared ScanConfiguration instance built with its fixed defaults, for callers that need them.
 */
package app.pdf;

public abstract class ScanConfigDefaults {

    public static final ScanConfiguration defaultConfiguration = new ScanConfiguration();
}
