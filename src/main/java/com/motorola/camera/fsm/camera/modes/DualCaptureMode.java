/*
 * Sets up a photo-style session that streams preview from two cameras at once. The pair is the
 * rear master camera plus either a rear slave camera (when the camera group is RR) or the front
 * camera. The session aspect ratio comes from the dual-capture preview FBO size. Streaming and
 * capture requests both target only the preview surface and receive largely the same vendor keys.
 * On MTK hardware they also carry the camera id pair and a preview EIS value.
 * onSurfaceKeysRequired asks for one preview surface on each camera of the same pair, so that pair
 * choice is repeated in three methods and must be kept in step.
 */
package com.motorola.camera.fsm.camera.modes;

import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.ShotType;
import com.motorola.camera.StreamRequest;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceKey;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import com.motorola.camera.utility.SizeUtility;

public final class DualCaptureMode extends PhotoMode {

    /**
     * Read once when the mode object is built. It decides whether both request setup methods add
     * the MTK-only keys.
     */
    public final boolean mIsMtkPlatform = Util.isHardwareMtk();

    /**
     * Returns the pair as ints with the master first, then the slave or front camera, matching the
     * order used in onSurfaceKeysRequired. The string ids come from SettingsManager and are parsed
     * with Integer.parseInt.
     */
    public static int[] getDualCaptureCameraIds() {
        final List<?> logicalZoomTypes = SettingsManager.LOGICAL_ZOOM_TYPES;
        // Fallback pair, returned unchanged if either id fails to parse.
        int[] ids = {0, 1};
        try {
            ArrayList<String> cameras = new ArrayList<>(2);
            cameras.add(SettingsManager.getCameraId(SettingsManager.getDualCaptureRearMasterCameraType()));
            if (SettingsManager.isDualCaptureCameraGroupRR()) {
                cameras.add(SettingsManager.getCameraId(SettingsManager.getDualCaptureRearSlaveCameraType()));
            } else {
                cameras.add(SettingsManager.getCameraId(SettingsManager.getDualCaptureFrontCameraType()));
            }

            // Assigned only after both ids parse. A NumberFormatException on either one leaves the
            // whole default pair in place rather than a half-filled array.
            ids = cameras.stream().mapToInt(Integer::parseInt).toArray();
        } catch (NumberFormatException e) {
            Log.e("DualCaptureMode", e.getMessage(), e);
        }

        return ids;
    }

    /**
     * Turns preview EIS on only when stabilization is configured on both cameras of the pair and
     * the MTK_PREVIEW_EIS_DISABLE feature is not supported. For example, if the rear is configured
     * but the front is not, the OFF array is written.
     */
    public static void setMtkPreviewEis(RequestWrapper request) {
        boolean eisOnRear = SettingsHelper.isVideoStabilizationConfigured(SettingsManager.getDualCaptureRearMasterCameraType());
        boolean eisOnFront;
        if (SettingsManager.isDualCaptureCameraGroupRR()) {
            eisOnFront = SettingsHelper.isVideoStabilizationConfigured(SettingsManager.getDualCaptureRearSlaveCameraType());
        } else {
            eisOnFront = SettingsHelper.isVideoStabilizationConfigured(SettingsManager.getDualCaptureFrontCameraType());
        }

        boolean isPreviewEisOn = eisOnRear && eisOnFront
                && !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.MTK_PREVIEW_EIS_DISABLE);

        int[] eisPreviewValue;
        if (isPreviewEisOn) {
            eisPreviewValue = CustomKeyHelper.MTK_EIS_FEATURE_PREVIEW_EIS_ON;
        } else {
            eisPreviewValue = CustomKeyHelper.MTK_EIS_FEATURE_PREVIEW_EIS_OFF;
        }

        // Writes the value into this request's own builder, keyed by its camera id.
        CustomKeyHelper.MTK_STREAMING_FEATURE_PIP_PREVIEW_EIS.setValue(request.mCameraId,
                request.mBuilder, eisPreviewValue);
    }

    @Override
    public StreamRequest getSessionStreamRequest() {
        // The aspect ratio is derived from the FBO size rather than from a sensor size. No second
        // stream parameter is given.
        return new StreamRequest(SizeUtility.getTrueAspectRatio(SettingsManager.getDualCapturePreviewFboSize().toSize()), null);
    }

    @Override
    public void onCreateCaptureRequests(ArrayList requests, boolean primary) {
        // Appends exactly one request per call, choosing one of two fixed wrapper configurations
        // by the primary flag.
        requests.add(primary ? new RequestWrapper(1, 1, true) : new RequestWrapper(6, 1, false));
    }

    /**
     * Adds no session surfaces of its own.
     */
    @Override
    public void onCreateSessionSurfaces(FsmContext context) {
    }

    @Override
    public void onSetupStreamingRequests(FsmContext context, RequestWrapper request) {
        CaptureRequest.Builder builder = request.mBuilder;
        // Only the preview surface is a target; this mode attaches no capture or video surface.
        addTarget(context, request, SurfaceType.PREVIEW);
        RequestBuilderHelper.setZoom(request.mCameraType, builder);
        // Streaming passes 1 as the fps-range selector, while capture passes 3.
        RequestBuilderHelper.setAeFpsRange(request.mId, builder, context, 1,
                request.mCameraId);
        RequestBuilderHelper.setIsMotCamera(builder, request.mCameraId);
        RequestBuilderHelper.setTintless(builder, request.mCameraId);
        RequestBuilderHelper.setIsLidClosed(builder, context, request.mCameraId);
        RequestBuilderHelper.setCurrentMode(builder, request.mCameraId);
        RequestBuilderHelper.setIsProMode(builder, request.mCameraId);
        RequestBuilderHelper.setDualCaptureMode(request.mBuilder, request.mCameraId);
        RequestBuilderHelper.setFaceStatisticReporting(context, builder);
        RequestBuilderHelper.setSuperZoomMode(builder, request.mCameraId);
        RequestBuilderHelper.setExtendedMaxZoom(builder, request.mCameraId);

        if (mIsMtkPlatform) {
            RequestBuilderHelper.setMTKZslMode(builder, request.mCameraId);
            // The id pair is recomputed from settings on every request. A change in the camera
            // group therefore shows up on the next request.
            CustomKeyHelper.MTK_STREAMING_FEATURE_PIP_DEVICES.setValue(request.mCameraId,
                    builder, getDualCaptureCameraIds());
            CustomKeyHelper.MTK_CONFIGURE_SETTING_PROPRIETARY.setValue(request.mCameraId,
                    builder, CustomKeyHelper.MTK_CONFIGURE_SETTING_PROPRIETARY_ON);

            // Preview EIS is set only in dual-capture video mode. Otherwise the key is left as the
            // builder already has it.
            if (SettingsHelper.isDualCaptureVideoMode()) {
                setMtkPreviewEis(request);
            }
            RequestBuilderHelper.setMTKHfpsMode(builder, request.mCameraId);
        }
        // Applied on every platform, but only to streaming requests; onSetupCaptureRequest does
        // not call it.
        RequestBuilderHelper.setMtkHintForCustomTuning(request.mCameraId, builder, 0, false);
    }

    @Override
    public void onSetupCaptureRequest(FsmContext context, RequestWrapper request, ShotType shotType) {
        CaptureRequest.Builder builder = request.mBuilder;
        addTarget(context, request, SurfaceType.PREVIEW);
        RequestBuilderHelper.setZoom(request.mCameraType, builder);
        RequestBuilderHelper.setAeFpsRange(request.mId, builder, context, 3,
                request.mCameraId);
        RequestBuilderHelper.setIsMotCamera(builder, request.mCameraId);
        RequestBuilderHelper.setTintless(builder, request.mCameraId);
        RequestBuilderHelper.setIsLidClosed(builder, context, request.mCameraId);
        RequestBuilderHelper.setCurrentMode(builder, request.mCameraId);
        RequestBuilderHelper.setIsProMode(builder, request.mCameraId);
        RequestBuilderHelper.setDualCaptureMode(request.mBuilder, request.mCameraId);
        RequestBuilderHelper.setFaceStatisticReporting(context, builder);
        RequestBuilderHelper.setSuperZoomMode(builder, request.mCameraId);
        RequestBuilderHelper.setExtendedMaxZoom(builder, request.mCameraId);

        if (mIsMtkPlatform) {
            RequestBuilderHelper.setMTKZslMode(builder, request.mCameraId);
            CustomKeyHelper.MTK_STREAMING_FEATURE_PIP_DEVICES.setValue(request.mCameraId,
                    builder, getDualCaptureCameraIds());
            CustomKeyHelper.MTK_CONFIGURE_SETTING_PROPRIETARY.setValue(request.mCameraId,
                    builder, CustomKeyHelper.MTK_CONFIGURE_SETTING_PROPRIETARY_ON);

            if (SettingsHelper.isDualCaptureVideoMode()) {
                setMtkPreviewEis(request);
            }
            RequestBuilderHelper.setMTKHfpsMode(builder, request.mCameraId);
        }
    }

    @Override
    public ArrayList<SurfaceKey> onSurfaceKeysRequired() {
        // Two preview keys, master first, resolved the same way as in getDualCaptureCameraIds. Ids
        // are not deduplicated, so identical ids give two equal keys.
        ArrayList<SurfaceKey> keys = new ArrayList<>();
        String rearMaster = SettingsManager.getCameraId(SettingsManager.getDualCaptureRearMasterCameraType());
        String rearSlave;
        if (SettingsManager.isDualCaptureCameraGroupRR()) {
            rearSlave = SettingsManager.getCameraId(SettingsManager.getDualCaptureRearSlaveCameraType());
        } else {
            rearSlave = SettingsManager.getCameraId(SettingsManager.getDualCaptureFrontCameraType());
        }
        keys.add(new SurfaceKey(rearMaster, SurfaceType.PREVIEW));
        keys.add(new SurfaceKey(rearSlave, SurfaceType.PREVIEW));
        return keys;
    }
}
