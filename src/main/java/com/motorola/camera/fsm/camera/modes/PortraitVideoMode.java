/*
 * Video mode for portrait video. When the portrait HD feature is supported and portrait video mode
 * is active, the session aspect ratio follows the portrait codec size; otherwise it defers to
 * VideoMode. Capture requests, and streaming requests with id 1, get codec video setup after the
 * parent's setup. On the back camera, that streaming request also gets a clamped zoom crop.
 * Surfaces are a preview surface, plus a video surface unless the camera reports one-stream
 * support.
 */
package com.motorola.camera.fsm.camera.modes;

import android.graphics.Rect;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.ShotType;
import com.motorola.camera.StreamRequest;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceKey;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceType;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;

import java.util.ArrayList;

import com.motorola.camera.utility.SizeUtility;

/**
 * VideoMode specialization for portrait video.
 */
public final class PortraitVideoMode extends VideoMode {
    @Override
    public StreamRequest getSessionStreamRequest() {
        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT_HD)
                && SettingsHelper.isPortraitVideoMode()) {
            return new StreamRequest(SizeUtility.getTrueAspectRatio(SettingsHelper.getCodecVideoPortraitSize()), null);
        }

        return super.getSessionStreamRequest();
    }

    @Override
    public void onSetupCaptureRequest(FsmContext context, RequestWrapper request, ShotType shotType) {
        // Parent setup first, so the codec settings are applied on top of what VideoMode wrote.
        super.onSetupCaptureRequest(context, request, shotType);
        RequestBuilderHelper.setupCodecVideoRequest(context, request);
    }

    @Override
    public void onSetupStreamingRequests(FsmContext context, RequestWrapper request) {
        super.onSetupStreamingRequests(context, request);

        // Only the request with id 1 gets codec setup and the zoom crop; other streaming requests
        // keep the parent's setup alone.
        if (request.mId == 1) {
            RequestBuilderHelper.setupCodecVideoRequest(context, request);

            if (SettingsManager.isCurrentBackFacing()) {
                // The setting holds reciprocal zoom values, so a larger number means less zoom.
                // The min/max pair clamps it: with a min real zoom of 2x and a max of 10x, the
                // range is 0.1 to 0.5, so 0.8 becomes 0.5 and 0.05 becomes 0.1.
                float wysiwygZoom = (Float) SettingsManager.get(SettingsManager.VOIDE_PORTRAIT_ZOOM).mValue;
                // BACK_MAIN is used whatever back camera is current.
                CameraType cameraType = CameraType.BACK_MAIN;

                // Limit the zoom to the minimum real zoom available on the main camera
                wysiwygZoom = Math.min(1.0f / ZoomHelper.getMinRealZoomX(cameraType, false), wysiwygZoom);

                // Protect against too low wysiwygZoom
                float overallMaxWysiwygZoom = 1.0f / ZoomHelper.getMaxSupportedZoomX(cameraType);
                float actualWysiwygZoom = Math.max(wysiwygZoom, overallMaxWysiwygZoom);
                // The clamped value is converted to a crop Rect and applied for BACK_MAIN on this
                // request.
                Rect zoomRect = ZoomHelper.updateZoomToSettings(actualWysiwygZoom, cameraType);
                RequestBuilderHelper.setZoomRect(cameraType, request.mBuilder, zoomRect);
            }
        }
    }

    @Override
    public ArrayList<SurfaceKey> onSurfaceKeysRequired() {
        ArrayList<SurfaceKey> keys = new ArrayList<>();
        keys.add(new SurfaceKey(SettingsManager.getCurrentCameraId(), SurfaceType.PREVIEW));
        // Preview is always requested. A separate video surface is added only when the current
        // camera's metadata does not report one-stream portrait support.
        if(!SettingsHelper.isMetaDataTrue(SettingsManager.getCurrentCameraId(),
                CustomKeyHelper.VIDEO_PORTRAIT_ONESTREAM_SUPPORT_KEY)) {
            keys.add(new SurfaceKey(SettingsManager.getCurrentCameraId(), SurfaceType.VIDEO));
        }
        return keys;
    }
}
