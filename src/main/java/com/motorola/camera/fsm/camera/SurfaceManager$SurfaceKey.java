package com.motorola.camera.fsm.camera;

import kotlin.io.ByteStreamsKt;

/**
 * compareTo, equals and hashCode cover the same four fields, so TreeMap lookups agree with equals.
 */
public final class SurfaceManager$SurfaceKey implements Comparable<SurfaceManager$SurfaceKey> {

    public final String cameraId;

    public final String physicalCameraId;

    public final SurfaceManager$SurfaceType surfaceType;

    public final  boolean isHighRes;

    public SurfaceManager$SurfaceKey(String cameraId,
                         SurfaceManager$SurfaceType surfaceType) {
         // A null physicalCameraId and false isHighRes sort this key first among keys that share
         // cameraId and surfaceType.
         this(cameraId, null, surfaceType, false);
    }

    public SurfaceManager$SurfaceKey( String cameraId,
                       String physicalCameraId,
                       SurfaceManager$SurfaceType surfaceType) {
        this(cameraId, physicalCameraId, surfaceType, false);
    }

    public SurfaceManager$SurfaceKey( String cameraId,
                       String physicalCameraId,
                       SurfaceManager$SurfaceType surfaceType,
                       boolean isHighRes) {
        this.cameraId = cameraId;
        this.physicalCameraId = physicalCameraId;
        this.surfaceType = surfaceType;
        this.isHighRes=isHighRes;
    }

    /**
     * Order is cameraId as a string, then surfaceType by declaration order, then physicalCameraId
     * with null first, then false isHighRes before true. Example: ("0", PREVIEW) < ("0", "2",
     * PREVIEW) < ("0", CAPTURE) < ("10", PREVIEW) < ("2", PREVIEW).
     */
    @Override
    public int compareTo(SurfaceManager$SurfaceKey other) {
        if (this.cameraId.compareTo(other.cameraId) < 0) {
            return -1;
        } else if (this.cameraId.compareTo(other.cameraId) > 0) {
            return 1;
        } else if (this.surfaceType.compareTo(other.surfaceType) < 0) {
            return -1;
        } else if (this.surfaceType.compareTo(other.surfaceType) > 0) {
            return 1;
        } else if(this.physicalCameraId == null) {
            return other.physicalCameraId != null ? -1 : 0;
        } else if (other.physicalCameraId == null) {
            return 1;
        } else if (this.physicalCameraId.compareTo(other.physicalCameraId) < 0) {
            return -1;
        } else if (this.physicalCameraId.compareTo(other.physicalCameraId) > 0) {
            return 1;
        } else if(this.isHighRes!=other.isHighRes){
            if(this.isHighRes) {
                return 1;
            } else {
                return -1;
            }
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof SurfaceManager$SurfaceKey)) {
            return false;
        }

        SurfaceManager$SurfaceKey surfaceKey = (SurfaceManager$SurfaceKey) other;
        if (!ByteStreamsKt.areEqual(this.cameraId, surfaceKey.cameraId)) return false;
        if (!ByteStreamsKt.areEqual(this.physicalCameraId, surfaceKey.physicalCameraId)) return false;
        if (this.surfaceType != surfaceKey.surfaceType) return false;
        if (this.isHighRes!=surfaceKey.isHighRes) return false;

        return true;
    }

    /**
     * cameraId and surfaceType must be non-null, while a null physicalCameraId contributes 0.
     */
    @Override
    public int hashCode() {
        int hash = this.cameraId.hashCode();
        int physicalId = this.physicalCameraId == null ? 0 : this.physicalCameraId.hashCode();
        hash = hash * 31 + physicalId;
        hash = hash * 31 + this.surfaceType.hashCode();
        hash = hash * 31 + (this.isHighRes ? 1 : 0);
        return hash;
    }

    public String toString() {
        return "SurfaceKey(cameraId=" + this.cameraId
                + ", physicalCameraId=" + this.physicalCameraId
                + ", surfaceType=" + this.surfaceType
                + ", isHighRes=" + this.isHighRes+")";
    }
}
