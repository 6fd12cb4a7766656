/*
 * Lists what the action button can do; SAVE_PDF is the only choice.
 */
package app.pdf;

/**
 * What the review screen's action button does (a field of {@link ScanConfiguration}). Saved by name() in the parcel, so renaming a constant
 * breaks reading.
 */
public enum ReviewActionButtonType {
    SAVE_PDF
}
