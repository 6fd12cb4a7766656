/*
 * Runs a preview-only session. One YUV ImageReader is created for the preview surface and
 * registered with the state machine, and it is released when the session surfaces close. Streaming
 * requests target that preview surface and are filled in by a fixed sequence of
 * RequestBuilderHelper calls. mSessionSurfacesClosed is set to false on create and true on close,
 * and onSurfaceKeysRequired declares the single preview surface that onCreateSessionSurfaces
 * provides.
 */
package com.motorola.camera.fsm.camera.modes;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Size;


import com.motorola.camera.JsonConfig;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceHolder;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceKey;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceType;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;

public final class SpotColorVideoMode extends PhotoMode {
    @Override
    public final void onCloseSessionSurfaces(FsmContext context) {
        // The listener is removed before close so no callback reaches a closed reader. The null
        // check and reset make a second call skip the close step, while still marking the surfaces
        // as closed.
        if (null != mPreviewImageReader) {
            mPreviewImageReader.setOnImageAvailableListener(null, null);
            mPreviewImageReader.close();
            mPreviewImageReader = null;
        }
        mSessionSurfacesClosed = true;
    }

    @Override
    public final void onCreateSessionSurfaces(FsmContext context) {
        // The camera id is looked up from the current camera type, so the surface is registered
        // for the same camera the reader was sized for.
        CameraType cameraType = SettingsManager.getCurrentCameraType();
        String cameraId = SettingsManager.getCameraId(cameraType);
        Size previewSize = (Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;

        // The reader is sized to the current preview size, and its callbacks run on the background
        // handler.
        mPreviewImageReader = ImageReaderFactory.newDelayPreviewImageReader(
            previewSize,
            cameraType,
            SurfaceType.PREVIEW,
            getBgHandler()
        );

        // The reader's surface is announced through a SET_SURFACE trigger as the PREVIEW surface
        // in YUV_420_888 format.
        context.sendTrigger(new Trigger(
            Trigger.Event.SET_SURFACE,
            new SurfaceHolder(
                cameraId,
                null,
                SurfaceType.PREVIEW,
                mPreviewImageReader.getSurface(),
                previewSize,
                ImageFormat.YUV_420_888
            ),
            false
        ));
        mSessionSurfacesClosed = false;
    }

    @Override
    public final void onSetupStreamingRequests(FsmContext context, RequestWrapper request) {
        CaptureRequest.Builder builder = request.mBuilder;

        addTarget(context, request, SurfaceType.PREVIEW);
        // Streaming always uses the SINGLE shot type for exposure and white balance setup.
        ShotType shotType = ShotType.SINGLE;

        RequestBuilderHelper.setFocusMode(context, builder);
        RequestBuilderHelper.setExposureWhiteBalance(1, context, builder, shotType);
        RequestBuilderHelper.setFaceStatisticReporting(context, builder);

        boolean useHQPreviewFlag = JsonConfig.mDeviceConfigHolder.mUseHQPreview[JsonConfig.getJsonIndex(request.mCameraType)];
        // A high-quality preview device config selects use case 2 for noise reduction and edge
        // mode, and use case 1 is used otherwise.
        int streamUseCase = useHQPreviewFlag ? 2 : 1;
        RequestBuilderHelper.setNoiseReduction(streamUseCase, request.mId, builder);
        RequestBuilderHelper.setEdgeMode(streamUseCase, request.mId, builder);
        RequestBuilderHelper.setRoi(builder, context);

        RequestBuilderHelper.setZoom(request.mCameraType, builder);
        RequestBuilderHelper.setExposureCompensation(builder);
        RequestBuilderHelper.setAeFpsRange(request.mId, builder, context, 1, request.mCameraId);    //set capture use case to streaming

        RequestBuilderHelper.setOIS(builder, request.mCameraId);
        RequestBuilderHelper.setDualCaptureMode(builder, request.mCameraId);
        RequestBuilderHelper.setIsMotCamera(builder, request.mCameraId);
        RequestBuilderHelper.setTintless(builder, request.mCameraId);
        RequestBuilderHelper.setIsLidClosed(builder, context, request.mCameraId);
        RequestBuilderHelper.setCurrentMode(builder, request.mCameraId);
        RequestBuilderHelper.setIsProMode(builder, request.mCameraId);

        // Smile and blink detection keys are enabled on every streaming request.
        CustomKeyHelper.QC_SMILE_ENABLE_CAPTURE_KEY.setValue(request.mCameraId, builder, (byte) 1);
        CustomKeyHelper.QC_BLINK_ENABLE_CAPTURE_KEY.setValue(request.mCameraId, builder, (byte) 1);

        RequestBuilderHelper.setRingFlash(builder, request.mCameraId, SettingsHelper.isCurrentBackMacroMode());

        RequestBuilderHelper.setArcsoftLowLightFlag(builder, request.mCameraId);

        // set additional codec configuration
        RequestBuilderHelper.setupCodecVideoRequest(context, request);
        RequestBuilderHelper.setMtkMultiframeBokeh(builder, request.mCameraId);
        RequestBuilderHelper.setMTKZslMode(builder, request.mCameraId);
        RequestBuilderHelper.setMTKHfpsMode(builder, request.mCameraId);
        RequestBuilderHelper.setMtkHintForCustomTuning(request.mCameraId, builder, 0, false);
    }

    @Override
    public final ArrayList onSurfaceKeysRequired() {
        // Holds only the preview key for the current camera, matching the one surface created in
        // onCreateSessionSurfaces.
        ArrayList keys = new ArrayList();
        keys.add(new SurfaceKey(SettingsManager.getCurrentCameraId(), SurfaceType.PREVIEW));
        return keys;
    }
}
