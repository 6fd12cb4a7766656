/*
 * Runs a panorama and wide-selfie capture mode in the camera state machine: it picks the session
 * aspect ratio, builds YUV ImageReaders whose set depends on camera direction and on whether
 * SettingsHelper.isCurrentMode(9) holds, registers each reader surface through a SET_SURFACE
 * trigger, and fills the capture and streaming request builders. Rear-camera frames from the full
 * YUV reader are wrapped one at a time in PanoAttachImage and queued to PanoramaService while the
 * mode bundle's CAPTURING flag is set. In the isCurrentMode(9) path, one small frame from the
 * gain-detect reader and one full frame from the still reader are converted to NV21
 * WideSelfieImageData, and processFrames queues both for processing once both have arrived.
 * mIsCliDisplay is only updated in onCreateSessionSurfaces, and every later direction check reads
 * that stored value, so surfaces are expected to be created before requests are set up.
 */
package com.motorola.camera.fsm.camera.modes

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.media.MediaActionSound
import android.os.Bundle
import android.util.Log
import android.util.Range
import android.util.Size


import com.motorola.camera.AppFeatures
import com.motorola.camera.JsonConfig
import com.motorola.camera.PermissionCallback
import com.motorola.camera.ShotType
import com.motorola.camera.StreamRequest
import com.motorola.camera.Util
import com.motorola.camera.fsm.RequestWrapper
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.SurfaceManager
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceKey
import com.motorola.camera.fsm.camera.SurfaceManager.SurfaceType
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.states.runnables.WideSelfieProcessPreviewRunnable
import com.motorola.camera.panorama.PanoHelper
import com.motorola.camera.panorama.PanoListener
import com.motorola.camera.panorama.PanoProcessFramesCallable
import com.motorola.camera.panorama.PanoramaService
import com.motorola.camera.panorama.WideSelfieStitchImageCallable
import com.motorola.camera.panorama.lenovo.WideSelfieEngine
import com.motorola.camera.panorama.lenovo.WideSelfieImageData
import com.motorola.camera.settings.CustomKeyHelper
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.OrientationEvent
import com.motorola.camera.utility.AndroidImageUtils
import com.motorola.camera.utility.SizeUtility.getTrueAspectRatio

import java.util.Collections

import com.motorola.camera.panorama.PanoAttachImage

/**
 * Reader listeners are registered with the handler from getBgHandler, so mPreviewImageData,
 * mImageData and mPanoAttachImage are written on that handler's thread, not on the thread that
 * calls the lifecycle overrides.
 */
class PanoramaMode : AbstractMode() {

    /**
     * Created and loaded in onSetup, then released and set to null in onTeardown.
     */
    @JvmField
    var mCaptureTone: MediaActionSound? = null
    /**
     * Holds the rear-camera frame last handed to PanoProcessFramesCallable; the YUV listener
     * queues a new frame only while mImage reads null, and closes every frame that arrives
     * otherwise.
     */
    @JvmField
    var mPanoAttachImage = PanoAttachImage(null)
    /**
     * Copied from fsmContext.isCliDisplay in onCreateSessionSurfaces and passed to PanoHelper for
     * the rear-camera check and size lookups, so branch choices follow the value captured when
     * surfaces were last created.
     */
    @JvmField
    var mIsCliDisplay = false
    /**
     * Full-size YUV reader, built for the rear camera and for the front camera when
     * isCurrentMode(9) is false; null until onCreateSessionSurfaces and again after
     * onCloseSessionSurfaces.
     */
    @JvmField
    var mYuvImageReader: ImageReader? = null
    /**
     * Small YUV reader about 320 pixels wide; its frame becomes mPreviewImageData in the
     * isCurrentMode(9) path.
     */
    @JvmField
    var mGainDetectImageReader: ImageReader? = null
    /**
     * Front-camera picture-size reader; its frame becomes mImageData in the isCurrentMode(9) path.
     */
    @JvmField
    var mStillImageReader: ImageReader? = null
    /**
     * Set by the gain-detect listener, read by processFrames together with mImageData, and cleared
     * both there and in onSetupCaptureRequest, so a frame left from an earlier request is never
     * paired with a newer one.
     */
    @JvmField
    var mPreviewImageData: WideSelfieImageData? = null
    @JvmField
    var mImageData: WideSelfieImageData? = null

    /**
     * Returns the true aspect ratio of the preview size, with a null second argument to
     * StreamRequest. The rear camera uses PanoHelper.getPreviewSize; both front-camera branches
     * use getSelfiePreviewSize(mIsCliDisplay, null).
     */
    public override fun getSessionStreamRequest(): StreamRequest {
            if (PanoHelper.isRearCamera(mIsCliDisplay)) {
                val size = PanoHelper.getPreviewSize(
                null as Array<Size>?)
                return StreamRequest(
                        getTrueAspectRatio(size), null)
            } else if (SettingsHelper.isCurrentMode(9)) {
                val selfiePreviewSize = PanoHelper.getSelfiePreviewSize(mIsCliDisplay,
                        null)
                return StreamRequest(
                        getTrueAspectRatio(selfiePreviewSize), null)
            } else {
                val selfiePreviewSize2 = PanoHelper.getSelfiePreviewSize(mIsCliDisplay,
                        null)
                return StreamRequest(
                        getTrueAspectRatio(selfiePreviewSize2), null)
                
            }
        }

    /**
     * Closes each reader that exists and sets it to null, so a second call does nothing and a
     * later onCreateSessionSurfaces builds fresh readers. The closed flag is set even when no
     * reader existed.
     */
    public override fun onCloseSessionSurfaces(fsmContext: FsmContext) {
        if (mYuvImageReader != null) {
            mYuvImageReader!!.close()
            mYuvImageReader = null
        }
        if (mGainDetectImageReader != null) {
            mGainDetectImageReader!!.close()
            mGainDetectImageReader = null
        }
        if (mStillImageReader != null) {
            mStillImageReader!!.close()
            mStillImageReader = null
        }
        mSessionSurfacesClosed = true
    }

    /**
     * Appends three RequestWrapper entries, all with the caller's reprocessable flag. A null list
     * makes the !! throw NullPointerException.
     */
    public override fun onCreateCaptureRequests(
        requests: ArrayList<RequestWrapper>?,
        isReprocessable: Boolean
    ) {
        requests!!.add(RequestWrapper(1, 1, isReprocessable))
        requests.add(RequestWrapper(2, 1, isReprocessable))
        requests.add(RequestWrapper(3, 2, isReprocessable))
    }

    /**
     * Builds readers per case: rear gets full YUV plus gain-detect when isPanoAutoExMode is true;
     * front without isCurrentMode(9) gets full YUV and still; front with it gets still and
     * gain-detect. These sets line up with the keys from onSurfaceKeysRequired, so the two methods
     * must be changed together.
     */
    public override fun onCreateSessionSurfaces(fsmContext: FsmContext) {
        // Must come before the setup calls, since isRearCamera and the setupXxxImageReader methods
        // read mIsCliDisplay.
        mIsCliDisplay = fsmContext.isCliDisplay
        if (PanoHelper.isRearCamera(mIsCliDisplay)) {
            setupYuvImageReader(fsmContext)
            if (PanoHelper.isPanoAutoExMode()) {
                setupGainDetectImageReader(fsmContext)
            }
        } else if (!SettingsHelper.isCurrentMode(9)) {
            setupYuvImageReader(fsmContext)
            setupStillImageReader(fsmContext)
        } else {
            setupStillImageReader(fsmContext)
            setupGainDetectImageReader(fsmContext)
        }
        mSessionSurfacesClosed = false
    }

    /**
     * Loads both recording sounds up front so they are ready before any capture; fsmContext is not
     * used.
     */
    public override fun onSetup(fsmContext: FsmContext?) {
        mCaptureTone = MediaActionSound().apply {
            load(MediaActionSound.START_VIDEO_RECORDING)
        }
        mCaptureTone?.load(MediaActionSound.STOP_VIDEO_RECORDING)
    }

    /**
     * Fills the capture request: preview is always a target; the rear camera adds FULL_YUV plus
     * quality, focus, locked AE/AWB, optional manual exposure, vendor keys and an fps range, while
     * the front camera adds CAPTURE. It ends by clearing both image-data fields so the next
     * capture starts a fresh pair.
     */
    public override fun onSetupCaptureRequest(
        fsmContext: FsmContext,
        requestWrapper: RequestWrapper,
        type: ShotType?
    ) {
        val requestBuilder: CaptureRequest.Builder = requestWrapper.mBuilder

        addTarget(fsmContext, requestWrapper, SurfaceType.PREVIEW)
        if (PanoHelper.isRearCamera(mIsCliDisplay)) {
            addTarget(fsmContext, requestWrapper, SurfaceType.FULL_YUV)
            setupImageQuality(requestBuilder)
            // With auto focus off, focus is fixed: AF off and LENS_FOCUS_DISTANCE 0, which Camera2
            // treats as infinity.
            if (PanoHelper.isFocusModeAuto()) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
            } else {
                requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)
                requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0.0f)
            }
            // Locking AE and AWB keeps exposure and white balance from moving between the frames
            // captured for one panorama.
            requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true)
            requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO)
            requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, true)
            // Bundle.getLong and getInt return 0 for a missing key, so manual exposure applies
            // only when both stored values are positive. With 20000000 ns and sensitivity 400, AE
            // is turned off and both values plus PanoHelper.PANO_SENSOR_FRAME_DURATION are
            // written; with either key absent, the AE lock above stays in effect.
            val bundle = mBundle
            val exposureTime = bundle.getLong("PANO_SENSOR_EXPOSURE_TIME")
            val sensitivity = bundle.getInt("PANO_SENSOR_SENSITIVITY")
            if (exposureTime > 0 && sensitivity > 0) {
                requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF)
                requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime)
                requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, sensitivity)
                requestBuilder.set(CaptureRequest.SENSOR_FRAME_DURATION, PanoHelper.PANO_SENSOR_FRAME_DURATION)
            }
            // The camera id for these vendor keys comes from SettingsManager.getCurrentCameraId,
            // not from requestWrapper.mCameraId.
            CustomKeyHelper.CONTROL_PANO_SHOT_KEY.setValue(
                SettingsManager.getCurrentCameraId(), requestBuilder, 1
            )


            // Config values act as switches: the exposure adjustment is sent only when non-zero,
            // and the max gain only when at least 1.0, so for example 0.5 leaves that key unset.
            val mPanoExpAdj = JsonConfig.mDeviceConfigHolder.mPanoExpAdj
            if (mPanoExpAdj != 0.0f) {
                CustomKeyHelper.CONTROL_PANO_EXP_ADJUSTMENT_KEY.setValue(
                    SettingsManager.getCurrentCameraId(), requestBuilder,
                    java.lang.Float.valueOf(mPanoExpAdj)
                )
            }
            val mPanoMaxGain = JsonConfig.mDeviceConfigHolder.mPanoMaxGain
            if (mPanoMaxGain >= 1.0f) {
                CustomKeyHelper.CONTROL_PANO_MAX_GAIN_KEY.setValue( SettingsManager.getCurrentCameraId(), requestBuilder,
                    java.lang.Float.valueOf(mPanoMaxGain))
            }
            val cameraId = requestWrapper.mCameraId
            val hardwareMtk = Util.isHardwareMtk()
            // Writes 1 here, while onSetupStreamingRequests writes 0 under the same MTK and
            // PANORAMA_CAPTURE_FPS_24 condition.
            if (hardwareMtk && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PANORAMA_CAPTURE_FPS_24)) {
                CustomKeyHelper.CS_KEY_CAPTURE_REQUEST_KEY.setValue(
                    cameraId, requestBuilder, intArrayOf(1)
                )
            }
            // uptoMax true makes setupAeFps look for a 5 to 24 fps range for capture.
            setupAeFps(requestBuilder, requestWrapper.mCameraId, true)
        } else {
            addTarget(fsmContext, requestWrapper, SurfaceType.CAPTURE)
        }
        // Checked separately from the camera-direction branch, so when it is true it adds
        // GAIN_DETECT and the AE/AWB locks on top of whichever targets were chosen above.
        if (SettingsHelper.isCurrentMode(9)) {
            addTarget(fsmContext, requestWrapper, SurfaceType.GAIN_DETECT)
            requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true)
            requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO)
            requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, true)
            setupImageQuality(requestBuilder)
        }
        // The same helper sequence runs in onSetupStreamingRequests; only the last
        // setMtkHintForCustomTuning argument differs, true here and false there.
        RequestBuilderHelper.setDualCaptureMode(requestBuilder,
            requestWrapper.mCameraId)
        RequestBuilderHelper.setIsMotCamera(requestBuilder, requestWrapper.mCameraId)
        RequestBuilderHelper.setTintless(requestBuilder, requestWrapper.mCameraId)
        RequestBuilderHelper.setIsLidClosed(
                requestBuilder, fsmContext, requestWrapper.mCameraId)
        RequestBuilderHelper.setCurrentMode(requestBuilder,
                requestWrapper.mCameraId)
        RequestBuilderHelper.setIsProMode(requestBuilder, requestWrapper.mCameraId)
        RequestBuilderHelper.setMTKZslMode(requestBuilder,
                requestWrapper.mCameraId)
        RequestBuilderHelper.setSuperZoomMode(requestBuilder,
                requestWrapper.mCameraId)
        RequestBuilderHelper.setExtendedMaxZoom(requestBuilder,
                requestWrapper.mCameraId)
        RequestBuilderHelper.setMTKHfpsMode(requestBuilder,
                requestWrapper.mCameraId)
        RequestBuilderHelper.setMtkHintForCustomTuning(requestWrapper.mCameraId,
                requestBuilder,
                AppFeatures.LazyLoader.INSTANCE.getValue(
                    AppFeatures.Feature.HINT_FOR_CUSTOM_TUNING_VALUE,
                        17) as Int,
                true)
        mPreviewImageData = null
        mImageData = null
    }

    /**
     * Fills the repeating request. Preview is always a target; the rear camera gets AE on, quality
     * settings, focus and an fps range; the front camera adds FULL_YUV only when isCurrentMode(9)
     * is false, so in that mode the gain-detect and still readers get frames only from capture
     * requests. Flash is forced off in every case.
     */
    public override fun onSetupStreamingRequests(
        fsmContext: FsmContext,
        requestWrapper: RequestWrapper
    ) {
        val requestBuilder: CaptureRequest.Builder = requestWrapper.mBuilder
        addTarget(fsmContext, requestWrapper, SurfaceType.PREVIEW)
        if (PanoHelper.isRearCamera(mIsCliDisplay)) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
            
            setupImageQuality(requestBuilder)
            // In auto focus, focus comes from RequestBuilderHelper.setFocusMode; otherwise focus
            // is fixed exactly as in the capture request.
            if (PanoHelper.isFocusModeAuto()) {
                val type = ShotType.SINGLE
                RequestBuilderHelper.setFocusMode(fsmContext, requestBuilder)
            } else {
                requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)
                requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0.0f)
            }
            val cameraId = requestWrapper.mCameraId
            val hardwareMtk = Util.isHardwareMtk()
            if (hardwareMtk && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PANORAMA_CAPTURE_FPS_24)) {
                CustomKeyHelper.CS_KEY_CAPTURE_REQUEST_KEY.setValue(
                    cameraId, requestBuilder, intArrayOf(0))
            }
            // uptoMax false keeps the AE_FPS_RANGE setting instead of searching for 5 to 24 fps.
            setupAeFps(requestBuilder, requestWrapper.mCameraId, false)
        } else if (!SettingsHelper.isCurrentMode(9)) {
            addTarget(fsmContext, requestWrapper, SurfaceType.FULL_YUV)
        }
        requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
        if (SettingsHelper.isCurrentMode(9)) {
            requestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, Integer.valueOf(1))
        }
        RequestBuilderHelper.setDualCaptureMode(requestBuilder,
                requestWrapper.mCameraId)
        RequestBuilderHelper.setIsMotCamera(requestBuilder, requestWrapper.mCameraId)
        RequestBuilderHelper.setTintless(requestBuilder, requestWrapper.mCameraId)
        RequestBuilderHelper.setIsLidClosed(
                requestBuilder, fsmContext, requestWrapper.mCameraId)
        RequestBuilderHelper.setCurrentMode(requestBuilder,
                requestWrapper.mCameraId)
        RequestBuilderHelper.setIsProMode(requestBuilder, requestWrapper.mCameraId)
        RequestBuilderHelper.setMTKZslMode(requestBuilder,
                requestWrapper.mCameraId)
        RequestBuilderHelper.setSuperZoomMode(requestBuilder,
                requestWrapper.mCameraId)
        RequestBuilderHelper.setExtendedMaxZoom(requestBuilder,
                requestWrapper.mCameraId)
        RequestBuilderHelper.setMTKHfpsMode(requestBuilder,
                requestWrapper.mCameraId)
        RequestBuilderHelper.setMtkHintForCustomTuning(requestWrapper.mCameraId,
                requestBuilder,
                AppFeatures.LazyLoader.INSTANCE.getValue(
                    AppFeatures.Feature.HINT_FOR_CUSTOM_TUNING_VALUE,
                        17) as Int,
                false)
    }

    /**
     * Lists preview first, then the readers that onCreateSessionSurfaces builds for the same case.
     * The rear camera returns early with two keys unless isPanoAutoExMode adds GAIN_DETECT; the
     * front camera always gets three keys.
     */
    public override fun onSurfaceKeysRequired(): ArrayList<SurfaceKey?> {
        val surfaceKeys: ArrayList<SurfaceKey?> = ArrayList<SurfaceKey?>()
        val currentCameraId = SettingsManager.getCurrentCameraId()
        surfaceKeys.add(SurfaceKey(currentCameraId, SurfaceType.PREVIEW))
        if (PanoHelper.isRearCamera(mIsCliDisplay)) {
            surfaceKeys.add(SurfaceKey(currentCameraId, SurfaceType.FULL_YUV))
            if (!PanoHelper.isPanoAutoExMode()) {
                return surfaceKeys
            }
            surfaceKeys.add(SurfaceKey(currentCameraId, SurfaceType.GAIN_DETECT))
        } else {
            val currentMode = SettingsHelper.isCurrentMode(9)
            val surfaceType = SurfaceType.CAPTURE
            if (currentMode) {
                surfaceKeys.add(SurfaceKey(currentCameraId, SurfaceType.GAIN_DETECT))
                surfaceKeys.add(SurfaceKey(currentCameraId, surfaceType))
            } else {
                surfaceKeys.add(SurfaceKey(currentCameraId, SurfaceType.FULL_YUV))
                surfaceKeys.add(SurfaceKey(currentCameraId, surfaceType))
            }
        }
        return surfaceKeys
    }

    /**
     * Releases the sound resources; the null check makes a repeated teardown do nothing.
     */
    public override fun onTeardown(context: FsmContext) {
        if (mCaptureTone != null) {
            mCaptureTone!!.release()
            mCaptureTone = null
        }
        SettingsManager.cleanUpLockedBut(Collections.emptyList())
    }

    /**
     * Called by both the gain-detect and still listeners, and acts only once both fields are set.
     * For example, if the small frame arrives first, mImageData is still null and nothing happens;
     * when the still frame arrives, a preview runnable and a stitch callable are queued in that
     * order, each with its own PanoStatusListener, and both fields are cleared so the next pair
     * starts empty.
     */
    fun processFrames(context: FsmContext) {
        if (mPreviewImageData != null) {
            val imageData = mImageData
            if (imageData != null) {
                val listener: PanoStatusListener = PanoStatusListener(this, context)
                val cliDisplay = context.isCliDisplay
                PanoramaService.LazyLoader.INSTANCE.addCallable(
                    WideSelfieProcessPreviewRunnable(mPreviewImageData!!,
                            listener, cliDisplay))
                val wideSelfieImageData = mImageData!!
                val onComplete: PanoStatusListener =
                        PanoStatusListener(this, context)
                PanoramaService.LazyLoader.INSTANCE.addCallable(
                    WideSelfieStitchImageCallable(wideSelfieImageData,
                        onComplete, PermissionCallback(context, 1)))
                mPreviewImageData = null
                mImageData = null
            }
        }
    }

    /**
     * Builds the small YUV reader. The source size is the selfie preview or wide-selfie picture
     * size when isCurrentMode(9) holds, depending on mIsCliDisplay, and the rear preview size
     * otherwise. A 320-wide size with the same aspect ratio is derived from it and replaced by a
     * supported YUV size if the device does not list it.
     */
    fun setupGainDetectImageReader(fsmContext: FsmContext) {
        val size: Size?
        val preview = if (SettingsHelper.isCurrentMode(9)) {
            if (mIsCliDisplay) {
                PanoHelper.getSelfiePreviewSize(fsmContext.isCliDisplay, null)
            } else {
                PanoHelper.getWideSelfiePictureSize(fsmContext.isCliDisplay)
            }
        } else {
            PanoHelper.getPreviewSize(null)
        }
        size = preview
        val height = preview.height
        val width = preview.width

        // Height for a 320-wide frame at the same aspect ratio, rounded down to an even value
        val h = 320f * height / width
        // Clearing bit 0 rounds down to even: a 960x544 source gives h of about 181.33, toInt
        // gives 181, and the mask gives 180, so the size is 320x180.
        val h_even = h.toInt() and 1.inv()
        var standardSize = if (fsmContext.isCliDisplay) {
            PanoHelper.getSelfiePreviewSize(true, null)
        } else {
            Size(320, h_even)
        }
        // The !! throws if no stream configuration map is found for the current camera type.
        val modes = SettingsManager.getStreamConfigurationMap(
                SettingsManager.getCurrentCameraType())!!
                .getOutputSizes(ImageFormat.YUV_420_888).asList()
        // If 320xh is not listed, the first listed size with width 320 is used, whatever its
        // height; if none has width 320, the computed size is kept.
        if (!modes.contains(standardSize)) {
            val firstOrNull = modes.firstOrNull({ t: Size ->
                t.width == 320
            })
            if (firstOrNull != null) {
                standardSize = firstOrNull
            }
        }
        val currentCameraType = SettingsManager.getCurrentCameraType()
        val cameraId = SettingsManager.getCameraId(currentCameraType)
        val type = SurfaceType.GAIN_DETECT
        mGainDetectImageReader = ImageReaderFactory.newImageReader(standardSize,
                ImageFormat.YUV_420_888, 3, currentCameraType,
                type).apply {
            // A listener is attached only when isCurrentMode(9) holds. It builds image data only
            // while the bundle's WIDE_SELFIE_CAPTURE flag is true, then clears the flag, so each
            // capture yields at most one small frame.
            if (SettingsHelper.isCurrentMode(9)) {
                 setOnImageAvailableListener(ImageReader.OnImageAvailableListener {
                     val bundle = mBundle
                     if (bundle!!.getBoolean("WIDE_SELFIE_CAPTURE")) {
                         mPreviewImageData = getWideSelfieImageData(fsmContext,
                             it, null, "getSmallCaptureImageAvailableListener" )
                         bundle.putBoolean("WIDE_SELFIE_CAPTURE", false)
                         processFrames(fsmContext)
                     }
                } , getBgHandler())
            }
        }
        // The holder reports the source size from the first step, not the 320-wide size the reader
        // was built with.
        fsmContext.sendTrigger(
                Trigger(Trigger.Event.SET_SURFACE,
                        SurfaceManager.SurfaceHolder(cameraId, type,
                                mGainDetectImageReader!!.getSurface(), size,
                                35


        ), java.lang.Boolean.valueOf(false)))
    }


    /**
     * Builds the full-resolution front reader: the wide-selfie picture size when isCurrentMode(9)
     * holds, the selfie picture size otherwise. In that mode each frame becomes mImageData, with
     * the face rectangles stored under WIDE_SELFIE_FACE_RECT, and processFrames checks whether a
     * pair is complete.
     */
    fun setupStillImageReader(fsmContext: FsmContext) {
        val size: Size?
        if (SettingsHelper.isCurrentMode(9)) {
            size = PanoHelper.getWideSelfiePictureSize(fsmContext.isCliDisplay)
        } else {
            size = PanoHelper.getSelfiePictureSize(null as Array<Size>?)
        }
        val currentCameraType = SettingsManager.getCurrentCameraType()
        val cameraId = SettingsManager.getCameraId(currentCameraType)
        val type = SurfaceType.CAPTURE
        mStillImageReader = ImageReaderFactory.newImageReader(size,
                ImageFormat.YUV_420_888, 3, currentCameraType,
                type).apply {
            setOnImageAvailableListener(ImageReader.OnImageAvailableListener  {
                if (SettingsHelper.isCurrentMode(9)) {
                    val bundle = mBundle
                    mImageData = getWideSelfieImageData(fsmContext, it,
                            bundle.getParcelableArray("WIDE_SELFIE_FACE_RECT") as Array<Rect>?,
                             "getCaptureImageAvailableListener")
                    processFrames(fsmContext)
                }
            } , getBgHandler())
        }
        fsmContext.sendTrigger(
                Trigger(Trigger.Event.SET_SURFACE,
                        SurfaceManager.SurfaceHolder(cameraId, type,
                                mStillImageReader!!.getSurface(), size,
                                35),
                        java.lang.Boolean.valueOf(false)))
    }

    /**
     * Builds the full YUV reader at the rear or selfie preview size and registers its surface.
     * Each callback takes one frame and returns early if it is null or acquireNextImage throws
     * IllegalStateException.
     */
    fun setupYuvImageReader(fsmContext: FsmContext) {
        val preview: Size? =
            if (PanoHelper.isRearCamera(mIsCliDisplay)) {
                PanoHelper.getPreviewSize(null as Array<Size>?)
            } else {
                PanoHelper.getSelfiePreviewSize(mIsCliDisplay,
                        null)
            }
        val currentCameraType = SettingsManager.getCurrentCameraType()
        val cameraId = SettingsManager.getCameraId(currentCameraType)
        val type = SurfaceType.FULL_YUV
        mYuvImageReader = ImageReaderFactory.newImageReader(
                preview, ImageFormat.YUV_420_888, 3, currentCameraType,
                type).apply {
            setOnImageAvailableListener(ImageReader.OnImageAvailableListener {
                var image: Image? = null
                try {
                    image = it.acquireNextImage()
                    if (image == null) {
                        Log.w("PanoramaMode",
                                "getImageAvailableListener ImageReader#acquireNextImage() is null.")
                        return@OnImageAvailableListener
                    }
                } catch (ise: IllegalStateException) {
                    image?.close()
                    return@OnImageAvailableListener
                }
                val bundle = fsmContext.modeSetup.mBundle
                // Only while CAPTURING is set and no frame is held is the frame wrapped and
                // queued; that path returns without closing it, because the queued
                // PanoProcessFramesCallable now owns the image.
                if (bundle.getBoolean("CAPTURING")) {
                    if ((mPanoAttachImage.mImage as Image?) == null) {
                        PanoAttachImage(image).apply {
                            mPanoAttachImage = this
                            PanoramaService.LazyLoader.INSTANCE.addCallable(PanoProcessFramesCallable(this, PanoStatusListener(this@PanoramaMode, fsmContext) ))
                            return@OnImageAvailableListener
                        }
                    }

                }
                // Every frame not handed off is closed here, since an ImageReader stops delivering
                // frames once all its buffers are held.
                image!!.close()
            } , getBgHandler())
        }
        fsmContext.sendTrigger(
                Trigger(Trigger.Event.SET_SURFACE,
                        SurfaceManager.SurfaceHolder(
                                cameraId,
                                type,
                                mYuvImageReader!!.getSurface(), preview, 35),
                        false))
    }

    /**
     * Passes results from PanoramaService work back to the state machine through mFsmContext; one
     * instance is made per queued job.
     */
    class PanoStatusListener(
        private val mode: PanoramaMode,
        @JvmField val mFsmContext: FsmContext
    ) : PanoListener<Void> {
        override fun onComplete(t: Void?) {
        }

        override fun onError(e: Exception) {
        }

        /**
         * Sends one step of a sweep as PANO_PROGRESS; the capture state keeps the bundle in the
         * PANO_SHOT bundle, where the panorama UI reads it. [outputImage] is not sent: the frame
         * callable has no stitched image yet and passes null.
         */
        fun notifyProgress(
            status: Int,
            preview: Bitmap?,
            outputImage: Bitmap?,
            direction: Int,
            progressX: Double,
            progressY: Double,
            maxWidth: Int,
            maxHeight: Int
        ) {
            // The keys written here are the ones the panorama UI reads from the PANO_PROGRESS
            // bundle.
            val progress = Bundle()
            progress.putInt("status", status)
            progress.putDouble("progressX", progressX)
            progress.putDouble("progressY", progressY)
            progress.putInt("maxWidth", maxWidth)
            progress.putInt("maxHeight", maxHeight)
            progress.putInt("direction", direction)
            progress.putParcelable("preview", preview)
            mFsmContext.sendTrigger(Trigger(Trigger.Event.PANO_PROGRESS, progress, false))
        }
    }

    companion object {
        /**
         * Takes one frame from imageReader, converts it to compact NV21 with use closing the
         * image, and pairs it with the bundle rotations, the current orientation and rects. It
         * returns null when no frame is available, when conversion throws IllegalStateException,
         * or when the engine counters rule it out. The frame is consumed even then. module appears
         * only in log text.
         */
        @JvmStatic
        fun getWideSelfieImageData(
            fsmContext: FsmContext,
            imageReader: ImageReader,
            rects: Array<Rect>?, module: String
        ): WideSelfieImageData? {
            var nv21Frame: ByteArray? = null
            try {
                val image: Image? = imageReader.acquireNextImage()
                if (image == null) {
                    Log.w("PanoramaMode", "${module} ImageReader#acquireNextImage() is null.")
                } else {
                    nv21Frame = image.use {image ->
                        AndroidImageUtils.getCompactNV21ByteArrayFromYUV_420_888(
                                image)
                    }
                }
            } catch (e: IllegalStateException) {
                Log.e("PanoramaMode", "${module} exception: ", e)
            }
            if (nv21Frame == null) {
                return null
            }
            val currentOrientation = OrientationEvent.mCurrentOrientation
            val bundle = fsmContext.modeSetup.mBundle
            val wideSelfieRotationX = bundle.getFloat("WIDE_SELFIE_ROTATION_X")
            val wideSelfieRotationY = bundle.getFloat("WIDE_SELFIE_ROTATION_Y")
            val selfieImageIds = bundle.getIntegerArrayList("PANO_SELFIE_IMAGE_ID")
            val wideSelfieEngine = WideSelfieEngine.getInstance()
            // The image id is chosen by the engine's processed count. With ids [7, 8, 9],
            // mRequestNum 3 and mProcessedNum 1, id 8 is used; with mProcessedNum 3 the size check
            // fails and null is returned.
            if (selfieImageIds != null && selfieImageIds.size >= wideSelfieEngine.mRequestNum
                    && wideSelfieEngine.mRequestNum > 0 &&
                    selfieImageIds.size > wideSelfieEngine.mProcessedNum) {
                val imageId = selfieImageIds[wideSelfieEngine.mProcessedNum]
                return WideSelfieImageData(nv21Frame, wideSelfieRotationX,
                        wideSelfieRotationY, imageId, currentOrientation, rects)
            }
            return null
        }

        @JvmStatic
        fun setupAeFps(builder: CaptureRequest.Builder, cameraId: String, uptoMax: Boolean) {
            if (Util.isHardwareMtk() &&
                    AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PANORAMA_CAPTURE_FPS_24)) {
                var aeFpsRange: Range<Int>? =
                        SettingsManager.get(SettingsManager.AE_FPS_RANGE).mValue as Range<Int>?
                if (uptoMax) {
                    val fpsRanges =
                            SettingsManager.getCameraCharacteristic(
                        cameraId,
                        CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES) as Array<Range<Int>>
                    val length = fpsRanges.size
                    var i = 0
                    while (true) {
                        if (i >= length) {
                            break
                        }
                        val rangeTmp = fpsRanges[i]
                        // Both bounds must match. From [15,30], [5,24] and [24,24] it picks
                        // [5,24]; if none matches, the setting's range is kept.
                        if (rangeTmp.upper == 24 && rangeTmp.lower == 5) {
                            aeFpsRange = rangeTmp
                            break
                        }
                        i++
                    }
                }
                builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                        aeFpsRange)
            }
        }

        @JvmStatic
        fun setupImageQuality(builder: CaptureRequest.Builder) {
            builder.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY)
            builder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY)
            builder.set(CaptureRequest.SHADING_MODE, 2)
            builder.set(CaptureRequest.TONEMAP_MODE, 2)
        }
    }


}
