/*
 * Cinemagraph capture mode that streams from a YUV preview reader and adds a second sub-preview
 * reader when super zoom mode is on. onCreateSessionSurfaces sends each surface to the context
 * with SET_SURFACE triggers, onSurfaceKeysRequired reports the matching surface keys, and
 * onCloseSessionSurfaces releases both readers. Capture and streaming setups apply the same list
 * of builder settings. Streaming also targets the sub-preview surface when zoom calls for it, sets
 * flash by torch and sends a tuning hint. onSetup adjusts zoom for macro cameras paired with the
 * wide camera and resets exposure compensation.
 */
package com.motorola.camera.fsm.camera.modes;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Size;


import com.motorola.camera.PreviewSize;
import com.motorola.camera.ShotType;
import com.motorola.camera.StreamRequest;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceHolder;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceKey;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceType;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager.Key;
import com.motorola.camera.utility.ZoomHelper;

import java.util.ArrayList;
import java.util.Collections;

public final class CinemagraphMode extends AbstractMode {

    @Override
    public final void onCreateCaptureRequests(
        final ArrayList<RequestWrapper> wrappers,
        boolean isReprocessable) {
        // Two wrappers with ids 1 and 2; ids must stay unique, since createCaptureRequests throws
        // on a repeat.
        wrappers.add(new RequestWrapper(1, 1, true));
        wrappers.add(new RequestWrapper(2, 1, true));
    }

    @Override
    public final void onCreateSessionSurfaces(final FsmContext context) {
        final String cameraId = SettingsManager.getCurrentCameraId();
        final Size previewSize = (Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;
        // Frames arrive on the shared background reprocessing handler.
        mPreviewImageReader = ImageReaderFactory.newDelayPreviewImageReader(previewSize,
            SettingsManager.getCurrentCameraType(), SurfaceType.PREVIEW, getBgHandler());
        final SurfaceHolder previewSurfaceHolder = new SurfaceHolder(
            cameraId,
            SurfaceType.PREVIEW,
            mPreviewImageReader.getSurface(),
            previewSize,
            ImageFormat.YUV_420_888
        );
        context.sendTrigger(new Trigger(Trigger.Event.SET_SURFACE,  previewSurfaceHolder, false));

        // The sub-preview reader exists only in super zoom mode, so getSubPreviewImageReader
        // returns null otherwise.
        if (SettingsHelper.isSuperZoomMode()) {
            // Uses the back tele camera when the super zoom MCX path is supported, else the main
            // physical camera; onSurfaceKeysRequired repeats this choice and the two must agree.
            String subPreviewCameraId = SettingsHelper.isSuperZoomMcxSupported() ?
                    SettingsManager.getBackTeleCamera() :
                    SettingsHelper.getMainPhysicalCameraId();
            mSubPreviewImageReader = ImageReaderFactory.newImageReader(
                    previewSize, ImageFormat.YUV_420_888, 3,
                    SettingsManager.getCurrentCameraType(), SurfaceType.PREVIEW);
            // The holder keeps the logical current camera id alongside the physical sub-preview
            // camera id.
            final SurfaceHolder holder = new SurfaceHolder(
                    cameraId,
                    subPreviewCameraId,
                    SurfaceType.SUB_PREVIEW,
                    mSubPreviewImageReader.getSurface(),
                    previewSize,
                    ImageFormat.YUV_420_888
            );
            context.sendTrigger(new Trigger(Trigger.Event.SET_SURFACE,  holder, false));
        }

        // Set only after every surface trigger has been sent.
        mSessionSurfacesClosed = false;
    }


    @Override
    public final ImageReader getPreviewImageReader() {
        return mPreviewImageReader;
    }

    @Override
    public final void onCloseSessionSurfaces(final FsmContext context) {
        if (mPreviewImageReader != null) {
            // Listeners are cleared before closing so no callback reaches a closed reader; each
            // field is nulled so a repeated close does nothing.
            mPreviewImageReader.setOnImageAvailableListener(null, null);
            mPreviewImageReader.close();
            mPreviewImageReader = null;
        }
        if (mSubPreviewImageReader != null) {
            mSubPreviewImageReader.setOnImageAvailableListener(null, null);
            mSubPreviewImageReader.close();
            mSubPreviewImageReader = null;
        }
        mSessionSurfacesClosed = true;
    }

    @Override
    public final void onSetup(final FsmContext context) {

        final CameraType cameraType = SettingsManager.getCurrentCameraType();

        // For a macro camera paired with the wide camera, the stored zoom is the reciprocal of the
        // helper's value, so 2.0 becomes 0.5.
        if (SettingsHelper.isCurrentMacroCameraWithWide(cameraType)) {
            final float zoom = SettingsHelper.getZoomForMacroCameraWithWide();
            ZoomHelper.updateZoomToSettings(1 / zoom, cameraType);
        }

        // reset exposure compensation to its default
        final Key aeCompensation = SettingsManager.AE_COMPENSATION;
        // Reads the key's default and writes it back as the current value, so each setup of this
        // mode starts at default exposure compensation.
        SettingsManager.set(aeCompensation,
                ((Integer) SettingsManager.get(aeCompensation).mDefaultValue).intValue());
    }

    @Override
    public final void onSetupCaptureRequest(
            final FsmContext context,
            final RequestWrapper wrapper,
            final ShotType shotType) {

        final CaptureRequest.Builder builder = wrapper.mBuilder;
        // Capture requests target only the preview surface, never the sub-preview one.
        addTarget(context, wrapper, SurfaceType.PREVIEW);

        // Generic capture request settings.
        RequestBuilderHelper.setFocusMode(context, builder);
        // These setters match the streaming list except for torch flash and the tuning hint; keep
        // the two lists aligned when a setting is added.
        RequestBuilderHelper.setDualCaptureMode(builder, wrapper.mCameraId);
        RequestBuilderHelper.setIsMotCamera(builder, wrapper.mCameraId);
        RequestBuilderHelper.setTintless(builder, wrapper.mCameraId);
        RequestBuilderHelper.setIsLidClosed(builder, context, wrapper.mCameraId);
        RequestBuilderHelper.setCurrentMode(builder, wrapper.mCameraId);
        RequestBuilderHelper.setIsProMode(builder, wrapper.mCameraId);
        RequestBuilderHelper.setZoom(wrapper.mCameraType, builder);
        RequestBuilderHelper.setMultiCameraFeatureMode(builder, wrapper.mCameraId);
        RequestBuilderHelper.setMTKZslMode(builder, wrapper.mCameraId);
        RequestBuilderHelper.setSuperZoomMode(builder, wrapper.mCameraId);
        RequestBuilderHelper.setExtendedMaxZoom(builder, wrapper.mCameraId);
        RequestBuilderHelper.setMTKHfpsMode(builder, wrapper.mCameraId);
    }

    @Override
    public final void onSetupStreamingRequests(
            final FsmContext context,
            final RequestWrapper wrapper) {

        final CaptureRequest.Builder builder = wrapper.mBuilder;
        addTarget(context, wrapper, SurfaceType.PREVIEW);
        // The sub-preview target is added only when super zoom mode is on and ZoomHelper says the
        // surface should be used, so the reader can exist yet get no frames from this request.
        if (SettingsHelper.isSuperZoomMode() &&
                ZoomHelper.shouldEnableSuperZoomSurface()) {
            addTarget(context, wrapper, SurfaceType.SUB_PREVIEW);
        }

        // Generic streaming request settings.
        RequestBuilderHelper.setFlashByTorch(builder, context);
        RequestBuilderHelper.setFocusMode(context, builder);
        RequestBuilderHelper.setDualCaptureMode(builder, wrapper.mCameraId);
        RequestBuilderHelper.setIsMotCamera(builder, wrapper.mCameraId);
        RequestBuilderHelper.setTintless(builder, wrapper.mCameraId);
        RequestBuilderHelper.setIsLidClosed(builder, context, wrapper.mCameraId);
        RequestBuilderHelper.setCurrentMode(builder, wrapper.mCameraId);
        RequestBuilderHelper.setIsProMode(builder, wrapper.mCameraId);
        RequestBuilderHelper.setZoom(wrapper.mCameraType, builder);
        RequestBuilderHelper.setMultiCameraFeatureMode(builder, wrapper.mCameraId);
        RequestBuilderHelper.setMTKZslMode(builder, wrapper.mCameraId);
        RequestBuilderHelper.setSuperZoomMode(builder, wrapper.mCameraId);
        RequestBuilderHelper.setExtendedMaxZoom(builder, wrapper.mCameraId);
        RequestBuilderHelper.setMTKHfpsMode(builder, wrapper.mCameraId);
        // Only the streaming request sends this custom tuning hint, passing 0 and false.
        RequestBuilderHelper.setMtkHintForCustomTuning(wrapper.mCameraId, builder, 0, false);
    }

    @Override
    public final void onTeardown(final FsmContext context) {
        // Clean up all locked settings
        SettingsManager.cleanUpLockedBut(Collections.emptyList());
    }

    /**
     * Keys must match the surfaces built in onCreateSessionSurfaces: preview always, plus
     * sub-preview in super zoom mode.
     */
    public final ArrayList<SurfaceKey> onSurfaceKeysRequired() {
        final ArrayList<SurfaceKey> keys = new ArrayList<>();
        final String cameraId = SettingsManager.getCurrentCameraId();
        keys.add(new SurfaceKey(cameraId, SurfaceType.PREVIEW));
        if (SettingsHelper.isSuperZoomMode()) {
            String subPreviewCameraId = SettingsHelper.isSuperZoomMcxSupported() ?
                    SettingsManager.getBackTeleCamera() :
                    SettingsHelper.getMainPhysicalCameraId();
            // The sub-preview key carries both the logical and the sub-preview camera ids.
            keys.add(new SurfaceKey(cameraId, subPreviewCameraId, SurfaceType.SUB_PREVIEW));
        }
        return keys;
    }

    @Override
    public final StreamRequest getSessionStreamRequest() {
        // always use the standard aspect ratio
        return new StreamRequest(PreviewSize.AspectRatio.STANDARD.getTrueAspectRatio(), null);
    }

    /**
     * Created in onCreateSessionSurfaces and nulled in onCloseSessionSurfaces; null while no
     * session surfaces exist.
     */
    public ImageReader mPreviewImageReader;
    /**
     * Non-null only from session surface creation in super zoom mode until the next close.
     */
    public ImageReader mSubPreviewImageReader;

    @Override
    public final ImageReader getSubPreviewImageReader() {
        return mSubPreviewImageReader;
    }
}
