/*
 * Sets up the photo session for the camera state machine. It creates the preview, JPEG and MCF
 * readers and announces each surface with a SET_SURFACE trigger, fills the streaming and
 * still-capture request builders, and closes the readers again on teardown. onSetup stores the
 * FsmContext and registers the settings, multi-camera, MCF and feature-limit listeners that
 * onTeardown removes. MCF holders live in a static map shared by all instances and guarded by
 * mMcfHoldersLock, so closeMcfStream and closeMcfStreams work without any PhotoMode instance. The
 * auto high-res switch works in two steps: a first call arms a delayed task, and a later call
 * performs the smooth or knife switch.
 */
package com.motorola.camera.fsm.camera.modes;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.location.Location;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Size;


import com.motorola.camera.EventListener;
import com.motorola.camera.IqConfigManager;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.ShotType;
import com.motorola.camera.StreamRequest;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceHolder;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceKey;
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceType;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.fsm.camera.subfsms.MultiCameraStateMachine;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfInputStream;
import com.motorola.camera.mcf.McfTask;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.utility.ZoomSegment;
import com.motorola.camera.utility.ImageReaderWrapper;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.motorola.camera.utility.SizeUtility;

/**
 * The photo capture mode, and the base of the photo-family modes: a preview stream, a JPEG capture
 * surface per capturing camera and, when MCF runs in the current mode, full-frame YUV (and raw)
 * input streams for MCF. In high-res capable photo modes it also watches zoom, exposure, flash and
 * the smart high-res setting to switch the high-res sensor mode on and off by itself.
 */
public class PhotoMode extends AbstractMode {
    private static final String TAG = "PhotoMode";

    /**
     * Time the auto high-res conditions must hold before detection may switch, in ms.
     */
    public static final long HIGH_RES_AUTO_SWITCH_DELAY = 1000L;

    /**
     * Guards mMcfHolders and the streams they hold; capture results handed to MCF take it too, so
     * a stream is never closed while a result is being delivered to it.
     */
    public static final Object mMcfHoldersLock = new Object();

    /**
     * One holder per MCF stream id (the physical camera id when there is one, else the camera id).
     */
    public static final Map<String, PhotoModeMcfHolder> mMcfHolders = new HashMap<>();

    /**
     * Set in onSetup and cleared in onTeardown; while it is null, the high-res detection methods
     * return early or report false.
     */
    public FsmContext mFsmContext;
    /**
     * Created only when preview processing is needed and null otherwise; onCloseSessionSurfaces
     * closes it and sets it back to null.
     */
    public ImageReader mPreviewImageReader;
    /**
     * Holds every capture reader made by setupJpegImageReaderImpl. Readers are added under the
     * instance lock and all closed together in onCloseSessionSurfaces.
     */
    public final ArrayList<ImageReaderWrapper> mJpegImageReaders = new ArrayList<>();

    /**
     * Zoom before the last change; 0 or less means none was recorded yet.
     */
    public float mPreZoom = 0f;
    /**
     * Exposure compensation before the last change; Integer.MIN_VALUE means none was seen yet.
     */
    public int mPreAe = Integer.MIN_VALUE;
    /**
     * Last motion level reported by the MCF motion detection.
     */
    public int mMotionLevel;
    public boolean mIsControlPanelOpened;
    /**
     * Set once the auto high-res conditions have held for HIGH_RES_AUTO_SWITCH_DELAY.
     */
    public boolean mHighResAutoSwitchAllowed;
    /**
     * True from the first startHighResAutoSwitchDetection call until
     * stopHighResAutoSwitchDetection, and it makes the next start call act instead of re-arming.
     */
    public boolean mHighResAutoSwitchDetecting;
    /**
     * The pending delayed task, kept so that stopHighResAutoSwitchDetection can remove it from the
     * context handler.
     */
    public McfTask mHighResAutoSwitchTask;

    /**
     * These four are registered in onSetup against SMART_HIGH_RES, ZOOM, AE_COMPENSATION and FLASH
     * in that order, and only when high res in photo mode is possible.
     */
    public final PhotoModeSettingChangeListener mSmartHighResListener = new PhotoModeSettingChangeListener(this, 0);
    public final PhotoModeSettingChangeListener mZoomListener = new PhotoModeSettingChangeListener(this, 1);
    public final PhotoModeSettingChangeListener mAeCompensationListener = new PhotoModeSettingChangeListener(this, 2);
    public final PhotoModeSettingChangeListener mFlashListener = new PhotoModeSettingChangeListener(this, 3);
    /**
     * Added to the multi-camera state machine for high res, while mFullFrameCameraListener below
     * is added for MCF; onTeardown removes both.
     */
    public final PhotoModeMultiCameraListener mHighResCameraListener = new PhotoModeMultiCameraListener(this, 0);
    public final PhotoModeMultiCameraListener mFullFrameCameraListener = new PhotoModeMultiCameraListener(this, 1);
    /**
     * Listens on the MCF sub-state machine, and is added only when MCF runs in the current mode.
     */
    public final PhotoModeMcfListener mMcfListener = new PhotoModeMcfListener(this);
    /**
     * Installed as the MCF control listener each time setupMcf runs.
     */
    public final PhotoModeFullFrameConfigListener mFullFrameConfigListener = new PhotoModeFullFrameConfigListener(this);
    /**
     * Registered with FeatureLimiter on every onSetup, whether or not high res or MCF apply.
     */
    public final PhotoModeMotionPhotosLimitListener mMotionPhotosLimitListener = new PhotoModeMotionPhotosLimitListener();

    public String getTag() {
        return TAG;
    }

    @Override
    public ImageReader getPreviewImageReader() {
        // Null when no preview processing is needed, so callers must handle null.
        return mPreviewImageReader;
    }

    @Override
    public StreamRequest getSessionStreamRequest() {
        // The session aspect ratio follows the picture size setting.
        return new StreamRequest(
                SizeUtility.getTrueAspectRatio((Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue),
                null);
    }

    /**
     * Skip count of the full-frame stream of the camera, as last set by an MCF config report.
     */
    @Override
    public int getPreviewFullFrameSkipCount(CameraType cameraType) {
        // Looks the holder up by the same stream id that setupMcf used; with no holder, for
        // example when MCF was not set up for this camera, the count is 0.
        PhotoModeMcfHolder holder = getMcfHolder(cameraType);
        return holder != null ? holder.mPreviewFullFrameSkipCount : 0;
    }

    @Override
    public int getFullFrameExposureCompensation(String cameraId) {
        // On a dual logical camera the MCF holders are keyed by the main physical camera id, so
        // cameraId plays no part in the lookup then.
        String physicalCameraId = SettingsHelper.isDualLogicalCamera() ? SettingsHelper.getMainPhysicalCameraId() : null;
        synchronized (mMcfHoldersLock) {
            PhotoModeMcfHolder holder = mMcfHolders.get(physicalCameraId != null ? physicalCameraId : cameraId);
            return holder != null ? holder.mFullFrameExposureCompensation : 0;
        }
    }

    /**
     * Ids 1 and 2 are the master preview and post-release preview, 3 the still capture; the slave
     * camera gets 6 and 8.
     */
    @Override
    public void onCreateCaptureRequests(ArrayList<RequestWrapper> wrappers, boolean master) {
        if (master) {
            wrappers.add(new RequestWrapper(1, 1, true));
            wrappers.add(new RequestWrapper(2, 1, true));
            wrappers.add(new RequestWrapper(3, 2, true));
        } else {
            wrappers.add(new RequestWrapper(6, 1, false));
            wrappers.add(new RequestWrapper(8, 1, false));
        }
    }

    @Override
    public void onCreateSessionSurfaces(FsmContext context) {
        // A processed preview (MCF, the filters' thumbnails) comes through a YUV reader, which the
        // preview texture takes when its surface init runs (CameraPreview.deferInitSurface).
        if (SettingsHelper.isCameraPreviewProcessingNeeded()) {
            // The reader uses the preview size setting, and the SET_SURFACE holder reports that
            // same size with the YUV_420_888 format.
            Size previewSize = (Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;
            mPreviewImageReader = ImageReaderFactory.newDelayPreviewImageReader(previewSize,
                    SettingsManager.getCurrentCameraType(), SurfaceType.PREVIEW, getBgHandler());
            context.sendTrigger(new Trigger(Trigger.Event.SET_SURFACE, new SurfaceHolder(SettingsManager.getCurrentCameraId(),
                    SurfaceType.PREVIEW, mPreviewImageReader.getSurface(), previewSize, ImageFormat.YUV_420_888), false));
        }
        // The capture reader is made on every session, whether or not preview processing runs.
        setupJpegImageReader(context);
        // MCF streams need both the mode's support and a started MCF. The null size with
        // previewSized false makes setupMcf fall back to the picture size.
        if (SettingsHelper.isMcfSupportedByCurrentMode() && Mcf.isStarted()) {
            setupMcf(context, SettingsManager.getCurrentCameraType(), null, false);
        }
        // Cleared only after all readers are made; onCloseSessionSurfaces sets it back.
        mSessionSurfacesClosed = false;
    }

    /**
     * Readers are detached before they are closed, so no callback reaches a closed reader. The MCF
     * streams are closed by the camera close and session teardown paths (closeMcfStreams).
     */
    @Override
    public synchronized void onCloseSessionSurfaces(FsmContext context) {
        // Runs under the instance lock, the same one setupJpegImageReaderImpl takes when adding
        // readers, so the list is not changed while it is walked.
        for (ImageReaderWrapper reader : mJpegImageReaders) {
            reader.setOnImageAvailableListener(null, null);
            reader.close();
        }
        mJpegImageReaders.clear();
        if (mPreviewImageReader != null) {
            mPreviewImageReader.setOnImageAvailableListener(null, null);
            mPreviewImageReader.close();
            mPreviewImageReader = null;
        }
        mSessionSurfacesClosed = true;
    }

    @Override
    public void onSetup(FsmContext context) {
        // The detection methods read mFsmContext and return early while it is null, so it is
        // stored before anything else.
        mFsmContext = context;
        // Clears the recorded zoom and exposure history (0 and MIN_VALUE mean none yet) and the
        // detection permission left over from an earlier setup.
        mPreZoom = 0f;
        mPreAe = Integer.MIN_VALUE;
        mHighResAutoSwitchAllowed = false;
        FeatureLimiter.registerListener(mMotionPhotosLimitListener);
        // onChange is called once right after registering, so the current limit state is applied
        // without waiting for a change.
        mMotionPhotosLimitListener.onChange();
        // The four setting listeners and the high-res camera listener are attached only when high
        // res in photo mode is possible.
        if (SettingsHelper.isHighResInPhotoModePossible()) {
            SettingsManager.registerChangeListener(SettingsManager.SMART_HIGH_RES, mSmartHighResListener);
            SettingsManager.registerChangeListener(SettingsManager.ZOOM, mZoomListener);
            SettingsManager.registerChangeListener(SettingsManager.AE_COMPENSATION, mAeCompensationListener);
            SettingsManager.registerChangeListener(SettingsManager.FLASH, mFlashListener);
            context.getSubStateMachine(FsmContext.SubStateMachineType.MULTI_CAMERA).addStateListener(mHighResCameraListener);
        }
        if (SettingsHelper.isMcfSupportedByCurrentMode()) {
            context.getSubStateMachine(FsmContext.SubStateMachineType.MULTI_CAMERA).addStateListener(mFullFrameCameraListener);
            context.getSubStateMachine(FsmContext.SubStateMachineType.MCF).addStateListener(mMcfListener);
        }
    }

    /**
     * Undoes onSetup; removing a listener that was never added is harmless.
     */
    @Override
    public void onTeardown(FsmContext context) {
        // Detection is stopped while mFsmContext is still set, because
        // stopHighResAutoSwitchDetection removes the pending task from the handler only when a
        // context is present.
        stopHighResAutoSwitchDetection();
        FeatureLimiter.unregisterListener(mMotionPhotosLimitListener);
        SettingsManager.unregisterChangeListener(SettingsManager.SMART_HIGH_RES, mSmartHighResListener);
        SettingsManager.unregisterChangeListener(SettingsManager.ZOOM, mZoomListener);
        SettingsManager.unregisterChangeListener(SettingsManager.AE_COMPENSATION, mAeCompensationListener);
        SettingsManager.unregisterChangeListener(SettingsManager.FLASH, mFlashListener);
        context.getSubStateMachine(FsmContext.SubStateMachineType.MULTI_CAMERA).removeStateListener(mHighResCameraListener);
        context.getSubStateMachine(FsmContext.SubStateMachineType.MULTI_CAMERA).removeStateListener(mFullFrameCameraListener);
        context.getSubStateMachine(FsmContext.SubStateMachineType.MCF).removeStateListener(mMcfListener);
        hideSwitchToPhotoModeReminder();
        // Cleared last, which makes any later detection call return early.
        mFsmContext = null;
    }

    @Override
    public void onSetupStreamingRequests(FsmContext context, RequestWrapper request) {
        CaptureRequest.Builder builder = request.mBuilder;
        addTarget(context, request, SurfaceType.PREVIEW);
        // Preview frames also feed MCF when it runs in this mode.
        if (SettingsHelper.isMcfSupportedByCurrentMode() && request.mIsMaster) {
            RequestBuilderHelper.addTarget(context.mSurfaceManager, request.mCameraId, builder, SurfaceType.FULL_YUV);
        }
        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW);
        RequestBuilderHelper.setFocusMode(context, builder);
        // 1 selects the streaming use case for exposure, noise reduction, edge and fps range.
        RequestBuilderHelper.setExposureWhiteBalance(1, context, builder, ShotType.SINGLE);
        RequestBuilderHelper.setFaceStatisticReporting(context, builder);
        // The per-camera config row is chosen with getJsonIndex. For example, a camera whose
        // high-quality preview flag is true passes 2 to setNoiseReduction and setEdgeMode, while
        // the exposure and fps setup calls still pass 1.
        boolean useHQPreview = JsonConfig.mDeviceConfigHolder.mUseHQPreview[JsonConfig.getJsonIndex(request.mCameraType)];
        int streamUseCase = useHQPreview ? 2 : 1;
        RequestBuilderHelper.setNoiseReduction(streamUseCase, request.mId, builder);
        RequestBuilderHelper.setEdgeMode(streamUseCase, request.mId, builder);
        RequestBuilderHelper.setRoi(builder, context);
        RequestBuilderHelper.setZoom(request.mCameraType, builder);
        RequestBuilderHelper.setExposureCompensation(builder);
        RequestBuilderHelper.setAeFpsRange(request.mId, builder, context, 1, request.mCameraId);
        RequestBuilderHelper.setOIS(builder, request.mCameraId);
        RequestBuilderHelper.setOISBokeh(builder, context, request.mCameraId);
        RequestBuilderHelper.setDualCaptureMode(builder, request.mCameraId);
        RequestBuilderHelper.setIsMotCamera(builder, request.mCameraId);
        RequestBuilderHelper.setTintless(builder, request.mCameraId);
        RequestBuilderHelper.setIsLidClosed(builder, context, request.mCameraId);
        RequestBuilderHelper.setCurrentMode(builder, request.mCameraId);
        RequestBuilderHelper.setIsProMode(builder, request.mCameraId);
        RequestBuilderHelper.setRingFlash(builder, request.mCameraId, SettingsHelper.isCurrentBackMacroMode());
        RequestBuilderHelper.setArcsoftLowLightFlag(builder, request.mCameraId);
        RequestBuilderHelper.setRawNVSceneStatus(builder, request.mCameraId);
        RequestBuilderHelper.processMcfSceneMode(request.mId, builder, context, 1, request.mCameraId);
        // In-sensor crop is set only when the session supports it.
        if (SettingsHelper.isInSensorCropSupportedInSession()) {
            RequestBuilderHelper.setInSensorCropMode(builder, context, request.mCameraId);
        }
        RequestBuilderHelper.setMtkYuvNrMode(builder, request.mCameraId);
        RequestBuilderHelper.setMtkMultiframeBokeh(builder, request.mCameraId);
        RequestBuilderHelper.setMTKZslMode(builder, request.mCameraId);
        RequestBuilderHelper.setMTKHfpsMode(builder, request.mCameraId);
        RequestBuilderHelper.setSuperZoomMode(builder, request.mCameraId);
        RequestBuilderHelper.setExtendedMaxZoom(builder, request.mCameraId);
        // The last argument, false here and true in onSetupCaptureRequest, is the only difference
        // in this hint between streaming and capture.
        RequestBuilderHelper.setMtkHintForCustomTuning(request.mCameraId, builder, 0, false);
        RequestBuilderHelper.setAiCameraMode(1, request.mCameraId, builder, ShotType.SINGLE);
    }

    @Override
    public void onSetupCaptureRequest(FsmContext context, RequestWrapper request, ShotType shotType) {
        CaptureRequest.Builder builder = request.mBuilder;
        // Capture requests target only the JPEG capture surface, not the preview or MCF surfaces.
        addTarget(context, request, SurfaceType.CAPTURE);
        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
        RequestBuilderHelper.setJpegOrientation(builder, context);
        RequestBuilderHelper.setJpegQuality(builder);
        builder.set(CaptureRequest.JPEG_THUMBNAIL_SIZE, SettingsHelper.getJpegThumbnailSize());
        // With geotagging off the location is null, and that null is still set on the request.
        Location location = SettingsHelper.isGeoEnabled()
                ? (Location) SettingsManager.get(SettingsManager.GEO_LOCATION).mValue : null;
        builder.set(CaptureRequest.JPEG_GPS_LOCATION, location);
        RequestBuilderHelper.setFocusMode(context, builder);
        // 3 selects the still capture use case.
        RequestBuilderHelper.setExposureWhiteBalance(3, context, builder, shotType);
        RequestBuilderHelper.setFaceStatisticReporting(context, builder);
        RequestBuilderHelper.setNoiseReduction(3, request.mId, builder);
        RequestBuilderHelper.setEdgeMode(3, request.mId, builder);
        RequestBuilderHelper.setRoi(builder, context);
        RequestBuilderHelper.setZoom(request.mCameraType, builder);
        RequestBuilderHelper.setExposureCompensation(builder);
        RequestBuilderHelper.setAeFpsRange(request.mId, builder, context, 3, request.mCameraId);
        RequestBuilderHelper.setOIS(builder, request.mCameraId);
        // Still flip, display flash status and flash tuning are set only for captures; OIS bokeh,
        // in-sensor crop, multiframe bokeh and the tintless-only streaming extras are set only for
        // streaming.
        RequestBuilderHelper.setStillFlip(context, request.mCameraId, builder);
        RequestBuilderHelper.setDualCaptureMode(builder, request.mCameraId);
        RequestBuilderHelper.setIsMotCamera(builder, request.mCameraId);
        RequestBuilderHelper.setTintless(builder, request.mCameraId);
        RequestBuilderHelper.setIsLidClosed(builder, context, request.mCameraId);
        RequestBuilderHelper.setCurrentMode(builder, request.mCameraId);
        RequestBuilderHelper.setIsProMode(builder, request.mCameraId);
        RequestBuilderHelper.setRingFlash(builder, request.mCameraId, SettingsHelper.isCurrentBackMacroMode());
        RequestBuilderHelper.setDisplayFlashStatus(builder, request.mCameraId);
        RequestBuilderHelper.setupMotoFlashTuning(context, request);
        RequestBuilderHelper.processMcfSceneMode(request.mId, builder, context, 3, request.mCameraId);
        // A quad-bayer sensor remosaics only for captures at full (high-res) size.
        RequestBuilderHelper.setQcfaDoRemosaic(builder, request.mCameraId, SettingsHelper.isHighResInPhotoModeEnabled());
        RequestBuilderHelper.setMtkYuvNrMode(builder, request.mCameraId);
        RequestBuilderHelper.setMTKZslMode(builder, request.mCameraId);
        RequestBuilderHelper.setMTKHfpsMode(builder, request.mCameraId);
        RequestBuilderHelper.setSuperZoomMode(builder, request.mCameraId);
        RequestBuilderHelper.setExtendedMaxZoom(builder, request.mCameraId);
        RequestBuilderHelper.setMtkHintForCustomTuning(request.mCameraId, builder, 0, true);
        RequestBuilderHelper.setAiCameraMode(3, request.mCameraId, builder, shotType);
    }

    @Override
    public ArrayList<SurfaceKey> onSurfaceKeysRequired() {
        // Keys are made for the current camera id only, in the order preview, capture, then
        // FULL_YUV when MCF runs in the mode.
        ArrayList<SurfaceKey> keys = new ArrayList<>();
        String cameraId = SettingsManager.getCurrentCameraId();
        keys.add(new SurfaceKey(cameraId, SurfaceType.PREVIEW));
        keys.add(new SurfaceKey(cameraId, SurfaceType.CAPTURE));
        if (SettingsHelper.isMcfSupportedByCurrentMode()) {
            keys.add(new SurfaceKey(cameraId, SurfaceType.FULL_YUV));
        }
        return keys;
    }

    /**
     * One JPEG reader per offline reprocessing camera when offline reprocessing is on, else one
     * for the current camera at the picture size.
     */
    public void setupJpegImageReader(FsmContext context) {
        CameraType cameraType = SettingsManager.getCurrentCameraType();
        // Offline reprocessing needs both the mode's permission and device support. In that case
        // each reprocessing camera type gets a JPEG reader through JpegReaderConsumer, which is
        // also told whether the camera is dual logical.
        if (SettingsHelper.isReprocessingAllowedByCurrentMode() && SettingsHelper.isOfflineReprocSupported(true)) {
            SettingsManager.getOfflineReprocCameraTypes(cameraType).forEach(
                    new JpegReaderConsumer(this, context, ImageFormat.JPEG, SettingsHelper.isDualLogicalCamera()));
        } else {
            // Otherwise one reader is made at the picture size, tagged with the physical camera id
            // chosen for the JPEG reader, which may be null.
            Size pictureSize = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
            setupJpegImageReaderImpl(context, pictureSize, ImageFormat.JPEG, cameraType,
                    SettingsManager.getPhysicalCamIdForJpegImageReader());
        }
    }

    /**
     * Creates one capture reader for the camera (and physical camera id, may be null), delivers
     * its images to the capture manager and announces its surface with SET_SURFACE.
     */
    public final void setupJpegImageReaderImpl(FsmContext context, Size size, int format,
            CameraType cameraType, String physicalCameraId) {
        String cameraId = SettingsManager.getCameraId(cameraType);
        // Up to four images may be held at once; while all four are held, the listener gets null
        // from acquireNextImage.
        ImageReaderWrapper reader = ImageReaderFactory.newImageReaderWrapper(size, format, 4, cameraType, SurfaceType.CAPTURE);
        // Image callbacks are posted to ImageCaptureManager's handler.
        reader.setOnImageAvailableListener(new JpegImageAvailableListener(cameraId),
                ImageCaptureManager.LazyLoader.INSTANCE.mHandler);
        // Adding under the instance lock keeps this step in line with onCloseSessionSurfaces,
        // which is synchronized on the same instance.
        synchronized (this) {
            mJpegImageReaders.add(reader);
        }
        // The reader is already in mJpegImageReaders when its surface is announced, so once the
        // state machine knows the surface, onCloseSessionSurfaces can close it.
        context.sendTrigger(new Trigger(Trigger.Event.SET_SURFACE,
                new SurfaceHolder(cameraId, physicalCameraId, SurfaceType.CAPTURE, reader.getSurface(), size, format),
                false));
    }

    /**
     * Opens the MCF full-frame input stream of the camera and its YUV readers (one per capturing
     * camera, see FullFrameSurfaceConsumer), then announces their surfaces.
     *
     * @param requestedSize the stream size; null takes the preview size when previewSized is set,
     *                      else the picture size
     */
    public final void setupMcf(FsmContext context, CameraType cameraType, Size requestedSize, boolean previewSized) {
        String cameraId = SettingsManager.getCameraId(cameraType);
        // On a dual logical camera, the MCF stream is keyed and named by the main physical camera
        // id.
        String physicalCameraId = SettingsHelper.isDualLogicalCamera() ? SettingsHelper.getMainPhysicalCameraId() : null;
        Size size = requestedSize;
        // For example, onCreateSessionSurfaces passes a null size with previewSized false, which
        // gives the PICTURE_SIZE value.
        if (size == null) {
            size = (Size) SettingsManager.get(previewSized ? SettingsManager.PREVIEW_SIZE : SettingsManager.PICTURE_SIZE).mValue;
        }
        // This single buffer count sets both the MCF stream depth and the maxImages passed on to
        // the readers.
        int maxImages = JsonConfig.getBufferCnt(1, cameraType, 1);
        String streamId = physicalCameraId != null ? physicalCameraId : cameraId;
        McfInputStream.StreamType streamType = McfInputStream.StreamType.FULL_PRIMARY;
        PhotoModeMcfHolder holder = new PhotoModeMcfHolder();
        holder.mCameraMode = McfInputStream.StreamMode.NORMAL;
        // The YUV stream is created before FullFrameSurfaceConsumer runs, and the consumer
        // receives the holder that carries it.
        holder.mFullFrameStream = Mcf.createInputStream(streamId, SettingsManager.getCameraSensorName(streamId),
                size.getWidth(), size.getHeight(), maxImages, 0, streamType,
                McfInputStream.StreamFormat.YUV_420_888, holder.mCameraMode);
        ArrayList<SurfaceHolder> surfaceHolders = new ArrayList<>();
        List<CameraType> frameCameraTypes = SettingsManager.getOfflineReprocCameraTypes(cameraType);
        // With no offline reprocessing camera types, the list is replaced by one holding the
        // camera itself, so the consumer still runs for this camera.
        if (frameCameraTypes.isEmpty()) {
            frameCameraTypes = new ArrayList<>();
            frameCameraTypes.add(cameraType);
        }
        frameCameraTypes.forEach(new FullFrameSurfaceConsumer(size, maxImages, cameraType, holder, surfaceHolders,
                cameraId, streamId, "_raw", streamType, cameraType));
        // Storing the holder under the lock also closes any holder already kept for this stream
        // id, so a second setupMcf for the same camera does not leave the older readers and
        // streams open.
        synchronized (mMcfHoldersLock) {
            PhotoModeMcfHolder old = mMcfHolders.put(streamId, holder);
            if (old != null) {
                closeMcfHolder(old);
            }
        }
        Mcf.setControlListener(mFullFrameConfigListener);
        // Surfaces are announced only after the holder is stored, so their readers are reachable
        // from mMcfHolders for closing by the time the state machine can use them.
        for (SurfaceHolder surfaceHolder : surfaceHolders) {
            context.sendTrigger(new Trigger(Trigger.Event.SET_SURFACE, surfaceHolder, false));
        }
    }

    /**
     * Adds a raw reader and MCF raw stream next to the YUV one, at the same size, when the current
     * mode has MCF process raw frames (SettingsHelper.isRawStreamNeeded).
     */
    public static void checkCreateRawStream(PhotoModeMcfHolder holder, List<SurfaceHolder> surfaceHolders,
            String rawSessionId, String rawStreamSuffix, Size imageSize, int maxImages,
            McfInputStream.StreamType streamType, CameraType rawCameraType, String requestCameraId,
            String physicalCameraId) {
        if (!SettingsHelper.isRawStreamNeeded()) {
            return;
        }
        // Each call makes one RAW10 reader, using the caller's buffer count.
        ImageReader rawReader = ImageReaderFactory.newImageReader(imageSize, ImageFormat.RAW10, maxImages, rawCameraType, SurfaceType.RAW);
        // The first raw reader opens the raw stream; readers of further cameras share it.
        if (holder.mRawFrameReaders.isEmpty()) {
            // For example, a session id of 0 with the suffix _raw that setupMcf passes gives the
            // stream id 0_raw, which differs from the YUV stream's id.
            String rawStreamId = rawSessionId + rawStreamSuffix;
            holder.mRawFrameStream = Mcf.createInputStream(rawStreamId, SettingsManager.getCameraSensorName(physicalCameraId),
                    imageSize.getWidth(), imageSize.getHeight(), maxImages, 0, streamType,
                    McfInputStream.StreamFormat.RAW10, holder.mCameraMode);
        }
        // Each raw reader delivers to the raw stream's own listener and handler, so raw frames
        // reach MCF without passing through this class.
        rawReader.setOnImageAvailableListener(holder.mRawFrameStream.getStreamImageAvailableListener(),
                holder.mRawFrameStream.getStreamImageAvailableHandler());
        holder.mRawFrameReaders.add(rawReader);
        // The raw surface is announced for the request camera and physical camera the caller gave.
        surfaceHolders.add(new SurfaceHolder(requestCameraId, physicalCameraId, SurfaceType.RAW, rawReader.getSurface(),
                imageSize, ImageFormat.RAW10));
    }

    /**
     * Static lookup by the same key rule as setupMcf: the main physical id on a dual logical
     * camera, else the camera id. It returns null when no holder is stored.
     */
    public static PhotoModeMcfHolder getMcfHolder(CameraType cameraType) {
        String cameraId = SettingsManager.getCameraId(cameraType);
        String physicalCameraId = SettingsHelper.isDualLogicalCamera() ? SettingsHelper.getMainPhysicalCameraId() : null;
        synchronized (mMcfHoldersLock) {
            return mMcfHolders.get(physicalCameraId != null ? physicalCameraId : cameraId);
        }
    }

    /**
     * Closes the MCF stream of the camera, or of its physical camera when physicalCameraId is set.
     */
    public static void closeMcfStream(String cameraId, String physicalCameraId) {
        String streamId = physicalCameraId != null ? physicalCameraId : cameraId;
        synchronized (mMcfHoldersLock) {
            // An id with no stored holder is ignored.
            PhotoModeMcfHolder holder = mMcfHolders.remove(streamId);
            if (holder != null) {
                closeMcfHolder(holder);
            }
        }
    }

    public static void closeMcfStreams() {
        synchronized (mMcfHoldersLock) {
            // Each holder is closed and then removed through the iterator, which keeps the map
            // consistent during the walk; all cameras are cleared under the one lock.
            Iterator<PhotoModeMcfHolder> it = mMcfHolders.values().iterator();
            while (it.hasNext()) {
                closeMcfHolder(it.next());
                it.remove();
            }
        }
    }

    /**
     * Readers are detached before the streams they feed are closed.
     */
    public static void closeMcfHolder(PhotoModeMcfHolder holder) {
        // Null entries in either reader list are skipped.
        for (ImageReader reader : holder.mFullFrameReaders) {
            if (reader != null) {
                reader.setOnImageAvailableListener(null, null);
                reader.close();
            }
        }
        holder.mFullFrameReaders.clear();
        for (ImageReader reader : holder.mRawFrameReaders) {
            if (reader != null) {
                reader.setOnImageAvailableListener(null, null);
                reader.close();
            }
        }
        // The raw stream exists only once a raw reader was made, so it is closed only then; with
        // raw streams off, mRawFrameStream is never created.
        if (!holder.mRawFrameReaders.isEmpty()) {
            holder.mRawFrameStream.close();
        }
        holder.mRawFrameReaders.clear();
        // The full-frame stream is always closed, since setupMcf creates one for every holder.
        holder.mFullFrameStream.close();
    }

    /**
     * In-sensor crop lux condition with hysteresis: once met it holds until the lux index passes
     * the far threshold. On MTK the lux index grows with brightness, elsewhere it shrinks.
     */
    public static boolean getNewLuxIdxThreshMetCond(FsmContext context, boolean oldMet) {
        // The physical camera that is active for in-sensor crop decides which crop config applies.
        CameraType cameraType = RequestBuilderHelper.getActivePhysicalCameraTypeForInSensorCrop(context);
        JsonConfig.InSensorCropData cropConfig = JsonConfig.getInSensorCropConfigByCameraType(cameraType);
        JsonConfig.InSensorCropData defaultConfig = JsonConfig.mDeviceConfigHolder.mInSensorCropDefaultConfig;
        // Each threshold is resolved from the camera's crop config value together with the device
        // default config's value.
        double lower = JsonConfig.InSensorCropData.getLuxIdxThreshold(cropConfig.luxIdxLowerThreshold,
                JsonConfig.InSensorCropData.getLuxIdxThreshold(defaultConfig.luxIdxLowerThreshold));
        double upper = JsonConfig.InSensorCropData.getLuxIdxThreshold(cropConfig.luxIdxUpperThreshold,
                JsonConfig.InSensorCropData.getLuxIdxThreshold(defaultConfig.luxIdxUpperThreshold));
        // The result uses the last lux index IqConfigManager recorded, so it is only as current as
        // that value.
        double luxIdx = IqConfigManager.getInstance().mLastLuxIdx;
        // When isHardwareMtk is true, with lower 100 and upper 200: from unmet, 250 meets the
        // condition; once met it holds down to 100, so 150 keeps it met and 90 drops it.
        if (Util.isHardwareMtk()) {
            return oldMet ? luxIdx >= lower : luxIdx > upper;
        }
        // Otherwise the direction flips: with the same thresholds, 90 meets the condition from
        // unmet, and once met it holds up to 200, so 150 keeps it and 250 drops it.
        return oldMet ? luxIdx <= upper : luxIdx < lower;
    }

    /**
     * The ZOOM setting holds the reciprocal of the zoom ratio (0.5 for 2x), as ZoomHelper expects
     * the ratio.
     */
    public static boolean isWithinPhysicalBackMainZoomRatioRange(float zoom) {
        return ZoomHelper.isWithinPhysicalBackMainZoomRatioRange(1.0f / zoom);
    }

    /**
     * The AE, HDR and flash checks cast the stored values to Integer, so each of those settings
     * must hold an Integer.
     */
    public static boolean isAeOkForAutoHighResDetection() {
        return (Integer) SettingsManager.get(SettingsManager.AE_COMPENSATION).mValue == 0;
    }

    public static boolean isHdrOkForAutoHighResDetection() {
        return (Integer) SettingsManager.get(SettingsManager.HDR).mValue == 0;
    }

    public static boolean isFlashOkForAutoHighResDetection() {
        return (Integer) SettingsManager.get(SettingsManager.FLASH).mValue != 1;
    }

    /**
     * With SAT the zoom must stay in the back main camera's physical range and that camera must be
     * the active one; without SAT only 1x qualifies.
     */
    public final boolean isZoomOkForAutoHighResDetection() {
        float zoom = (Float) SettingsManager.get(SettingsManager.ZOOM).mValue;
        if (!SettingsHelper.isHighResInPhotoModeSupportedBySat()) {
            return zoom == 1.0f;
        }
        if (!isWithinPhysicalBackMainZoomRatioRange(zoom)) {
            return false;
        }
        // The multi-camera state machine is reached through mFsmContext, so before onSetup or
        // after onTeardown the zoom check fails.
        FsmContext context = mFsmContext;
        if (context == null) {
            return false;
        }
        MultiCameraStateMachine multiCameraStateMachine =
                (MultiCameraStateMachine) context.getSubStateMachine(FsmContext.SubStateMachineType.MULTI_CAMERA);
        // Even with the zoom in range, the active physical camera reported by the multi-camera
        // state machine must be the back main one.
        return SettingsManager.isPhysicalIdBackMain(multiCameraStateMachine.activePhysicalCameraId);
    }

    /**
     * The checks run in this order and stop at the first failure, so the switch-enabled setting is
     * tested before any setting value is cast.
     */
    public final boolean areAllOkForAutoHighResDetection() {
        return SettingsHelper.isHighResAutoSwitchEnabled() && isZoomOkForAutoHighResDetection()
                && isAeOkForAutoHighResDetection() && isHdrOkForAutoHighResDetection()
                && isFlashOkForAutoHighResDetection();
    }

    /**
     * Detection switches high res on only after the conditions held for
     * HIGH_RES_AUTO_SWITCH_DELAY: the first call arms a delayed task (McfTask id 3) that sets
     * mHighResAutoSwitchAllowed, a call after that performs the switch.
     */
    public final synchronized void startHighResAutoSwitchDetection() {
        FsmContext context = mFsmContext;
        if (context == null) {
            return;
        }
        // The first call only arms the task, and it clears mHighResAutoSwitchAllowed so permission
        // from an earlier round does not carry over.
        if (!mHighResAutoSwitchDetecting) {
            mHighResAutoSwitchDetecting = true;
            mHighResAutoSwitchAllowed = false;
            // For example, conditions seen at t=0 arm the task, the task grants permission at
            // t=1000 ms, and the next call after that performs the switch.
            mHighResAutoSwitchTask = new McfTask(this, 3);
            context.getHandler().postDelayed(mHighResAutoSwitchTask, HIGH_RES_AUTO_SWITCH_DELAY);
            return;
        }
        // Nothing happens while high res is already on or before the delay has passed; a repeat
        // call during the delay neither re-arms nor resets the task.
        if (mHighResAutoSwitchAllowed && !SettingsHelper.isHighResInPhotoModeEnabled()) {
            // SAT devices only flip the setting; the others go through a camera switch, with the
            // context as the trigger target and no zoom segment.
            if (SettingsHelper.isHighResInPhotoModeSupportedBySat()) {
                highResAutoSwitchForSmoothSwitchCase(true);
            } else {
                highResAutoSwitchForKnifeSwitchCase(true, context, null);
            }
        }
    }

    /**
     * Also valid when detection never started: with no task, only the two flags are cleared.
     */
    public final synchronized void stopHighResAutoSwitchDetection() {
        mHighResAutoSwitchDetecting = false;
        mHighResAutoSwitchAllowed = false;
        FsmContext context = mFsmContext;
        if (mHighResAutoSwitchTask != null && context != null) {
            context.getHandler().removeCallbacks(mHighResAutoSwitchTask);
        }
        mHighResAutoSwitchTask = null;
    }

    /**
     * SAT case: the same camera keeps streaming, only the high-res setting changes.
     */
    public static void highResAutoSwitchForSmoothSwitchCase(boolean enable) {
        // Returns without a toast when the setting already equals enable, so repeated calls show
        // the toast only on a real change.
        if ((Boolean) SettingsManager.get(SettingsManager.HIGH_RES_IN_PHOTO_MODE_ENABLED).mValue == enable) {
            return;
        }
        SettingsManager.set(SettingsManager.HIGH_RES_IN_PHOTO_MODE_ENABLED, enable);
        showHighResAutoSwitchToast(enable);
    }

    /**
     * Knife-switch case: high res runs on the back main camera alone, so switching means a
     * same-facing camera switch flagged IS_HIGH_RES_AUTO_SWITCH; HighResAutoSwitchCheckRunnable
     * applies the settings once the switch is done.
     *
     * @param target the FsmContext, or an EventListener (controller, renderer) that dispatches
     *               the trigger
     * @param segment the zoom segment the user asked for, or null
     */
    public static void highResAutoSwitchForKnifeSwitchCase(boolean enable, Object target, ZoomSegment segment) {
        Bundle bundle = new Bundle();
        // Switching on targets BACK_MAIN and switching off targets ZOOM_BLENDING, and the current
        // camera type travels along as the origin.
        bundle.putParcelable("CAMERA_TYPE", enable ? CameraType.BACK_MAIN : CameraType.ZOOM_BLENDING);
        bundle.putParcelable("ORIGIN_CAMERA_TYPE", SettingsManager.getCurrentCameraType());
        bundle.putBoolean("IS_HIGH_RES_AUTO_SWITCH", true);
        // A zoom segment marks the switch as a manual jump and is carried in the bundle.
        if (segment != null) {
            bundle.putBoolean("IS_MANUAL_JUMP", true);
            bundle.putParcelable("ZOOM_SEGMENT", segment);
        }
        Trigger trigger = new Trigger(Trigger.Event.SAME_FACING_SWITCH, bundle, false);
        // Any other target, including null, only logs a warning, and the trigger is not sent.
        if (target instanceof FsmContext) {
            ((FsmContext) target).sendTrigger(trigger);
        } else if (target instanceof EventListener) {
            ((EventListener) target).dispatchEvent(trigger);
        } else {
            Log.w(TAG, "highResAutoSwitchForKnifeSwitchCase: no target for " + trigger);
        }
    }

    /**
     * The on toast stays up while high res is on; switching off replaces it with a short off
     * toast.
     */
    public static void showHighResAutoSwitchToast(boolean highResEnabled) {
        Notifier notifier = Notifier.sNotifier;
        if (highResEnabled) {
            ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.toast_high_res_on);
            // mAutoHide false keeps the on toast up until the off path below dismisses it by its
            // string id.
            builder.mAutoHide = false;
            builder.mAlignment = ToastUIComponent.Align.TOP;
            notifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
        } else {
            // The on toast is dismissed before the off toast is shown, and the off toast keeps the
            // builder's default auto-hide.
            notifier.notify(Notifier.TYPE.DISMISS_TOAST, R.string.toast_high_res_on);
            ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.toast_high_res_off);
            builder.mAlignment = ToastUIComponent.Align.TOP;
            notifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
        }
    }

    /**
     * The reminder that the photo mode would give a better result than the high-MP mode; it stays
     * up until dismissed.
     */
    public static void showSwitchToPhotoModeReminder(boolean show) {
        Notifier notifier = Notifier.sNotifier;
        if (show) {
            ToastUIComponent.ToastFeatureBuilder builder =
                    new ToastUIComponent.ToastFeatureBuilder(R.string.toast_switch_to_photo_mode_reminder);
            builder.mAutoHide = false;
            builder.mAlignment = ToastUIComponent.Align.TOP;
            notifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
        } else {
            notifier.notify(Notifier.TYPE.DISMISS_TOAST, R.string.toast_switch_to_photo_mode_reminder);
        }
    }

    public final void hideSwitchToPhotoModeReminder() {
        // Acts only while the reminder setting is true: it clears the setting and dismisses the
        // toast, so repeated calls dismiss it at most once.
        if ((Boolean) SettingsManager.get(SettingsManager.HIGH_RES_SWITCH_PHOTO_REMINDER).mValue) {
            SettingsManager.set(SettingsManager.HIGH_RES_SWITCH_PHOTO_REMINDER, false);
            showSwitchToPhotoModeReminder(false);
        }
    }
}
