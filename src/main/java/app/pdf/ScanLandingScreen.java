/*
 * Lists the screens a scan can open on; only CAPTURE exists.
 */
package app.pdf;

/**
 * The screen a scan starts on (a field of {@link ScanConfiguration}). Saved by name() in the parcel, so renaming a constant
 * breaks reading.
 */
public enum ScanLandingScreen {
    CAPTURE
}
