/*
 * Lists the camera facings a scan can use; only the rear camera is defined.
 */
package app.pdf;

/**
 * Which camera a scan captures with (a field of {@link ScanConfiguration}). Saved by name() in the parcel, so renaming a constant
 * breaks reading.
 */
public enum CameraFacingType {
    CAMERA_FACING_REAR
}
