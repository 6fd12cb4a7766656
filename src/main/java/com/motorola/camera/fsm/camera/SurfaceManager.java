/*
 * Keeps camera output surfaces behind weak references in a sorted map and passes the ones still
 * alive to a callback. The nested key type orders entries by camera id, surface type, physical
 * camera id and then high-res flag, and the map iterates in that order. forSurface filters by
 * camera id and surface type only. It then dereferences each weak reference and skips any that
 * were cleared, all before the first callback runs. The holder type bundles a surface with its
 * ids, size and image format, and the enum lists the surface kinds used in keys.
 */
package com.motorola.camera.fsm.camera;

import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import android.util.Size;
import kotlin.jvm.internal.Intrinsics;

/**
 * This is basically a Map to store WeakReference to Surface indexed by SurfaceManager.SurfaceKey.
 * It doesn't store Surface directly to prevent leak.
 */
public final class SurfaceManager {

    /**
     * Public and mutable, so callers add and remove entries directly, and SurfaceKey.compareTo
     * sets its iteration order. An entry whose Surface has been collected stays here until it is
     * removed or cleared; forSurface just skips it.
     */
    public final TreeMap<SurfaceManager.SurfaceKey, WeakReference<Surface>> surfaceMap = new TreeMap<SurfaceManager.SurfaceKey, WeakReference<Surface>>();


    /** Forgets every registered surface, as when all cameras close. */
    public final void clearSurfaces() {
        // Drops every key and weak reference at once; the Surface objects are not released and
        // live on wherever something else holds them.
        surfaceMap.clear();
    }

    /**
     * It calls callback.onSurface(s) for each surface.
     *
     * @param cameraId this cares only about surface matching the cameraId
     * @param surfaceType this cares only about surface matching the surfaceType
     */
    public final void forSurface(SurfaceManager.SurfaceCallback callback, String cameraId, SurfaceManager.SurfaceType surfaceType) {
        // Only cameraId is null-checked. A null callback fails only when a live matching surface
        // reaches the call at the end.
        Intrinsics.checkNotNullParameter(cameraId, "cameraId");
        TreeMap<SurfaceManager.SurfaceKey, WeakReference<Surface>> surfaces = surfaceMap;
        // Matches are copied out first, in TreeMap order, so the map is no longer being iterated
        // once callbacks start.
        LinkedHashMap matching = new LinkedHashMap();
        Iterator iterator = surfaces.entrySet().iterator();
        Object element;
        Object reference;
        SurfaceManager.SurfaceKey key;
        boolean matches;
        Surface surface;
        while (iterator.hasNext()) {
            element = (Map.Entry) iterator.next();

            key = (SurfaceManager.SurfaceKey) ((Map.Entry) element).getKey();
            matches = false;
            // physicalCameraId and isHighRes are ignored, so for camera "0" and PREVIEW, keys with
            // physical id null and "2" both match, and the null one comes first.
            if (Intrinsics.areEqual(key.cameraId, cameraId)) {
                if (key.surfaceType == surfaceType) {
                    matches = true;
                }
            }
            if (matches) {
                matching.put(((Map.Entry) element).getKey(), ((Map.Entry) element).getValue());
            }
        }
        Collection<WeakReference<Surface>> references = matching.values();
        // Collecting live surfaces into a list holds a strong reference to each, so none can be
        // collected between the null check and its callback.
        ArrayList<Surface> aliveSurfaces = new ArrayList();
        Iterator<WeakReference<Surface>> referenceIterator = references.iterator();
        while (referenceIterator.hasNext()) {
            reference = (WeakReference) referenceIterator.next();
            surface = (Surface) ((WeakReference<?>) reference).get();
            // A null get() means the Surface was garbage collected; the entry is skipped but left
            // in surfaceMap.
            if (surface != null) {
                aliveSurfaces.add(surface);
            }
        }

        iterator = aliveSurfaces.iterator();

        while (iterator.hasNext()) {
            element = (Surface) iterator.next();
            Intrinsics.checkNotNullExpressionValue((Surface) element, "it");
            // A callback that changes surfaceMap does not disturb this loop, since it walks the
            // local list.
            callback.onSurface((Surface) element);
        }
    }

public interface SurfaceCallback {
    /**
     * @param s is guarantied to be valid. Although you should not store it.
     *
     */
    void onSurface(Surface s);
}

/**
 * Immutable value tying a Surface to the ids, type, size, format and high-res flag it serves; two
 * holders are equal only when all seven fields match.
 */
public static final class SurfaceHolder {

    public final String cameraId;

    public final String physicalCameraId;

    public final SurfaceManager.SurfaceType surfaceType;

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

    /**
     * Short form with no physical camera id and isHighRes false.
     */
    public SurfaceHolder(String cameraId,
                         SurfaceManager.SurfaceType surfaceType,
                         Surface surface,
                         Size size,
                         int imageFormat) {
        this(cameraId, null, surfaceType, surface, size, imageFormat, false);
    }

    public SurfaceHolder(String cameraId,
                         String physicalCameraId,
                         SurfaceManager.SurfaceType surfaceType,
                         Surface surface,
                         Size size,
                         int imageFormat) {
        this(cameraId, physicalCameraId, surfaceType, surface, size, imageFormat, false);
    }

    public SurfaceHolder(String cameraId,
                         String physicalCameraId,
                         SurfaceManager.SurfaceType surfaceType,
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

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof SurfaceManager.SurfaceHolder)) {
            return false;
        }

        SurfaceManager.SurfaceHolder surfaceHolder = (SurfaceManager.SurfaceHolder) other;
        if (!Intrinsics.areEqual(this.cameraId, surfaceHolder.cameraId)) return false;
        if (!Intrinsics.areEqual(this.physicalCameraId, surfaceHolder.physicalCameraId)) return false;
        if (this.surfaceType != surfaceHolder.surfaceType) return false;
        if (!Intrinsics.areEqual(this.surface, surfaceHolder.surface)) return false;
        if (!Intrinsics.areEqual(this.size, surfaceHolder.size)) return false;
        if (this.imageFormat != surfaceHolder.imageFormat) return false;
        if (this.isHighRes!=surfaceHolder.isHighRes) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // cameraId, surfaceType, surface and size must be non-null here, while a null
        // physicalCameraId counts as 0. Each of the seven fields that equals compares is folded in
        // with a multiply-by-31 step.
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

/**
 * Identifies a surface slot by camera id, physical id, type and high-res flag only, so putting a
 * second surface under an equal key replaces the first.
 */
public static final class SurfaceKey implements Comparable<SurfaceManager.SurfaceKey> {

    public final String cameraId;

    public final String physicalCameraId;

    public final SurfaceManager.SurfaceType surfaceType;

    public final  boolean isHighRes;

    public SurfaceKey(String cameraId,
                         SurfaceManager.SurfaceType surfaceType) {
         this(cameraId, null, surfaceType, false);
    }

    public SurfaceKey( String cameraId,
                       String physicalCameraId,
                       SurfaceManager.SurfaceType surfaceType) {
        this(cameraId, physicalCameraId, surfaceType, false);
    }

    public SurfaceKey( String cameraId,
                       String physicalCameraId,
                       SurfaceManager.SurfaceType surfaceType,
                       boolean isHighRes) {
        this.cameraId = cameraId;
        this.physicalCameraId = physicalCameraId;
        this.surfaceType = surfaceType;
        this.isHighRes=isHighRes;
    }

    @Override
    public int compareTo(SurfaceManager.SurfaceKey other) {
        // Orders by cameraId as text, then by surfaceType declaration order, then by
        // physicalCameraId with null first, then by isHighRes with false first. cameraId and
        // surfaceType must be non-null.
        if (this.cameraId.compareTo(other.cameraId) < 0) {
            return -1;
        } else if (this.cameraId.compareTo(other.cameraId) > 0) {
            return 1;
        } else if (this.surfaceType.compareTo(other.surfaceType) < 0) {
            return -1;
        } else if (this.surfaceType.compareTo(other.surfaceType) > 0) {
            return 1;
        } else if(this.physicalCameraId == null) {
            // When both physical ids are null, the high-res flag decides. For ("0", PREVIEW)
            // against ("0", null, PREVIEW, true), Boolean.compare(false, true) gives -1, so the
            // plain key sorts first.
            return other.physicalCameraId != null ? -1 : Boolean.compare(this.isHighRes, other.isHighRes);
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
            // Zero exactly when equals holds, so TreeMap lookups agree with equals.
            return 0;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof SurfaceManager.SurfaceKey)) {
            return false;
        }

        SurfaceManager.SurfaceKey surfaceKey = (SurfaceManager.SurfaceKey) other;
        if (!Intrinsics.areEqual(this.cameraId, surfaceKey.cameraId)) return false;
        if (!Intrinsics.areEqual(this.physicalCameraId, surfaceKey.physicalCameraId)) return false;
        if (this.surfaceType != surfaceKey.surfaceType) return false;
        if (this.isHighRes!=surfaceKey.isHighRes) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares; a null physicalCameraId counts as 0.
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

/**
 * Declaration order is the sort order SurfaceKey.compareTo uses, so reordering or inserting
 * constants changes the order of entries in surfaceMap.
 */
public enum SurfaceType {
    PREVIEW,
    MINI_PREVIEW,
    CAPTURE,
    VIDEO,
    FULL_YUV,
    GAIN_DETECT,
    RAW,
    SUB_PREVIEW
}
}
