/*
 * Camera mode for long-exposure photography, built on PhotoMode. It registers a full-size YUV
 * image reader and a JPEG image reader as session surfaces, then tunes every streaming and
 * still-capture request according to the LONG_EXPOSURE_TYPE setting and to whether the shot is a
 * long exposure or a star-trail capture. Completed capture results are added to the shared
 * StellarTrackParams under its own lock. The lifecycle pairs up: onSetup registers the
 * feature-limit listener and inits the params, onCreateSessionSurfaces builds the readers,
 * onCloseSessionSurfaces closes them, and onTeardown unregisters the listener and releases the
 * params.
 */
package com.motorola.camera.fsm.camera.modes;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;


import com.motorola.camera.CameraFeatureLimitListener;
import com.motorola.camera.ShotType;
import com.motorola.camera.arcsoft.ArcsoftStellarTrack;
import com.motorola.camera.arcsoft.StellarTrackParams;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.DnDHandler;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ImageReaderWrapper;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import com.motorola.camera.fsm.camera.LongExposureCapture;

public final class ProCameraMode extends PhotoMode {
    /**
     * The same instance is registered in onSetup and unregistered in onTeardown, so it must not be
     * replaced between those calls.
     */
    public final CameraFeatureLimitListener mFeatureLimiterListener = new CameraFeatureLimitListener(this, 2);
    public FsmContext mFsmContext;
    /**
     * Reset to 0 at the start of each star-trail long-exposure request.
     */
    public int mFrameNum;
    /**
     * Input width and height come from the YUV image size in onCreateSessionSurfaces and feed
     * ArcsoftStellarTrack.initParams. If no YUV size is available, they keep their previous
     * values, which start at 0.
     */
    public int mInputHeight;
    public int mInputWidth;
    /**
     * Created in onCreateSessionSurfaces; closed and nulled in onCloseSessionSurfaces.
     */
    public ImageReaderWrapper mJpegImageReader;
    public ByteBuffer mLastFrameUV;
    public ByteBuffer mLastFrameY;
    /**
     * One full-size YUV reader serves as both the slave and the sub preview reader. It is null
     * before surfaces are created, after they are closed, and when no YUV size was found.
     */
    public ImageReader mPreviewFullYuvImageReader;
    /**
     * Written by the capture-result callback and also used as a monitor, so any thread waiting on
     * it is woken when a new result arrives.
     */
    public final StellarTrackParams mParams = new StellarTrackParams();
    /**
     * Camera id taken from the most recent capture request; it tags each result passed to
     * mParams.addResult.
     */
    public String mCameraId;

    /**
     * Copies plane 0 into the Y buffer and plane 2 into the UV buffer; plane 1 is not read. Each
     * source plane is rewound after the copy so the image can be read again, and each destination
     * is rewound so the caller reads it from the start. A destination with less room than its
     * plane throws BufferOverflowException from ByteBuffer.put.
     */
    public static void copyFrame(Image image, ByteBuffer dst_y_buf, ByteBuffer dst_uv_buf) {
        dst_y_buf.rewind();
        dst_y_buf.put(image.getPlanes()[0].getBuffer());
        image.getPlanes()[0].getBuffer().rewind();
        dst_y_buf.rewind();
        dst_uv_buf.rewind();
        dst_uv_buf.put(image.getPlanes()[2].getBuffer());
        image.getPlanes()[2].getBuffer().rewind();
        dst_uv_buf.rewind();
    }

    /**
     * Maps the long-exposure type onto vendor keys: 0 sets PTTYPE 1, 1 sets PTTYPE 0, 2 sets
     * PTTYPE 2, and 3 sets STELLAR_TRACK 1. Any other value leaves the builder untouched.
     */
    public static void setTuningParamsByTag(RequestWrapper wrapper, int tag) {
        CaptureRequest.Builder builder = wrapper.mBuilder;
        if (tag == 0) {
            CustomKeyHelper.ARC_PT_DATA_PTTYPE.setValue(wrapper.mCameraId, builder, (byte) 1);
        } else if (tag == 1) {
            CustomKeyHelper.ARC_PT_DATA_PTTYPE.setValue(wrapper.mCameraId, builder, (byte) 0);
        } else if (tag != 2) {
            if (tag == 3) {
                CustomKeyHelper.ARC_PT_DATA_STELLAR_TRACK.setValue(wrapper.mCameraId, builder, (byte) 1);
            }
        } else {
            CustomKeyHelper.ARC_PT_DATA_PTTYPE.setValue(wrapper.mCameraId, builder, (byte) 2);
        }
    }

    @Override
    public final boolean isPermissionRequired(FsmContext fsmContext) {
        return DnDHandler.isDnDPermissionRequired(fsmContext);
    }

    @Override
    public final int getPreviewFullFrameSkipCount(CameraType cameraType) {
        // No full preview frames are skipped in this mode.
        return 0;
    }

    @Override
    public final ImageReader getSlavePreviewImageReader() {
        return this.mPreviewFullYuvImageReader;
    }

    @Override
    public final ImageReader getSubPreviewImageReader() {
        return this.mPreviewFullYuvImageReader;
    }

    @Override
    public final String getTag() {
        return "ProCameraMode";
    }

    @Override
    public final void onCaptureCompleted(CaptureResult result) {
        // Null results are dropped. Adding the result and calling notifyAll happen under one lock,
        // so a waiter never wakes before the result is stored.
        if (result != null) {
            synchronized (this.mParams) {
                this.mParams.addResult(result, this.mCameraId);
                this.mParams.notifyAll();
            }
        }
    }

    @Override
    public final void onCreateCaptureRequests(ArrayList requests, boolean zslRequired) {
        // Adds three wrappers in a fixed order; zslRequired is not consulted.
        requests.add(new RequestWrapper(1, 1, true));
        requests.add(new RequestWrapper(3, 2, true));
        requests.add(new RequestWrapper(2, 1, true));
    }

    @Override
    public final void onCreateSessionSurfaces(FsmContext fsmContext) {
        CameraType currentCameraType = SettingsManager.getCurrentCameraType();
        String cameraId = SettingsManager.getCameraId(currentCameraType);
        Size yuvImageSize = SettingsHelper.getYuvImageSize(currentCameraType, true);
        // The YUV surface is set up only when a size is available; without one, the full YUV
        // reader stays null.
        if (yuvImageSize != null) {
            this.mInputWidth = yuvImageSize.getWidth();
            this.mInputHeight = yuvImageSize.getHeight();
            SurfaceManager.SurfaceType surfaceType = SurfaceManager.SurfaceType.FULL_YUV;
            // 35 is the YUV_420_888 image format
            ImageReader imageReader = ImageReaderFactory.newImageReader(yuvImageSize, 35, 2, currentCameraType, surfaceType);
            this.mPreviewFullYuvImageReader = imageReader;
            fsmContext.sendTrigger(new Trigger(Trigger.Event.SET_SURFACE, new SurfaceManager.SurfaceHolder(cameraId, surfaceType, imageReader.getSurface(), yuvImageSize, 35), false));
        }
        Size size = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
        CameraType currentCameraType2 = SettingsManager.getCurrentCameraType();
        String physicalCamIdForJpegImageReader = SettingsManager.getPhysicalCamIdForJpegImageReader();
        String cameraId2 = SettingsManager.getCameraId(currentCameraType2);
        // The star-trail listener wraps a plain JPEG listener, stored in its `first` field, for
        // this camera id.
        StarTrailJpegListener imageListener = new StarTrailJpegListener(this);
        imageListener.first = new JpegImageAvailableListener(cameraId2);
        SurfaceManager.SurfaceType surfaceType2 = SurfaceManager.SurfaceType.CAPTURE;
        // 256 is the JPEG image format
        this.mJpegImageReader = ImageReaderFactory.newImageReaderWrapper(size, 256, 4, currentCameraType2, surfaceType2);
        this.mJpegImageReader.setOnImageAvailableListener(imageListener, ImageCaptureManager.LazyLoader.INSTANCE.mHandler);
        fsmContext.sendTrigger(new Trigger(Trigger.Event.SET_SURFACE, new SurfaceManager.SurfaceHolder(cameraId2, physicalCamIdForJpegImageReader, surfaceType2, this.mJpegImageReader.getSurface(), size, 256), false));
    }

    @Override
    public final void onSetup(FsmContext fsmContext) {
        // The superclass setup runs first; the listener and the params are set up after it.
        super.onSetup(fsmContext);
        this.mFsmContext = fsmContext;
        FeatureLimiter.registerListener(this.mFeatureLimiterListener);
        this.mParams.init();
    }

    @Override
    public final void onSetupCaptureRequest(FsmContext fsmContext, RequestWrapper requestWrapper, ShotType shotType) {
        super.onSetupCaptureRequest(fsmContext, requestWrapper, shotType);
        CaptureRequest.Builder builder = requestWrapper.mBuilder;
        this.mCameraId = requestWrapper.mCameraId;
        SingleShotStates.CaptureType captureType = (SingleShotStates.CaptureType) fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).getSerializable("CAPTURE_TYPE");
        boolean isLongExposureCapture = LongExposureCapture.isLongExposureCapture(fsmContext);
        SurfaceManager.SurfaceType surfaceType = SurfaceManager.SurfaceType.CAPTURE;
        SurfaceManager.SurfaceType surfaceType2 = SurfaceManager.SurfaceType.PREVIEW;
        SurfaceManager.SurfaceType surfaceType3 = SurfaceManager.SurfaceType.FULL_YUV;
        // A long exposure always targets preview and drops the capture surface. Star trail then
        // swaps preview for full YUV, resets the frame count, refreshes the GPS/date/FOV params,
        // inits the tracker with the input size, clears three vendor keys and sets OIS to 0.
        if (isLongExposureCapture) {
            RequestBuilderHelper.addTarget(fsmContext.mSurfaceManager, requestWrapper.mCameraId, builder, surfaceType2);
            if (LongExposureCapture.isStarTrailCapture(fsmContext)) {
                this.mFrameNum = 0;
                this.mParams.updateGpsDateFovParams();
                ArcsoftStellarTrack.initParams(this.mInputWidth, this.mInputHeight, this.mParams);
                RequestBuilderHelper.addTarget(fsmContext.mSurfaceManager, requestWrapper.mCameraId, builder, surfaceType3);
                RequestBuilderHelper.removeTarget(fsmContext.mSurfaceManager, requestWrapper.mCameraId, builder, surfaceType2);
                CustomKeyHelper.ARC_PT_DATA_USEFLAG.setValue(requestWrapper.mCameraId, builder, null);
                CustomKeyHelper.ARC_PT_DATA_PTTYPE.setValue(requestWrapper.mCameraId, builder, null);
                CustomKeyHelper.CONTROL_RAW_PT_CAPTURE.setValue(requestWrapper.mCameraId, builder, null);
                builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0);
            } else {
                // A plain long exposure sets USEFLAG 1 and keeps only the preview target.
                CustomKeyHelper.ARC_PT_DATA_USEFLAG.setValue(requestWrapper.mCameraId, builder, (byte) 1);
                RequestBuilderHelper.removeTarget(fsmContext.mSurfaceManager, requestWrapper.mCameraId, builder, surfaceType3);
            }
            RequestBuilderHelper.removeTarget(fsmContext.mSurfaceManager, requestWrapper.mCameraId, builder, surfaceType);
            builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, Boolean.FALSE);
            builder.set(CaptureRequest.CONTROL_AE_LOCK, Boolean.TRUE);
            builder.set(CaptureRequest.CONTROL_AWB_LOCK, Boolean.TRUE);
        } else {
            // A normal shot targets only the capture surface. Star trail zeroes the exposure and
            // ISO priority keys and sets snapshot metadata to 1; otherwise AE and AWB are locked,
            // USEFLAG is set to 2 and snapshot metadata to 0.
            builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, Boolean.FALSE);
            if (LongExposureCapture.isStarTrailCapture(fsmContext)) {
                CustomKeyHelper.CONTROL_EXP_PRI_KEY.setValue(requestWrapper.mCameraId, requestWrapper.mBuilder, 0L);
                CustomKeyHelper.CONTROL_ISO_PRI_KEY.setValue(requestWrapper.mCameraId, requestWrapper.mBuilder, 0L);
                CustomKeyHelper.SNAPSHOT_METADATA_REQUEST_KEY.setValue(requestWrapper.mCameraId, builder, (byte) 1);
            } else {
                builder.set(CaptureRequest.CONTROL_AE_LOCK, Boolean.TRUE);
                builder.set(CaptureRequest.CONTROL_AWB_LOCK, Boolean.TRUE);
                CustomKeyHelper.ARC_PT_DATA_USEFLAG.setValue(requestWrapper.mCameraId, builder, (byte) 2);
                CustomKeyHelper.SNAPSHOT_METADATA_REQUEST_KEY.setValue(requestWrapper.mCameraId, builder, (byte) 0);
            }
            RequestBuilderHelper.addTarget(fsmContext.mSurfaceManager, requestWrapper.mCameraId, builder, surfaceType);
            RequestBuilderHelper.removeTarget(fsmContext.mSurfaceManager, requestWrapper.mCameraId, builder, surfaceType2);
            RequestBuilderHelper.removeTarget(fsmContext.mSurfaceManager, requestWrapper.mCameraId, builder, surfaceType3);
        }
        // These writes run after the branches above, so they win. For example, star trail with
        // type 0 nulls PTTYPE and RAW_PT_CAPTURE at first, then ends with PTTYPE 1 and
        // RAW_PT_CAPTURE 1.
        int longExposureType = (Integer) SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue;
        setTuningParamsByTag(requestWrapper, longExposureType);
        // For any type but 3, STELLAR_TRACK is cleared to null, since setTuningParamsByTag only
        // sets it for type 3.
        if (longExposureType != 3) {
            CustomKeyHelper.CONTROL_RAW_PT_CAPTURE.setValue(requestWrapper.mCameraId, builder, (byte) 1);
            CustomKeyHelper.ARC_PT_DATA_STELLAR_TRACK.setValue(requestWrapper.mCameraId, builder, null);
        }
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
        // The stellar-track capture starts only for type 3 with a LONG_EXP capture type. The
        // session-mode and long-exposure keys use the current camera id, not the request's id.
        if (longExposureType == 3 && captureType == SingleShotStates.CaptureType.LONG_EXP) {
            this.mParams.beginCapture();
            builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            CustomKeyHelper.CONTROL_SESSION_MODE_KEY.setValue(SettingsManager.getCurrentCameraId(), builder, (byte) 1);
            CustomKeyHelper.CONTROL_LONG_EXPOSURE_CAPTURE_KEY.setValue(SettingsManager.getCurrentCameraId(), builder, (byte) 1);
        }
        // Every request from this method is marked as a still capture, whatever branch ran above.
        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
    }

    @Override
    public final void onSetupStreamingRequests(FsmContext fsmContext, RequestWrapper requestWrapper) {
        super.onSetupStreamingRequests(fsmContext, requestWrapper);
        CaptureRequest.Builder builder = requestWrapper.mBuilder;
        builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, Boolean.FALSE);
        int longExposureType = (Integer) SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue;
        setTuningParamsByTag(requestWrapper, longExposureType);
        // Type 3 overrides PTTYPE to -1 after STELLAR_TRACK was set to 1; any other type sets
        // STELLAR_TRACK to 0 after PTTYPE was set.
        if (longExposureType == 3) {
            CustomKeyHelper.ARC_PT_DATA_PTTYPE.setValue(requestWrapper.mCameraId, builder, (byte) -1);
        } else {
            CustomKeyHelper.ARC_PT_DATA_STELLAR_TRACK.setValue(requestWrapper.mCameraId, builder, (byte) 0);
        }
        // Streaming always zeroes the exposure and ISO priority keys.
        CustomKeyHelper.CONTROL_EXP_PRI_KEY.setValue(requestWrapper.mCameraId, requestWrapper.mBuilder, 0L);
        CustomKeyHelper.CONTROL_ISO_PRI_KEY.setValue(requestWrapper.mCameraId, requestWrapper.mBuilder, 0L);
    }

    @Override
    public final ArrayList onSurfaceKeysRequired() {
        // Lists the preview, capture and full YUV surfaces for the current camera, matching the
        // targets used above.
        ArrayList arrayList = new ArrayList();
        String currentCameraId = SettingsManager.getCurrentCameraId();
        arrayList.add(new SurfaceManager.SurfaceKey(currentCameraId, SurfaceManager.SurfaceType.PREVIEW));
        arrayList.add(new SurfaceManager.SurfaceKey(currentCameraId, SurfaceManager.SurfaceType.CAPTURE));
        arrayList.add(new SurfaceManager.SurfaceKey(currentCameraId, SurfaceManager.SurfaceType.FULL_YUV));
        return arrayList;
    }

    @Override
    public final synchronized void onCloseSessionSurfaces(FsmContext fsmContext) {
        // Each reader loses its listener before it is closed, so no callback reaches a closing
        // reader. Nulling the field makes a repeat call skip it. The method is synchronized so
        // closes do not interleave.
        if (this.mPreviewImageReader != null) {
            this.mPreviewImageReader.setOnImageAvailableListener(null, null);
            this.mPreviewImageReader.close();
            this.mPreviewImageReader = null;
        }
        if (this.mJpegImageReader != null) {
            this.mJpegImageReader.setOnImageAvailableListener(null, null);
            this.mJpegImageReader.close();
            this.mJpegImageReader = null;
        }
        if (this.mPreviewFullYuvImageReader != null) {
            this.mPreviewFullYuvImageReader.setOnImageAvailableListener(null, null);
            this.mPreviewFullYuvImageReader.close();
            this.mPreviewFullYuvImageReader = null;
        }
    }

    @Override
    public final void onTeardown(FsmContext fsmContext) {
        // Undoes onSetup: unregisters the listener and releases the params.
        FeatureLimiter.unregisterListener(this.mFeatureLimiterListener);
        this.mParams.release();
    }

    @Override
    public final void setupPermissionsRequest(FsmContext fsmContext) {
        super.setupPermissionsRequest(fsmContext);
        // Tags the permission request with code 5 after the superclass has filled the bundle.
        fsmContext.getBundle(FsmContext.BundleType.PERMISSIONS).putInt("perm_request_code", 5);
    }
}
