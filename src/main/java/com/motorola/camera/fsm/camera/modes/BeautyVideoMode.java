/*
 * Preview-only session setup for a beauty video mode built on PhotoMode. It creates a delayed YUV
 * preview reader on the shared background handler and hands its surface to the context as the
 * preview surface. When gesture video recording is supported, it also calls setupMcf. Capture and
 * streaming requests get the parent's settings first and codec video settings after.
 */
package com.motorola.camera.fsm.camera.modes;

import android.graphics.ImageFormat;
import android.util.Size;


import com.motorola.camera.AppFeatures;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceHolder;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceKey;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceType;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;

public final class BeautyVideoMode extends PhotoMode {

    @Override
    public final void onCreateSessionSurfaces(final FsmContext context) {
        final CameraType cameraType = SettingsManager.getCurrentCameraType();
        final String cameraId = SettingsManager.getCameraId(cameraType);
        final Size previewSize = (Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;
        // Frames are delivered on the background reprocessing handler, which getBgHandler creates
        // on first use.
        mPreviewImageReader = ImageReaderFactory.newDelayPreviewImageReader(
            previewSize, cameraType, SurfaceType.PREVIEW, getBgHandler());
        final SurfaceHolder previewSurfaceHolder = new SurfaceHolder(
            cameraId,
            null,
            SurfaceType.PREVIEW,
            mPreviewImageReader.getSurface(),
            previewSize,
            ImageFormat.YUV_420_888
        );
        // The holder reaches the context only through this SET_SURFACE trigger.
        final Trigger trigger = new Trigger(Trigger.Event.SET_SURFACE, previewSurfaceHolder, false);
        context.sendTrigger(trigger);

        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.GESTURE_VIDEO_RECORDING))
            setupMcf(context, cameraType, null, true);

        mSessionSurfacesClosed = false;
    }

    public final void onCloseSessionSurfaces(final FsmContext context) {
        if (mPreviewImageReader != null) {
            // The listener is removed before close so no frame callback arrives for a closed
            // reader; nulling the field makes a second close skip this block.
            mPreviewImageReader.setOnImageAvailableListener(null, null);
            mPreviewImageReader.close();
            mPreviewImageReader = null;
        }
        mSessionSurfacesClosed = true;
    }

    @Override
    public final void onSetupCaptureRequest(
            final FsmContext context,
            final RequestWrapper wrapper,
            final ShotType shotType) {
        super.onSetupCaptureRequest(context, wrapper, shotType);
        // Runs after the parent setup, so codec video values are written last on the same builder.
        RequestBuilderHelper.setupCodecVideoRequest(context, wrapper);
    }

    @Override
    public final void onSetupStreamingRequests(
            final FsmContext context,
            final RequestWrapper wrapper) {
        super.onSetupStreamingRequests(context, wrapper);
        // Same order as for capture requests: parent streaming settings first, codec video values
        // last.
        RequestBuilderHelper.setupCodecVideoRequest(context, wrapper);
    }

    public final ArrayList<SurfaceKey> onSurfaceKeysRequired() {
        final ArrayList<SurfaceKey> keys = new ArrayList<>();
        final String cameraId = SettingsManager.getCurrentCameraId();
        // Only the current camera's preview key is requested, matching the single surface sent
        // above.
        keys.add(new SurfaceKey(cameraId, SurfaceType.PREVIEW));
        return keys;
    }
}
