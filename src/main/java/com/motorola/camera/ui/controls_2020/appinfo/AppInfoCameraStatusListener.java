/*
 * Turns camera state callbacks into a list of the open cameras and posts it to LiveData. Each
 * onStatus call is compared with the last accepted holder, and it is dropped when its open and
 * preview values both match. Otherwise the holder is stored under its camera id. The map is
 * filtered to holders whose open state is OPEN, and each one becomes a CameraStatus. The full list
 * is posted every time, so observers see every open camera and not only the one that changed.
 */
package com.motorola.camera.ui.controls_2020.appinfo;

import androidx.lifecycle.MutableLiveData;

import com.motorola.camera.device.CameraStateManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class AppInfoCameraStatusListener implements CameraStateManager.CameraStatusSmListener {
    /**
     * Receives the whole list on each accepted call; postValue delivers it on the main thread, so
     * a later post made before delivery replaces an earlier one.
     */
    public final MutableLiveData<List<AppInfoCameraStatusListener.CameraStatus>> liveData;
    /**
     * Last holder that passed the filter. It is null until the first call, so that call is never
     * skipped.
     */
    public CameraStateManager.CameraStatusHolder previousCameraHolder;
    /**
     * Latest holder per camera id, in first-insertion order; a repeat id replaces its value but
     * keeps its place.
     */
    public final LinkedHashMap<String, CameraStateManager.CameraStatusHolder> cachedCameraStatusHolder;

    public AppInfoCameraStatusListener(MutableLiveData<List<AppInfoCameraStatusListener.CameraStatus>> liveData) {
        Intrinsics.checkNotNullParameter(liveData, "liveData");
        this.liveData = liveData;
        this.cachedCameraStatusHolder = new LinkedHashMap<>();
    }


    @Override
    public final void onStatus(String cameraId, CameraStateManager.CameraStatusHolder statusHolder) {
        // Ignore when camera status holder is the same as previous
        if (previousCameraHolder != null) {
            // The comparison ignores cameraId, so a different camera reporting the same open and
            // preview values is dropped too.
            boolean open = previousCameraHolder.mOpen == statusHolder.mOpen;
            boolean preview = previousCameraHolder.mPreview == statusHolder.mPreview;
            // ignore when open and preview hasn't changed.
            if (open && preview) {
                return;
            }
        }
        // Cache the data
        cachedCameraStatusHolder.put(cameraId, statusHolder);

        // Filter non open status and build the cache data
        Map<String, CameraStateManager.CameraStatusHolder> openMap = new LinkedHashMap<>();
        for (Map.Entry<String, CameraStateManager.CameraStatusHolder> entry :
                cachedCameraStatusHolder.entrySet()) {
            CameraStateManager.CameraStatusHolder holder = entry.getValue();
            // A null holder counts as not open and is left out.
            boolean isOpen = holder != null && holder.mOpen == CameraStateManager.Status.OPEN;
            if (isOpen) {
                openMap.put(entry.getKey(), entry.getValue());
            }
        }

        // Mapping and convert data
        List<AppInfoCameraStatusListener.CameraStatus> cameraStatusList = new ArrayList<>(openMap.size());
        for (Map.Entry<String, CameraStateManager.CameraStatusHolder> entry : openMap.entrySet()) {
            CameraStateManager.CameraStatusHolder holder = entry.getValue();
            cameraStatusList.add(new AppInfoCameraStatusListener.CameraStatus(
                    entry.getKey(),
                    2 != (holder != null ? holder.mPreview : 0)
            ));
        }
        // Cache for filtering
        previousCameraHolder = statusHolder;
        liveData.postValue(cameraStatusList);
    }

/**
 * Value type for one open camera, with equality and hash over both fields.
 */
public static final class CameraStatus {
    public final String cameraId;
    public final boolean isNotStopped;

    public CameraStatus(String cameraId, boolean isNotStopped) {
        this.cameraId = cameraId;
        this.isNotStopped = isNotStopped;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CameraStatus)) return false;

        CameraStatus that = (CameraStatus) other;

        if (!Intrinsics.areEqual(cameraId, that.cameraId)) return false;
        return isNotStopped == that.isNotStopped;
    }

    @Override
    public final int hashCode() {
        // A null cameraId hashes as 0.
        int result = cameraId != null ? cameraId.hashCode() : 0;
        result = 31 * result + (isNotStopped ? 1 : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "CameraStatus(cameraId=" + cameraId + ", isNotStopped=" + isNotStopped + ")";
    }
}
}
