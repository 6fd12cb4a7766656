package com.motorola.camera.fsm.camera;

import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import kotlin.io.ByteStreamsKt;

/**
 * This is basically a Map to store WeakReference to Surface indexed by SurfaceManager$SurfaceKey.
 * It doesn't store Surface directly to prevent leak.
 */
public final class SurfaceManager {

    /**
     * Keys sort by SurfaceKey.compareTo, which needs non-null cameraId and surfaceType. An entry
     * whose Surface was collected keeps a cleared reference until it is removed; forSurface skips
     * it.
     */
    public final TreeMap surfaceMap = new TreeMap<SurfaceManager$SurfaceKey, WeakReference<Surface>>();


    /**
     * It calls callback.onSurface(s) for each surface.
     *
     * @param cameraId this cares only about surface matching the cameraId
     * @param surfaceType this cares only about surface matching the surfaceType
     */
    public final void forSurface(SurfaceManager$SurfaceCallback callback, String cameraId, SurfaceManager$SurfaceType surfaceType) {
        ByteStreamsKt.checkNotNullParameter(cameraId, "cameraId");
        TreeMap<SurfaceManager$SurfaceKey, WeakReference<Surface>> surfaces = surfaceMap;
        // Keeps the TreeMap order, so callbacks follow SurfaceKey order: null physicalCameraId
        // first, then physical ids ascending, then non-high-res before high-res.
        LinkedHashMap matching = new LinkedHashMap();
        Iterator iterator = surfaces.entrySet().iterator();
        Object element;
        Object reference;
        SurfaceManager$SurfaceKey key;
        boolean matches;
        Surface surface;
        while (iterator.hasNext()) {
            element = (Map.Entry) iterator.next();

            key = (SurfaceManager$SurfaceKey) ((Map.Entry) element).getKey();
            matches = false;
            // Ignores physicalCameraId and isHighRes, so one call may deliver several surfaces.
            if (ByteStreamsKt.areEqual(key.cameraId, cameraId)) {
                if (key.surfaceType == surfaceType) {
                    matches = true;
                }
            }
            if (matches) {
                matching.put(((Map.Entry) element).getKey(), ((Map.Entry) element).getValue());
            }
        }
        Collection<WeakReference<Surface>> references = matching.values();
        // Holding strong references here keeps each surface alive until its callback runs.
        ArrayList<Surface> aliveSurfaces = new ArrayList();
        Iterator<WeakReference<Surface>> referenceIterator = references.iterator();
        while (referenceIterator.hasNext()) {
            reference = (WeakReference) referenceIterator.next();
            surface = (Surface) ((WeakReference<?>) reference).get();
            if (surface != null) {
                aliveSurfaces.add(surface);
            }
        }

        // The map scan has already finished, so a callback that edits surfaceMap cannot disturb
        // it.
        iterator = aliveSurfaces.iterator();

        while (iterator.hasNext()) {
            element = (Surface) iterator.next();
            ByteStreamsKt.checkNotNullExpressionValue((Surface) element, "it");
            callback.onSurface((Surface) element);
        }
    }
}
