/*
 * Runs the video capture mode of the camera state machine. It applies settings on entry, builds
 * the session surfaces and the media recorder, fills in each capture request, and releases
 * everything on close and teardown. onCreateSessionSurfaces builds a MediaRecorderData, stores it
 * in the mode bundle under RECORDER_DATA and in a new VideoSessionData on the FsmContext, then
 * queues an asynchronous recorder prepare. The prepare reports back through
 * mRecorderPrepareListener and the PrepareHolder. The request methods read that recorder data back
 * to choose targets, frame rate and flip. A same-facing switch while recording keeps the recorder
 * data, the persistent surface and the VIDEO bundle across close and reopen, so the recording goes
 * on.
 */
package com.motorola.camera.fsm.camera.modes;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.location.Location;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;


import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraFeatureLimitListener;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.MtkAvailableSmvrModeData;
import com.motorola.camera.PermissionCallback;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.ShotType;
import com.motorola.camera.StreamRequest;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.capturedmediadata.MediaRecorderData;
import com.motorola.camera.capturedmediadata.RecordingTime;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.RecorderPrepareCallable;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.DnDHandler;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.record.VideoCaptureRecord;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.runnables.ConfigureCaptureRequestRunnable;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfInputStream;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.utility.ImageReaderWrapper;
import com.motorola.camera.utility.ZoomHelper;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import com.motorola.camera.utility.SizeUtility;

public class VideoMode extends AbstractMode {
    /**
     * Set in onSetup and set back to null in onTeardown.
     */
    public FsmContext mFsmContext;
    /**
     * Context and recorder data of the prepare queued by onCreateSessionSurfaces. The prepare
     * listener reads it and sets it to null after sending its trigger. A new holder is created
     * only while this is null.
     */
    public VideoMode.PrepareHolder mHolder;
    /**
     * Reader for processed preview frames. setupPreviewSurface creates it only when preview
     * processing is needed, and onCloseSessionSurfaces closes it and sets it to null.
     */
    public ImageReader mPreviewImageReader;
    /**
     * JPEG reader for video snapshots, created only when the current mode supports snapshots;
     * closed and set to null on close.
     */
    public ImageReaderWrapper mJpegImageReader;
    /**
     * Static, so one full-frame input stream is shared by every VideoMode instance. It is opened
     * when MCF is supported and started, and closed on session close except during a same-facing
     * switch while recording.
     */
    public static McfInputStream mFullFrameStream;
    /**
     * Class id 0 selects the listener branch that reports through mHolder back to this mode.
     */
    public final VideoModeRecorderPrepareListener mRecorderPrepareListener = new VideoModeRecorderPrepareListener(this, 0);
    /**
     * Attached to the environment-info sub state machine in onSetup only in depth video mode with
     * a positive low-light lux value.
     */
    public final VideoModeEnvListener envListener = new VideoModeEnvListener();

    public final CameraFeatureLimitListener mFeatureLimiterListener = new CameraFeatureLimitListener(this, 3);
    /**
     * Thermal restriction flag for the current mode's video format, refreshed on each onSetup.
     */
    public boolean mVideoSizeLimited = false;

    @Override
    public final ImageReader getPreviewImageReader() {
        return mPreviewImageReader;
    }

    @Override
    public StreamRequest getSessionStreamRequest() {
        // The aspect ratio comes from the current mode's recorder frame size; the size itself is
        // passed only when mode 3 is current, otherwise null.
        Size size = VideoHelper.getMediaRecorderDataForCurrentMode().mVideoFrameSize;
        return new StreamRequest(SizeUtility.getTrueAspectRatio(size), !SettingsHelper.isCurrentMode(3) ? null : size);
    }

    /**
     * Releases the recorder's surface and clears its reference, releases the persistent surface
     * kept under SURFACE in the VIDEO bundle, then deletes the capture's media file and clears the
     * session data. With no session data or no current capture, only the bundle surface step runs.
     */
    public static void clearSessionData(FsmContext fsmContext) {
        VideoSessionData mVideoSessionData = fsmContext.mVideoSessionData;
        CapturedVideoData currentCaptureVideoData = null;
        if (mVideoSessionData != null) {
            currentCaptureVideoData = mVideoSessionData.getCurrentCaptureVideoData();
        }
        if (currentCaptureVideoData != null) {
            MediaRecorderData mediaRecorderData = currentCaptureVideoData.mMediaRecorderData;
            if (mediaRecorderData != null) {
                Surface surface = mediaRecorderData.mSurface;
                if (surface != null) {
                    surface.release();
                    mediaRecorderData.mSurface = null;
                }
            }
        }
        // A released surface fails the isValid check in onCreateSessionSurfaces, so the next
        // session creates a new persistent surface there.
        Surface surface2 = (Surface) fsmContext.getBundle(FsmContext.BundleType.VIDEO).getParcelable("SURFACE");
        if (surface2 != null) {
            surface2.release();
        }
        // Session data is cleared only when a current capture existed; a session without one keeps
        // its reference.
        if (currentCaptureVideoData != null) {
            StorageUtils.deleteSilently(currentCaptureVideoData.mCaptureRecord.mMediaFile);
            fsmContext.mVideoSessionData = null;
        }
    }

    /**
     * Closes the shared full-frame stream; the field keeps the closed stream, as
     * onCloseSessionSurfaces does.
     */
    public static void closeMcfStream() {
        McfInputStream mcfInputStream = mFullFrameStream;
        if (mcfInputStream != null) {
            mcfInputStream.close();
        }
    }

    /**
     * Runs the same three checks as setupPermissionsRequest, in the same order: record audio, then
     * Do Not Disturb, then notification. Any one missing means a request is needed.
     */
    @Override
    public final boolean isPermissionRequired(FsmContext fsmContext) {
        return !PermissionsManager.getInstance().isPermissionGranted("android.permission.RECORD_AUDIO") || DnDHandler.isDnDPermissionRequired(fsmContext) || VideoHelper.isNotificationPermissionRequired();
    }

    @Override
    public final void onCloseSessionSurfaces(FsmContext fsmContext) {
        ImageReaderWrapper imageReaderWrapper = this.mJpegImageReader;
        if (imageReaderWrapper != null) {
            imageReaderWrapper.close();
            this.mJpegImageReader = null;
        }
        ImageReader imageReader = this.mPreviewImageReader;
        if (imageReader != null) {
            imageReader.close();
            this.mPreviewImageReader = null;
        }
        // Both conditions must hold to keep the recording state; any other use case, or no
        // recording in progress, tears it down.
        if (!CameraModeSwitch.isUseCase(fsmContext, UseCase.SAME_FACING_SWITCH) || !SettingsHelper.isVideoRecording(fsmContext)) {
            McfInputStream mcfInputStream = mFullFrameStream;
            if (mcfInputStream != null) {
                mcfInputStream.close();
            }
            // clearSessionData reads SURFACE from the VIDEO bundle, so it has to run before the
            // bundle is cleared.
            clearSessionData(fsmContext);
            fsmContext.clearBundle(FsmContext.BundleType.VIDEO);
        }
        this.mSessionSurfacesClosed = true;
    }

    @Override
    public final void onCreateCaptureRequests(ArrayList wrappers, boolean isReprocessable) {
        // Adds requests 1, 2 and 5 with second argument 3. Request 3, with second argument 4, is
        // added only when snapshots are supported, on the same condition as the CAPTURE surface
        // key and the snapshot branch of onSetupCaptureRequest.
        wrappers.add(new RequestWrapper(1, 3, isReprocessable));
        wrappers.add(new RequestWrapper(2, 3, isReprocessable));
        wrappers.add(new RequestWrapper(5, 3, isReprocessable));
        if (SettingsHelper.isVideoSnapshotSupportedForCurrentMode()) {
            wrappers.add(new RequestWrapper(3, 4, isReprocessable));
        }
    }

    @Override
    public final void onCreateSessionSurfaces(final FsmContext fsmContext) {
        Bundle mBundle = this.mBundle;
        MediaRecorderData mediaRecorderData = null;
        // A same-facing switch during recording keeps the recorder that is already running. Its
        // data is read back from RECORDER_DATA and its surface is handed straight to
        // SurfaceManager, with no new file or prepare.
        if (CameraModeSwitch.isUseCase(fsmContext, UseCase.SAME_FACING_SWITCH) && SettingsHelper.isVideoRecording(fsmContext)) {
            mediaRecorderData = (MediaRecorderData) mBundle.getParcelable("RECORDER_DATA");
            fsmContext.sendTrigger(new Trigger(Trigger.Event.SET_SURFACE, new SurfaceManager.SurfaceHolder(SettingsManager.getCurrentCameraId(), SurfaceManager.SurfaceType.VIDEO, mediaRecorderData.mSurface, mediaRecorderData.mVideoFrameSize, 0), false));
            setupPreviewSurface(fsmContext);
        } else {
            // Low storage only logs; setup carries on.
            if (!StorageUtils.isFreeBytesSufficientWithFallback(ShotType.VIDEO)) {
                Log.e("VideoMode", "Storage space is too low, video recording may not work properly");
            }
            // A fresh sequence id and the VIDEO bundle feed a new capture record. The record's
            // orientation and GPS location are then copied into the recorder data.
            final CaptureRecord captureRecord = new VideoCaptureRecord(ConfigureCaptureRequestRunnable.getNewCaptureSequenceId(), fsmContext.getBundle(FsmContext.BundleType.VIDEO));
            captureRecord.populateCaptureRecord(fsmContext);
            mediaRecorderData =
                    VideoHelper.getMediaRecorderDataForCurrentMode();
            mediaRecorderData.mOrientation = captureRecord.mOrientation;
            mediaRecorderData.mLocation = captureRecord.mGpsLocation;
            final long mediaRecorderMaxFileSize = StorageUtils.getMediaRecorderMaxFileSize();
            setupPreviewSurface(fsmContext);
            // The full-frame YUV input stream uses the preview size and is opened only when the
            // current mode supports MCF and MCF has started.
            if (SettingsHelper.isMcfSupportedByCurrentMode() && Mcf.isStarted()) {
                final CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                final McfInputStream.StreamType streamType = McfInputStream.StreamType.FULL_PRIMARY;
                final String cameraId = SettingsManager.getCameraId(currentCameraType);
                final Size previewSize = (Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;
                VideoMode.mFullFrameStream = Mcf.createInputStream(cameraId, SettingsManager.getCameraSensorName(cameraId), previewSize.getWidth(), previewSize.getHeight(), JsonConfig.getBufferCnt(1, currentCameraType, 1), 0, streamType, McfInputStream.StreamFormat.YUV_420_888, McfInputStream.StreamMode.NORMAL);
            }
            // The defaults are no duration limit (0) and the storage-derived maximum size. In
            // video service mode the caller's intent extras can narrow them. With a storage
            // maximum of 4,000,000,000 bytes and a sizeLimit of 100,000,000, min becomes
            // 100,000,000; a sizeLimit above the storage maximum leaves the storage maximum in
            // place.
            int durationLimit = 0;
            long min = mediaRecorderMaxFileSize;
            if (SettingsHelper.isVideoServiceMode()) {
                final BaseBundle extras = SettingsHelper.getCaptureIntent().mExtras;
                if (extras.containsKey("android.intent.extra.sizeLimit")) {
                    min = Math.min(extras.getLong("android.intent.extra.sizeLimit", mediaRecorderMaxFileSize), mediaRecorderMaxFileSize);
                }
                if (extras.containsKey("android.intent.extra.durationLimit")) {
                    durationLimit = extras.getInt("android.intent.extra.durationLimit");
                }
            }
            mediaRecorderData.mMaxFileSize = min;
            mediaRecorderData.mVideoDuration = durationLimit;
            // HDR10 sets encoder profile 2; other modes keep the profile from
            // getMediaRecorderDataForCurrentMode.
            if (SettingsHelper.isVideoHDR10Mode()) {
                mediaRecorderData.mVideoEncoderProfile = 2;
            }
            // The persistent input surface outlives one session. A valid surface stored under
            // SURFACE in the VIDEO bundle is reused; otherwise a new one is created and stored
            // there for later sessions.
            final Surface surface = (Surface)fsmContext.getBundle(FsmContext.BundleType.VIDEO).getParcelable("SURFACE");
            Surface persistentInputSurface;
            if (surface != null && surface.isValid()) {
                persistentInputSurface = surface;
            }
            else {
                persistentInputSurface = MediaCodec.createPersistentInputSurface();
                fsmContext.getBundle(FsmContext.BundleType.VIDEO).putParcelable("SURFACE", persistentInputSurface);
            }
            mediaRecorderData.mSurface = persistentInputSurface;
            // Stored before the prepare so that onSetupStreamingRequests and a later same-facing
            // switch can read the recorder data from the mode bundle.
            mBundle.putParcelable("RECORDER_DATA", mediaRecorderData);
            // KPI timing wraps only the file descriptor creation; on failure the record is removed
            // instead of ended.
            if (Util.KPI) {
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.VIDEO_CREATE_FD);
            }
            FileDescriptor fileDescriptor;
            try {
                fileDescriptor = StorageUtils.createFileDescriptorWithFallback(captureRecord);
            }
            catch (final IOException ex) {
                if (Util.KPI) {
                    CameraApp.sInstance.getCameraKpi().removeKpiRecord(CameraKpi.KPI.VIDEO_CREATE_FD);
                }
                // After the ERROR trigger the method returns early. No session data, prepare,
                // snapshot reader or reset of mSessionSurfacesClosed follows.
                fsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, ex, false));
                return;
            }
            if (Util.KPI) {
                CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.VIDEO_CREATE_FD);
            }
            final CapturedVideoData capturedVideoData = new CapturedVideoData(captureRecord, mediaRecorderData, new RecordingTime());
            // Session data is set before the prepare is queued, since the prepare listener looks
            // up the media file through it.
            fsmContext.mVideoSessionData = new VideoSessionData(capturedVideoData);
            final VideoMode.PrepareHolder mHolder = this.mHolder;
            // An existing holder is left as it is; only a null holder is replaced with this
            // context and recorder data.
            if (mHolder == null) {
                this.mHolder = new VideoMode.PrepareHolder(fsmContext, mediaRecorderData);
            }
            final Handler mHandler = fsmContext.mHandler;
            // The prepare runs on the camera service with the file descriptor. The VIDEO surface
            // is sent to SurfaceManager later, by the listener's onComplete, not here.
            CameraService.LazyLoader.INSTANCE.addCallable(new RecorderPrepareCallable(mediaRecorderData, fileDescriptor, this.mRecorderPrepareListener, mHandler));
        }
        // Both paths reach this point, and the snapshot size is derived from the recorder's frame
        // size.
        final Size mVideoFrameSize = mediaRecorderData.mVideoFrameSize;
        if (SettingsHelper.isVideoSnapshotSupportedForCurrentMode()) {
            final Size snapshotSize = VideoHelper.getSnapshotSize(mVideoFrameSize, SettingsManager.getCurrentCameraType());
            final CameraType currentCameraType2 = SettingsManager.getCurrentCameraType();
            final String cameraId2 = SettingsManager.getCameraId(currentCameraType2);
            (this.mJpegImageReader = ImageReaderFactory.newImageReaderWrapper(snapshotSize, 256, 1, currentCameraType2, SurfaceManager.SurfaceType.CAPTURE)).setOnImageAvailableListener(new JpegImageAvailableListener(cameraId2), this.getBgHandler());
            fsmContext.sendTrigger(new Trigger(Trigger.Event.SET_SURFACE, new SurfaceManager.SurfaceHolder(cameraId2, SurfaceManager.SurfaceType.CAPTURE, this.mJpegImageReader.getSurface(), snapshotSize, 256), false));
        }
        this.mSessionSurfacesClosed = false;
    }

    @Override
    public final void onSetup(final FsmContext mFsmContext) {
        // DTFE, ROI, ROI lock and exposure compensation are reset to their defaults each time the
        // mode is set up.
        SettingsManager.set(SettingsManager.DTFE, Boolean.FALSE);
        SettingsManager.set(SettingsManager.ROI, (MeteringRectangle[]) SettingsManager.DEFAULT_ROI_RECT.toArray(new MeteringRectangle[0]));
        SettingsManager.set(SettingsManager.ROI_LOCK, Boolean.FALSE);
        SettingsManager.set(SettingsManager.AE_COMPENSATION, SettingsManager.get(SettingsManager.AE_COMPENSATION).mDefaultValue);
        final Bundle bundle = mFsmContext.getBundle(FsmContext.BundleType.MODE);
        boolean b = false;
        // The persisted video stabilization value is restored only when the back camera comes from
        // a mode switch that started on the same camera type.
        if (SettingsManager.isCurrentBackFacing() && bundle != null) {
            final UseCase useCase = (UseCase)bundle.getParcelable("USE_CASE");
            final CameraType cameraType = (CameraType)bundle.getParcelable("ORIGIN_CAMERA_TYPE");
            if (UseCase.MODE_SWITCH == useCase && cameraType == SettingsManager.getCurrentCameraType()) {
                SettingsManager.restoreVstabPersistValue(false, true);
            }
        }
        // A macro camera paired with the wide camera gets the reciprocal of its zoom factor, so a
        // factor of 2 stores zoom 0.5. Night vision instead resets zoom to 1 and the crop region
        // to its default.
        if (SettingsHelper.isCurrentMacroCameraWithWide(SettingsManager.getCurrentCameraType())) {
            ZoomHelper.updateZoomToSettings(1.0f / SettingsHelper.getZoomForMacroCameraWithWide(), SettingsManager.getCurrentCameraType());
        }
        else if (SettingsHelper.isVideoNightVisionOn()) {
            SettingsManager.set(SettingsManager.ZOOM, Float.valueOf(1.0f));
            SettingsManager.set(SettingsManager.ZOOM_CROP_REGION, SettingsManager.SCALAR_CROP_DEFAULT);
        }
        this.mFsmContext = mFsmContext;
        this.mVideoSizeLimited = VideoHelper.isThermalRestricted(VideoHelper.getFormatForMode(SettingsHelper.getCurrentMode()));
        // Registered here and unregistered in onTeardown.
        FeatureLimiter.registerListener(this.mFeatureLimiterListener);
        // The low-light warning listener is attached only in depth video mode when the configured
        // lux threshold is above 0.
        if (SettingsHelper.isVideoDepthMode() && ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.VIDEO_LOW_LIGHT_LUX, 0)).intValue() > 0.0f) {
            b = true;
        }
        if (b) {
            mFsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO).addStateListener(this.envListener);
        }
    }

    @Override
    public void onSetupCaptureRequest(final FsmContext fsmContext, final RequestWrapper requestWrapper, final ShotType shotType) {
        final boolean currentMode = SettingsHelper.isCurrentMode(3);
        final SurfaceManager.SurfaceType video = SurfaceManager.SurfaceType.VIDEO;
        final SurfaceManager.SurfaceType preview = SurfaceManager.SurfaceType.PREVIEW;
        if (currentMode && requestWrapper.mId == 5) {
            final CaptureRequest.Builder mBuilder = requestWrapper.mBuilder;
            Util.isHardwareMtk();
            final VideoSessionData mVideoSessionData = fsmContext.mVideoSessionData;
            // requireNonNull throws when no session data exists, that is, when
            // onCreateSessionSurfaces did not reach its recorder setup.
            Objects.requireNonNull(mVideoSessionData);
            final MediaRecorderData mediaRecorderData = mVideoSessionData.getCurrentCaptureVideoData().mMediaRecorderData;
            // The recording request streams into both the preview and the recorder surface.
            addTarget(fsmContext, requestWrapper, preview);
            addTarget(fsmContext, requestWrapper, video);
            mBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, Integer.valueOf(3));
            RequestBuilderHelper.setFaceStatisticReporting(fsmContext, mBuilder);
            RequestBuilderHelper.setRoi(mBuilder, fsmContext);
            mBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            RequestBuilderHelper.setExposureCompensation(mBuilder);
            mBuilder.set(CaptureRequest.CONTROL_AE_LOCK, (Boolean)SettingsManager.get(SettingsManager.ROI_LOCK).mValue);
            RequestBuilderHelper.setZoom(requestWrapper.mCameraType, mBuilder);
            RequestBuilderHelper.setFlashByTorch(mBuilder, fsmContext);
            // Stabilization mode is 1 when stabilization is enabled and supported, else 0.
            int vstabEnableAndSupport = 0;
            if (SettingsHelper.isVstabEnableAndSupport()) {
                vstabEnableAndSupport = 1;
            }
            mBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, vstabEnableAndSupport);
            RequestBuilderHelper.setEisMode(mBuilder, requestWrapper.mCameraId);
            RequestBuilderHelper.setPreviewEisInVideo(mBuilder, requestWrapper.mCameraId);
            RequestBuilderHelper.setMTKSmvrMode(mBuilder, requestWrapper.mCameraId);
            setVideoFlip(requestWrapper.mCameraId, mBuilder, mediaRecorderData);
            RequestBuilderHelper.setRecordMirror(fsmContext, requestWrapper.mCameraId, mBuilder, false);
            // n = 3 skips the MTK slow-motion range search in setFps, which runs only for n = 1,
            // so the recorder's own range is used.
            setFps(3, requestWrapper.mCameraId, mBuilder, mediaRecorderData);
            RequestBuilderHelper.setDualCaptureMode(mBuilder, requestWrapper.mCameraId);
            RequestBuilderHelper.setIsMotCamera(mBuilder, requestWrapper.mCameraId);
            RequestBuilderHelper.setTintless(mBuilder, requestWrapper.mCameraId);
            RequestBuilderHelper.setIsLidClosed(mBuilder, fsmContext, requestWrapper.mCameraId);
            RequestBuilderHelper.setCurrentMode(mBuilder, requestWrapper.mCameraId);
            RequestBuilderHelper.setIsProMode(mBuilder, requestWrapper.mCameraId);
            RequestBuilderHelper.setRingFlash(mBuilder, requestWrapper.mCameraId, SettingsHelper.isCurrentBackMacroMode());
            RequestBuilderHelper.setControlAppRtb(mBuilder, requestWrapper.mCameraId);
            if (SettingsHelper.isVideoDepthModeInBackMainCamera()) {
                CustomKeyHelper.SINGLE_CAM_RTB_KEY.setValue(requestWrapper.mCameraId, mBuilder, (byte) 1);
            }
            RequestBuilderHelper.setMultiCameraFeatureMode(mBuilder, requestWrapper.mCameraId);
            RequestBuilderHelper.setMTKZslMode(mBuilder, requestWrapper.mCameraId);
            RequestBuilderHelper.setSuperZoomMode(mBuilder, requestWrapper.mCameraId);
            RequestBuilderHelper.setExtendedMaxZoom(mBuilder, requestWrapper.mCameraId);
            RequestBuilderHelper.setMtkQuickPreviewOn(mBuilder, requestWrapper.mCameraId);
            RequestBuilderHelper.setMTKHfpsMode(mBuilder, requestWrapper.mCameraId);
        }
        else {
            final ShotType videoSnapshot = ShotType.VIDEO_SNAPSHOT;
            if (videoSnapshot == shotType && requestWrapper.mId == 3) {
                final CaptureRequest.Builder mBuilder2 = requestWrapper.mBuilder;
                // The sequence id stored under SEQ_ID in the VIDEO bundle finds the capture record
                // and becomes the builder tag, which links the JPEG result back to that record.
                final SequenceIdentifier sequenceIdentifier = (SequenceIdentifier)fsmContext.getBundle(FsmContext.BundleType.VIDEO).getParcelable("SEQ_ID");
                final CaptureRecord captureRecord = ImageCaptureManager.getCaptureRecord(sequenceIdentifier);
                // Preview and video targets are added only when the platform feature asks for all
                // surfaces; the CAPTURE surface is always targeted.
                if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_SNAPSHOT_WITH_ALL_SURFACES)) {
                    addTarget(fsmContext, requestWrapper, preview);
                    addTarget(fsmContext, requestWrapper, video);
                }
                addTarget(fsmContext, requestWrapper, SurfaceManager.SurfaceType.CAPTURE);
                mBuilder2.set(CaptureRequest.CONTROL_CAPTURE_INTENT, Integer.valueOf(4));
                final CaptureRequest.Key<Range<Integer>> fpsRangeKey = CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE;
                final VideoSessionData mVideoSessionData2 = fsmContext.mVideoSessionData;
                Objects.requireNonNull(mVideoSessionData2);
                // The snapshot keeps the frame-rate range of the recording in progress and needs
                // the session data to exist.
                mBuilder2.set(fpsRangeKey, mVideoSessionData2.getCurrentCaptureVideoData().mMediaRecorderData.mVideoFrameRateRecord);
                RequestBuilderHelper.setVideoAutoFps(mBuilder2, fsmContext, requestWrapper.mCameraId);
                mBuilder2.setTag(sequenceIdentifier);
                // The JPEG orientation comes from the capture record found through the sequence
                // id.
                mBuilder2.set(CaptureRequest.JPEG_ORIENTATION, captureRecord.mOrientation);
                final Size jpegThumbnailSize = SettingsHelper.getJpegThumbnailSize();
                mBuilder2.set(CaptureRequest.JPEG_THUMBNAIL_SIZE, jpegThumbnailSize);
                RequestBuilderHelper.setJpegQuality(mBuilder2);
                Location location;
                // With geotagging off, a null location is set.
                if (SettingsHelper.isGeoEnabled()) {
                    location = (Location)SettingsManager.get(SettingsManager.GEO_LOCATION).mValue;
                }
                else {
                    location = null;
                }
                mBuilder2.set(CaptureRequest.JPEG_GPS_LOCATION, location);
                final int mId = requestWrapper.mId;
                RequestBuilderHelper.setEdgeMode(3, mId, mBuilder2);
                RequestBuilderHelper.setNoiseReduction(3, mId, mBuilder2);
                RequestBuilderHelper.setZoom(requestWrapper.mCameraType, mBuilder2);
                RequestBuilderHelper.setFaceStatisticReporting(fsmContext, mBuilder2);
                RequestBuilderHelper.setRoi(mBuilder2, fsmContext);
                RequestBuilderHelper.setExposureCompensation(mBuilder2);
                mBuilder2.set(CaptureRequest.CONTROL_AE_LOCK, (Boolean)SettingsManager.get(SettingsManager.ROI_LOCK).mValue);
                RequestBuilderHelper.setFlashByTorch(mBuilder2, fsmContext);
                int vstabEnableAndSupport2 = 0;
                if (SettingsHelper.isVstabEnableAndSupport()) {
                    vstabEnableAndSupport2 = 1;
                }
                mBuilder2.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, vstabEnableAndSupport2);
                final String mCameraId2 = requestWrapper.mCameraId;
                // The end-of-stream key is set to 0 only when stabilization is on, the hardware is
                // Qualcomm and the camera reports support value 1.
                if (SettingsHelper.isVstabEnableAndSupport() && Util.isHardwareQCom()) {
                    final Integer cameraCharacteristic = (Integer)SettingsManager.getCameraCharacteristic(CustomKeyHelper.QC_END_OF_STREAM_SUPPORT_KEY);
                    if (cameraCharacteristic != null && cameraCharacteristic == 1) {
                        CustomKeyHelper.QC_END_OF_STREAM_KEY.setValue(mCameraId2, mBuilder2, 0);
                    }
                }
                RequestBuilderHelper.setVstabSmartEis(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setEisMode(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setPreviewEisInVideo(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setDualCaptureMode(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setIsMotCamera(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setTintless(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setIsLidClosed(mBuilder2, fsmContext, requestWrapper.mCameraId);
                RequestBuilderHelper.setCurrentMode(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setIsProMode(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setRingFlash(mBuilder2, requestWrapper.mCameraId, SettingsHelper.isCurrentBackMacroMode());
                RequestBuilderHelper.setControlAppRtb(mBuilder2, requestWrapper.mCameraId);
                if (SettingsHelper.isVideoDepthModeInBackMainCamera()) {
                    CustomKeyHelper.SINGLE_CAM_RTB_KEY.setValue(requestWrapper.mCameraId, mBuilder2, (byte)1);
                }
                RequestBuilderHelper.setMultiCameraFeatureMode(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setMTKZslMode(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setSuperZoomMode(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setExtendedMaxZoom(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setMTKHfpsMode(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setMtkQuickPreviewOn(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setVideoHDR10Mode(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setSHDRMode(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setMtkSHDRMode(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setAutoMacro(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setVideoNightVision(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setAutoFocusTrackingEnable(mBuilder2, requestWrapper.mCameraId);
                RequestBuilderHelper.setRecordMirror(fsmContext, requestWrapper.mCameraId, mBuilder2, false);
                if (SettingsHelper.isVideoMirrorSupported()) {
                    RequestBuilderHelper.setStillFlip(fsmContext, requestWrapper.mCameraId, mBuilder2);
                }
                RequestBuilderHelper.setAiCameraMode(3, requestWrapper.mCameraId, mBuilder2, videoSnapshot);
            }
            else if (ShotType.VIDEO == shotType && requestWrapper.mId == 5) {
                final VideoSessionData mVideoSessionData3 = fsmContext.mVideoSessionData;
                Objects.requireNonNull(mVideoSessionData3);
                setBuilder(3, fsmContext, requestWrapper, mVideoSessionData3.getCurrentCaptureVideoData().mMediaRecorderData);
            }
        }
    }

    @Override
    public void onSetupStreamingRequests(final FsmContext fsmContext, final RequestWrapper requestWrapper) {
        final int mId = requestWrapper.mId;
        MediaRecorderData mediaRecorderData = null;
        int n = 1;
        if (mId != 1 && mId != 2) {
            if (mId == 5) {
                final VideoSessionData mVideoSessionData = fsmContext.mVideoSessionData;
                Objects.requireNonNull(mVideoSessionData);
                mediaRecorderData = mVideoSessionData.getCurrentCaptureVideoData().mMediaRecorderData;
                n = 3;
            }
            else if (mId != 6 && mId != 8) {
                return;
            }
        }
        if (mId != 5) {
            mediaRecorderData = (MediaRecorderData)this.mBundle.getParcelable("RECORDER_DATA");
        }
        setBuilder(n, fsmContext, requestWrapper, mediaRecorderData);
    }

    @Override
    public ArrayList onSurfaceKeysRequired() {
        final ArrayList<SurfaceManager.SurfaceKey> list = new ArrayList<SurfaceManager.SurfaceKey>();
        final String currentCameraId = SettingsManager.getCurrentCameraId();
        list.add(new SurfaceManager.SurfaceKey(currentCameraId, SurfaceManager.SurfaceType.PREVIEW));
        list.add(new SurfaceManager.SurfaceKey(currentCameraId, SurfaceManager.SurfaceType.VIDEO));
        if (SettingsHelper.isVideoSnapshotSupportedForCurrentMode()) {
            list.add(new SurfaceManager.SurfaceKey(currentCameraId, SurfaceManager.SurfaceType.CAPTURE));
        }
        return list;
    }

    @Override
    public final void onTeardown(final FsmContext fsmContext) {
        this.mFsmContext = null;
        FeatureLimiter.unregisterListener(this.mFeatureLimiterListener);
        if (SettingsHelper.isVideoDepthMode()) {
            fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO).removeStateListener(this.envListener);
        }
        // Locked settings are cleaned up unless a same-facing switch happens during recording,
        // matching the state that onCloseSessionSurfaces keeps.
        if (!CameraModeSwitch.isUseCase(fsmContext, UseCase.SAME_FACING_SWITCH) || !SettingsHelper.isVideoRecording(fsmContext)) {
            SettingsManager.cleanUpLockedBut(Collections.emptyList());
        }
    }

    @Override
    public final void setupPermissionsRequest(final FsmContext fsmContext) {
        if (!PermissionsManager.getInstance().isPermissionGranted("android.permission.RECORD_AUDIO")) {
            fsmContext.getBundle(FsmContext.BundleType.PERMISSIONS).putInt("perm_request_code", 4);
        }
        else if (DnDHandler.isDnDPermissionRequired(fsmContext)) {
            fsmContext.getBundle(FsmContext.BundleType.PERMISSIONS).putInt("perm_request_code", 5);
        }
        else if (VideoHelper.isNotificationPermissionRequired()) {
            fsmContext.getBundle(FsmContext.BundleType.PERMISSIONS).putInt("perm_request_code", 7);
        }
        PermissionsManager.getInstance().mCallback = new PermissionCallback(fsmContext, 0);
    }

    /**
     * Runs only when preview processing is needed. A delayed preview reader at preview size is
     * registered as PREVIEW with the main physical camera id and format 35.
     */
    public final void setupPreviewSurface(final FsmContext fsmContext) {
        if (SettingsHelper.isCameraPreviewProcessingNeeded()) {
            final Size size = (Size)SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;
            final CameraType currentCameraType = SettingsManager.getCurrentCameraType();
            final String cameraId = SettingsManager.getCameraId(currentCameraType);
            final SurfaceManager.SurfaceType preview = SurfaceManager.SurfaceType.PREVIEW;
            this.mPreviewImageReader = ImageReaderFactory.newDelayPreviewImageReader(size, currentCameraType, preview, this.getBgHandler());
            fsmContext.sendTrigger(new Trigger(Trigger.Event.SET_SURFACE, new SurfaceManager.SurfaceHolder(cameraId, SettingsHelper.getMainPhysicalCameraId(), preview, this.mPreviewImageReader.getSurface(), size, 35), false));
        }
    }

    /**
     * Shared builder for the video requests: n = 1 marks a streaming request (ids 1, 2, 6, 8) and
     * n = 3 the recording request (id 5). It picks targets, then sets capture intent 3, focus, AE,
     * ROI, zoom, stabilization, flip, mirror, frame rate and the vendor keys, partly from the
     * recorder data.
     */
    public static void setBuilder(final int n, final FsmContext fsmContext, final RequestWrapper requestWrapper, final MediaRecorderData mediaRecorderData) {
        final ShotType video = ShotType.VIDEO;
        final CaptureRequest.Builder mBuilder = requestWrapper.mBuilder;
        final SurfaceManager.SurfaceType preview = SurfaceManager.SurfaceType.PREVIEW;
        // n = 3 always targets both preview and video. n = 1 does too unless the hardware is MTK,
        // stop detection is supported or HDR10 is on. For example, n = 1 on MTK hardware takes the
        // else branch.
        if (1 != n || (!Util.isHardwareMtk() && !SettingsHelper.isVstabStopDetectionAllowSupport() && !SettingsHelper.isVideoHDR10Mode())) {
            addTarget(fsmContext, requestWrapper, preview);
            addTarget(fsmContext, requestWrapper, SurfaceManager.SurfaceType.VIDEO);
        } else {
            // Request 1 on MTK, stop-detection or HDR10 setups targets only the preview surface
            addTarget(fsmContext, requestWrapper, preview);
        }
        mBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, 3);
        // Depth mode stores the current device orientation in the VIDEO bundle and sets the JPEG
        // orientation. IHC stabilization stores the orientation only for the recording request.
        if (SettingsHelper.isVideoDepthMode()) {
            fsmContext.getBundle(FsmContext.BundleType.VIDEO).putInt("ORIENTATION", OrientationEvent.mCurrentOrientation);
            RequestBuilderHelper.setJpegOrientation(mBuilder, fsmContext);
        }
        if (SettingsHelper.isVstabIhcVideoMode() && n == 3) {
            fsmContext.getBundle(FsmContext.BundleType.VIDEO).putInt("ORIENTATION", OrientationEvent.mCurrentOrientation);
        }
        RequestBuilderHelper.setControlAppRtb(mBuilder, requestWrapper.mCameraId);
        if (SettingsHelper.isVideoDepthModeInBackMainCamera()) {
            CustomKeyHelper.SINGLE_CAM_RTB_KEY.setValue(requestWrapper.mCameraId, mBuilder, (byte)1);
        }
        RequestBuilderHelper.setFaceStatisticReporting(fsmContext, mBuilder);
        RequestBuilderHelper.setFocusMode(fsmContext, mBuilder);
        mBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        RequestBuilderHelper.setExposureCompensation(mBuilder);
        mBuilder.set(CaptureRequest.CONTROL_AE_LOCK, (Boolean) SettingsManager.get(SettingsManager.ROI_LOCK).mValue);
        RequestBuilderHelper.setRoi(mBuilder, fsmContext);
        RequestBuilderHelper.setZoom(requestWrapper.mCameraType, mBuilder);
        // Torch-based flash is set only on the master request.
        if (requestWrapper.mIsMaster) {
            RequestBuilderHelper.setFlashByTorch(mBuilder, fsmContext);
        }
        int vstabEnableAndSupport = 0;
        if (SettingsHelper.isVstabEnableAndSupport()) {
            vstabEnableAndSupport = 1;
        }
        mBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, vstabEnableAndSupport);
        final String mCameraId = requestWrapper.mCameraId;
        if (SettingsHelper.isVstabEnableAndSupport() && Util.isHardwareQCom()) {
            final Integer cameraCharacteristic = (Integer) SettingsManager.getCameraCharacteristic(CustomKeyHelper.QC_END_OF_STREAM_SUPPORT_KEY);
            if (cameraCharacteristic != null && cameraCharacteristic == 1) {
                CustomKeyHelper.QC_END_OF_STREAM_KEY.setValue(mCameraId, mBuilder, 0);
            }
        }
        RequestBuilderHelper.setVstabSmartEis(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setEisMode(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setPreviewEisInVideo(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setMTKSmvrMode(mBuilder, requestWrapper.mCameraId);
        setVideoFlip(requestWrapper.mCameraId, mBuilder, mediaRecorderData);
        RequestBuilderHelper.setRecordMirror(fsmContext, requestWrapper.mCameraId, mBuilder, false);
        setFps(n, requestWrapper.mCameraId, mBuilder, mediaRecorderData);
        RequestBuilderHelper.setVideoAutoFps(mBuilder, fsmContext, requestWrapper.mCameraId);
        final String mCameraId2 = requestWrapper.mCameraId;
        // The ISO and exposure priority keys are given null on every request built here.
        CustomKeyHelper.CONTROL_ISO_PRI_KEY.setValue(mCameraId2, mBuilder, null);
        CustomKeyHelper.CONTROL_EXP_PRI_KEY.setValue(mCameraId2, mBuilder, null);
        RequestBuilderHelper.setDualCaptureMode(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setIsMotCamera(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setTintless(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setIsLidClosed(mBuilder, fsmContext, requestWrapper.mCameraId);
        RequestBuilderHelper.setCurrentMode(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setIsProMode(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setRingFlash(mBuilder, requestWrapper.mCameraId, SettingsHelper.isCurrentBackMacroMode());
        RequestBuilderHelper.setMultiCameraFeatureMode(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setMTKZslMode(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setSuperZoomMode(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setExtendedMaxZoom(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setMTKHfpsMode(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setMtkQuickPreviewOn(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setVideoHDR10Mode(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setSHDRMode(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setMtkSHDRMode(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setVideoNightVision(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setAutoMacro(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setAutoFocusTrackingEnable(mBuilder, requestWrapper.mCameraId);
        RequestBuilderHelper.setVstabIhc(fsmContext, requestWrapper.mCameraId, mBuilder, false);
        // The custom tuning hint is set only on streaming requests.
        if (1 == n) {
            RequestBuilderHelper.setMtkHintForCustomTuning(requestWrapper.mCameraId, mBuilder, 0, false);
        }
        RequestBuilderHelper.setAiCameraMode(n, requestWrapper.mCameraId, mBuilder, video);
    }

    public static void setFps(final int n, final String s, final CaptureRequest.Builder builder, final MediaRecorderData mediaRecorderData) {
        // Starts from the recorder's recording range and overrides it only on MTK slow motion for
        // streaming requests (n = 1). Without SMVR it takes the first high-speed range for the
        // frame size whose bounds differ. From [120,120] then [30,120] it picks [30,120]; with no
        // such range the recorder range stays.
        Range<Integer> mVideoFrameRateRecord = mediaRecorderData.mVideoFrameRateRecord;
        if (Util.isHardwareMtk() && SettingsHelper.isSlowMotionMode() && 1 == n) {
            if (!SettingsHelper.isMtkSmvrMode()) {
                for (Range<Integer> range : SettingsManager.getCharacteristics(s).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getHighSpeedVideoFpsRangesFor(mediaRecorderData.mVideoFrameSize)) {
                    if (!range.getLower().equals(range.getUpper())) {
                        mVideoFrameRateRecord = range;
                        break;
                    }
                }
            }
            else {
                // With SMVR, each mode whose video size matches the slow-motion setting and whose
                // maximum fps equals the current upper bound fixes the range at that maximum. For
                // example, [30,120] with a matching maximum of 120 becomes [120,120]. A null or
                // empty list, or no match, leaves the range unchanged.
                final VideoFormat videoFormat = (VideoFormat)SettingsManager.get(SettingsManager.VIDEO_SLOW_MO_SIZE).mValue;
                final ArrayList<MtkAvailableSmvrModeData> mtkAvailableSmvrModes = VideoHelper.getMtkAvailableSmvrModes(s);
                if (mtkAvailableSmvrModes != null && mtkAvailableSmvrModes.size() > 0) {
                    for (final MtkAvailableSmvrModeData next : mtkAvailableSmvrModes) {
                        if (Objects.equals(next.mVideoSize, videoFormat.mVideoSize)) {
                            final int mMaxFps = next.mMaxFps;
                            if (!Objects.equals(mMaxFps, mVideoFrameRateRecord.getUpper())) {
                                continue;
                            }
                            mVideoFrameRateRecord = new Range<Integer>(mMaxFps, mMaxFps);
                        }
                    }
                }
            }
        }
        // The range set here is the value after any override, so the slow-motion choice reaches
        // the request.
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mVideoFrameRateRecord);
    }

    /**
     * Orientation 180 sends flip value 3 and records in mVideoFlip whatever setValue returns; any
     * other orientation sends 0 and records false. The flag is rewritten on every call.
     */
    public static void setVideoFlip(final String s, final CaptureRequest.Builder builder, final MediaRecorderData mediaRecorderData) {
        if (mediaRecorderData.mOrientation == 180) {
            mediaRecorderData.mVideoFlip = CustomKeyHelper.CONTROL_VIDEO_FLIP_KEY.setValue(s, builder, 3);
        }
        else {
            CustomKeyHelper.CONTROL_VIDEO_FLIP_KEY.setValue(s, builder, 0);
            mediaRecorderData.mVideoFlip = false;
        }
    }

    @Override
    public final void teardown(final FsmContext fsmContext) {
        // While recording, only this class's onTeardown runs and the base teardown is skipped;
        // otherwise the base teardown runs.
        if (SettingsHelper.isVideoRecording(fsmContext)) {
            this.onTeardown(fsmContext);
        }
        else {
            super.teardown(fsmContext);
        }
    }

    /**
     * The context and recorder data of the prepare in flight; the prepare listener reports its
     * result to this context.
     */
    public static final class PrepareHolder {
        public final FsmContext mFsmContext;
        public final MediaRecorderData mMediaRecorderData;

        public PrepareHolder(FsmContext fsmContext, MediaRecorderData mediaRecorderData) {
            mFsmContext = fsmContext;
            mMediaRecorderData = mediaRecorderData;
        }
    }
}
