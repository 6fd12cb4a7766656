/*
 * Names how pages are added to a new scan; there is one choice.
 */
package app.pdf;

/**
 * How pages of a new scan are added (a field of {@link ScanConfiguration}). Saved by name() in the parcel, so renaming a constant
 * breaks reading.
 */
public enum NewScanCreationType {
    CAPTURE_AND_IMPORT
}
