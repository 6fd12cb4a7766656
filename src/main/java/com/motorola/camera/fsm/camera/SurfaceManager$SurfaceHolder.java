package com.motorola.camera.fsm.camera;

import android.util.Size;
import android.view.Surface;

import kotlin.io.ByteStreamsKt;

/**
 * Bundles a surface with its size and format. cameraId, physicalCameraId, surfaceType and
 * isHighRes mirror SurfaceKey's fields.
 */
public final class SurfaceManager$SurfaceHolder {

    public final String cameraId;

    public final String physicalCameraId;

    public final SurfaceManager$SurfaceType surfaceType;

    public final Surface surface;

    /**
     * The size of the image
     */
    public final Size size;

    /**
     * The image format
     */
    public final int imageFormat;

    public final boolean isHighRes;

    public SurfaceManager$SurfaceHolder(String cameraId,
                         SurfaceManager$SurfaceType surfaceType,
                         Surface surface,
                         Size size,
                         int imageFormat) {
        // physicalCameraId defaults to null and isHighRes to false.
        this(cameraId, null, surfaceType, surface, size, imageFormat, false);
    }

    public SurfaceManager$SurfaceHolder(String cameraId,
                         String physicalCameraId,
                         SurfaceManager$SurfaceType surfaceType,
                         Surface surface,
                         Size size,
                         int imageFormat) {
        this(cameraId, physicalCameraId, surfaceType, surface, size, imageFormat, false);
    }

    public SurfaceManager$SurfaceHolder(String cameraId,
                         String physicalCameraId,
                         SurfaceManager$SurfaceType surfaceType,
                         Surface surface,
                         Size size,
                         int imageFormat,
                         boolean isHighRes) {
        this.cameraId = cameraId;
        this.physicalCameraId = physicalCameraId;
        this.surfaceType = surfaceType;
        this.surface = surface;
        this.size = size;
        this.imageFormat = imageFormat;
        this.isHighRes=isHighRes;
    }

    /**
     * All seven fields take part, so holders for the same surface with a different size or format
     * are unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof SurfaceManager$SurfaceHolder)) {
            return false;
        }

        SurfaceManager$SurfaceHolder surfaceHolder = (SurfaceManager$SurfaceHolder) other;
        if (!ByteStreamsKt.areEqual(this.cameraId, surfaceHolder.cameraId)) return false;
        if (!ByteStreamsKt.areEqual(this.physicalCameraId, surfaceHolder.physicalCameraId)) return false;
        if (this.surfaceType != surfaceHolder.surfaceType) return false;
        if (!ByteStreamsKt.areEqual(this.surface, surfaceHolder.surface)) return false;
        if (!ByteStreamsKt.areEqual(this.size, surfaceHolder.size)) return false;
        if (this.imageFormat != surfaceHolder.imageFormat) return false;
        if (this.isHighRes!=surfaceHolder.isHighRes) return false;

        return true;
    }

    /**
     * Uses the same fields as equals. cameraId, surfaceType, surface and size must be non-null or
     * this throws, while a null physicalCameraId counts as 0. Overflow wraps, and the enum term is
     * identity-based, so values differ between process runs.
     */
    @Override
    public int hashCode() {
        int hash = this.cameraId.hashCode();
        int physicalId = this.physicalCameraId == null ? 0 : this.physicalCameraId.hashCode();
        hash = hash * 31 + physicalId;
        hash = hash * 31 + this.surfaceType.hashCode();
        hash = hash * 31 + this.surface.hashCode();
        hash = hash * 31 + this.size.hashCode();
        hash = hash * 31 + this.imageFormat;
        hash = hash * 31 + (this.isHighRes ? 1 : 0);
        return hash;
    }

    public String toString() {
        return "SurfaceHolder(cameraId=" + this.cameraId
                + ", physicalCameraId=" + this.physicalCameraId
                + ", surfaceType=" + this.surfaceType
                + ", surface=" + this.surface
                + ", size=" + this.size
                + ", imageFormat=" + this.imageFormat
                + ", isHighRes=" + this.isHighRes+")";
    }
}
