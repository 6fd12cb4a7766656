/*
 * Watches completed captures for the current camera, caches the AE and AF metering regions their
 * requests carried, and derives a small ROI state from them. It also offers two static helpers:
 * one computes the sensor crop that regions are expressed against, and the other writes regions
 * into every streaming request. resetState restores the default regions, sets the state to 1 and
 * cancels the ROI in McfRoiManager; the constructor calls it, so a new instance starts from the
 * defaults.
 */
package com.motorola.camera.fsm.camera.subfsms;


import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Log;
import android.util.Size;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;
import com.motorola.camera.mcfmanagers.McfRoiManager;


public final class RoiStateMachine extends SubStateMachine {
    public MeteringRectangle[] mCachedAeRegions;
    public MeteringRectangle[] mCachedAfRegions;
    /**
     * Set to 1 when both cached region arrays are null, 3 when the last request locked AE, and 2
     * otherwise.
     */
    public int mRoiState;

    public RoiStateMachine() {
        resetState();
    }

    /**
     * Returns the whole active array at origin 0 when zoom-ratio control is supported. Otherwise
     * it returns a centered rectangle scaled by the ZOOM setting and fitted to the preview aspect
     * ratio. Example: with a 4000x3000 array, zoom 1.0 and ratio 1.777, height 3000 gives width
     * 5333, which reaches 4000. The width-bound pair 4000x2250 is then used, and the result is (0,
     * 375, 4000, 2625).
     */
    public static Rect getActiveSensorRect() {
        Rect rect = (Rect) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (SettingsHelper.isZoomRatioControlSupported()) {
            return new Rect(0, 0, rect.width(), rect.height());
        }
        Size size = (Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;
        float aspectRatio = new PreviewSize(size).getAspectRatio();
        float zoom = ((Float) SettingsManager.get(SettingsManager.ZOOM).mValue).floatValue();
        int height = (int) (((float) rect.height()) * zoom);
        int widthForHeight = (int) (((float) height) * aspectRatio);
        int width = (int) (((float) rect.width()) * zoom);
        int heightForWidth = (int) (((float) width) / aspectRatio);
        if (widthForHeight >= rect.width()) {
            height = heightForWidth;
            widthForHeight = width;
        }
        return new Rect((rect.width() - widthForHeight) / 2, (rect.height() - height) / 2, (rect.width() + widthForHeight) / 2, (rect.height() + height) / 2);
    }

    public static void setupRequestBuilders(FsmContext fsmContext, MeteringRectangle[] regions, boolean aeOnly) {
        // AE regions are written only when the device supports at least one AE region and the mode
        // is not portrait. AF regions are written only when aeOnly is false and AF regions are
        // supported. Both use the same array.
        if (((Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_MAX_REGIONS_AE)).intValue() > 0 && !SettingsHelper.isPortraitMode()) {
            for (RequestWrapper requestWrapper : fsmContext.getModeSetup().getStreamingRequests()) {
                requestWrapper.mBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, regions);
            }
        }
        if (!aeOnly && ((Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_MAX_REGIONS_AF)).intValue() > 0) {
            for (RequestWrapper requestWrapper2 : fsmContext.getModeSetup().getStreamingRequests()) {
                requestWrapper2.mBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, regions);
            }
        }
    }

    public void onCaptureCompleted(CaptureResult captureResult, String cameraId) {
        // Results from any camera other than the current one are ignored.
        if (!Objects.equals(SettingsManager.getCurrentCameraId(), cameraId)) {
            return;
        }
        if (captureResult == null) {
            Log.w("RoiStateMachine", "onCaptureCompleted - missing result, skipping ROI update");
            return;
        }
        CaptureRequest request = captureResult.getRequest();
        // Regions and the lock are read from the request that produced the result, not from the
        // result metadata; a missing AE lock counts as unlocked.
        MeteringRectangle[] aeRegions = request.get(CaptureRequest.CONTROL_AE_REGIONS);
        MeteringRectangle[] afRegions = request.get(CaptureRequest.CONTROL_AF_REGIONS);
        Boolean aeLock = request.get(CaptureRequest.CONTROL_AE_LOCK);
        if (aeLock == null) {
            aeLock = Boolean.FALSE;
        }
        // Arrays.equals compares element by element and treats two nulls as equal, so the cache is
        // replaced only when the content changes.
        boolean aeRegionsEqual = Arrays.equals(mCachedAeRegions, aeRegions);
        CopyOnWriteArraySet stateListeners = this.mStateListeners;
        if (!aeRegionsEqual || !Arrays.equals(mCachedAfRegions, afRegions)) {
            mCachedAeRegions = aeRegions;
            mCachedAfRegions = afRegions;
            if (afRegions != null) {
                int length = afRegions.length;
            }
            Iterator iterator = stateListeners.iterator();
            if (iterator.hasNext()) {
                // Notifying a registered listener always throws.
                iterator.next();
                throw null;
            }
        }
        int roiState;
        if (mCachedAeRegions == null && mCachedAfRegions == null) {
            roiState = 1;
        } else if (aeLock) {
            roiState = 3;
        } else {
            roiState = 2;
        }
        if (mRoiState != roiState) {
            mRoiState = roiState;
            Iterator iterator = stateListeners.iterator();
            if (iterator.hasNext()) {
                // Notifying a registered listener always throws.
                iterator.next();
                throw null;
            }
        }
    }

    public void onCaptureProgressed(CaptureResult captureResult, String cameraId) {
    }

    public void resetState() {
        this.mRoiState = 1;
        this.mCachedAeRegions = (MeteringRectangle[]) SettingsManager.DEFAULT_ROI_RECT.toArray(new MeteringRectangle[0]);
        this.mCachedAfRegions = (MeteringRectangle[]) SettingsManager.DEFAULT_ROI_RECT.toArray(new MeteringRectangle[0]);
        McfRoiManager.cancelRoi();
    }
}
