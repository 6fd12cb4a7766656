package com.motorola.camera.fsm.camera.states

import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.os.SystemClock

import androidx.media3.extractor.Id3Peeker

import com.motorola.camera.CameraApp
import com.motorola.camera.JsonConfig
import com.motorola.camera.PreviewSize
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.FsmContext.BundleType
import com.motorola.camera.fsm.camera.FsmContext.SubStateMachineType
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.runnables.SetRepeatingRequestRunnable
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine
import com.motorola.camera.fsm.camera.subfsms.RoiStateMachine
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.OrientationEvent
import com.motorola.camera.utility.ZoomHelper

import kotlin.LazyKt__LazyKt

class RoiStates {

    class RoiSetRunnable(
        @JvmField val mAutoMode: Boolean,
        @JvmField val mForceSetRoi: Boolean
    ) : SetRepeatingRequestRunnable() {

        @JvmField
        val mFocusModeChangedListener: FocusModeChangedListener =
            FocusModeChangedListener(this, 0)

        fun switchFocusMode(fsm: FsmContext) {
            val afsm = fsm.getSubStateMachine(SubStateMachineType.AUTO_FOCUS) as AutoFocusStateMachine
            val manualFocusMode = (SettingsHelper.isProPhotoMode() &&
                    !SettingsHelper.isPortraitVideoMode() &&
                    SettingsHelper.isManualFocusEnabled())

            var roiDrag = false
            if (SettingsHelper.isMtkIsp6S3ALib()) {
                val videoBundle = fsm.getBundle(BundleType.VIDEO)
                val videoRecording = SettingsHelper.isSlowMotionMode() && videoBundle != null &&
                        videoBundle.getBoolean("VIDEO_RECORDING", false)

                // On this 3A library, a drag keeps the cached focus mode instead of forcing AUTO.
                // During slow-motion recording, a drag is ignored and AUTO still applies.
                roiDrag = fsm.getBundle(BundleType.ROI)
                    .getBoolean("ROI_DRAG") && (!videoRecording)
            }

            // Auto mode forces AF AUTO on every streaming request unless manual focus or a drag is
            // active. When autofocus is unsupported, this branch returns without touching the
            // requests.
            if (mAutoMode && !manualFocusMode && !roiDrag) {
                synchronized(afsm) {
                    if (SettingsHelper.isAutoFocusSupported()) {
                        afsm.mCurrentAfMode = CaptureRequest.CONTROL_AF_MODE_AUTO
                        for (requestWrapper in fsm.modeSetup.streamingRequests) {
                            requestWrapper!!.mBuilder.set(
                                CaptureRequest.CONTROL_AF_MODE,
                                afsm.mCurrentAfMode
                            )
                            // Library type 2 also needs an explicit idle trigger, so a trigger
                            // left from an earlier request is not resent with the new mode.
                            if (SettingsHelper.get3ALibType() == 2) {
                                requestWrapper.mBuilder.set(
                                    CaptureRequest.CONTROL_AF_TRIGGER,
                                    CaptureRequest.CONTROL_AF_TRIGGER_IDLE
                                )
                            }
                        }
                        return
                    }
                    return
                }
            }
            synchronized(afsm) {
                // A cached mode of -1 means nothing was cached, and the current mode is kept.
                if (afsm.mCacheAfMode != -1) {
                    afsm.mCurrentAfMode = afsm.mCacheAfMode
                }
                afsm.updateCurrentFocusMode(fsm)
                if (SettingsHelper.get3ALibType() == 2) {
                    for (requestWrapper in fsm.modeSetup.streamingRequests) {
                        requestWrapper!!.mBuilder.set(
                            CaptureRequest.CONTROL_AF_TRIGGER,
                            CaptureRequest.CONTROL_AF_TRIGGER_IDLE
                        )
                    }
                }
            }
        }

        override fun run(
            stateKey: StateKey?,
            fsm: FsmContext,
            data: Any?
        ) {
            val exposureCompensation = SettingsManager.get(SettingsManager.AE_COMPENSATION).mValue as Int
            val roiBundle = fsm.getBundle(BundleType.ROI)
            val roiSyncMode = roiBundle.getBoolean("ROI_INNER")
            val isLockFocus = roiBundle.getBoolean("LOCK_FOCUS_STATE")
            val enableRoi = roiBundle.getBoolean("ENABLE")

            // A region is set when forced, when the inner sync mode is off, or when the region is
            // enabled and focus is not locked. Every other case resets to the default region.
            if (mForceSetRoi || !roiSyncMode || (enableRoi && !isLockFocus)) {
                ExposureStateMachine.setExposureCompensation(fsm, exposureCompensation)
                if (SettingsHelper.get3ALibType() != 0) {
                    switchFocusMode(fsm)
                }
                val bundle = fsm.getBundle(BundleType.ROI)
                val point = bundle.getParcelable<PointF>("LOCATION")!!
                val x = point.x.toInt()
                val y = point.y.toInt()
                var width = bundle.getInt("ROI_WIDTH")
                var height = bundle.getInt("ROI_HIGHT")
                val weight = bundle.getInt("ROI_WEIGHT")
                var previewSize = PreviewSize(bundle.getInt("SURFACE_WIDTH"),
                    bundle.getInt("SURFACE_HEIGHT") )

                // The requested location and size are stored before zoom scaling and clamping, so
                // these target values keep the caller's raw request.
                bundle.putParcelable("ROI_TARGET_LOCATION", PointF(point.x, point.y))
                bundle.putInt("ROI_TARGET_WIDTH", width)
                bundle.putInt("ROI_TARGET_HIGHT", height)
                bundle.putInt("ROI_TARGET_WEIGHT", weight)

                var isTapRoi = false
                if (SettingsHelper.isPortraitVideoMode()) {
                    isTapRoi = true
                } else if (SettingsHelper.isMtkIsp6S3ALib()) {
                    isTapRoi = bundle.getBoolean("ROI_DRAG") && bundle.getBoolean("ENABLE")
                }

                val pointF = PointF(x.toFloat(), y.toFloat())
                val transformMatrix = Matrix()
                // Maps the surface point into a frame centred on the surface with y pointing up.
                // For a 1080x1920 surface, a tap at (540, 960) maps to (0, 0) and a tap at (0, 0)
                // maps to (-540, 960).
                transformMatrix.postTranslate(
                    previewSize.width / -2.0f,
                    previewSize.height / 2.0f
                )
                transformMatrix.preScale(1.0f, -1.0f)
                val fArr = FloatArray(2)
                var floatArray = floatArrayOf(
                    pointF.x,
                    pointF.y
                )
                transformMatrix.mapPoints(fArr, floatArray)
                floatArray = fArr
                val mappedPoint = PointF(floatArray[0], floatArray[1])
                val mappedX: Int = mappedPoint.x.toInt()
                val mappedY: Int = mappedPoint.y.toInt()

                val cliDisplay = fsm.isCliDisplay
                val previewRect = RectF(CameraApp.sInstance.mPreviewRect)
                val previewExtent = PointF(previewSize.width.toFloat(), previewSize.height.toFloat())
                val halfPreviewWidth = previewExtent.x / 2.0f
                val halfPreviewHeight = previewExtent.y / 2.0f
                // Preview bounds relative to the surface centre, y pointing up
                val tapPointPreview = Id3Peeker(
                    previewRect.left - halfPreviewWidth,
                    previewExtent.y - previewRect.top - halfPreviewHeight,
                    previewRect.right - halfPreviewWidth,
                    previewExtent.y - previewRect.bottom - halfPreviewHeight
                )
                val centerX = tapPointPreview.centerX()
                val centerY = tapPointPreview.centerY()
                (tapPointPreview.scratch as RectF).offset(-centerX, -centerY)
                val tapX = mappedX.toFloat() - centerX
                val tapY = mappedY.toFloat() - centerY

                // A tap outside the preview bounds yields a sensor point of (-1, -1). The clamping
                // below then pulls the region onto the active array's top-left corner rather than
                // dropping it.
                val outsidePreview = !tapPointPreview.contains(tapX, tapY)

                val tapPointSensor = if (outsidePreview) {
                    PointF(-1.0f, -1.0f)
                } else {
                    val activeSensorRect = RoiStateMachine.getActiveSensorRect()
                    val tapTransformMatrix = Matrix()
                    val flipX = -1.0f
                    var flipY = -1.0f
                    // A camera facing value other than 0 keeps y unflipped, so only the facing
                    // equal to 0 mirrors both axes before rotation.
                    if ((SettingsManager.get(SettingsManager.CAMERA_FACING).mValue as Int) != 0) {
                        flipY = 1.0f
                    }
                    tapTransformMatrix.setScale(flipX, flipY)
                    val displayOrientation = SettingsManager.getDisplayOrientation(
                        SettingsManager.getCurrentCameraId(),
                        cliDisplay
                    )
                    tapTransformMatrix.postRotate(displayOrientation.toFloat())
                    if (CameraApp.sInstance.mDesktopMode) {
                        // In desktop mode the device orientation is applied before the flip.
                        // Subtracting 360 and taking the remainder keeps an orientation of 360
                        // from rotating a full turn beyond 0.
                        tapTransformMatrix.preRotate(
                            ((OrientationEvent.mCurrentOrientation - 360) % 360).toFloat()
                        )
                        tapTransformMatrix.postScale(
                            activeSensorRect.width().toFloat() / tapPointPreview.width().toFloat(),
                            activeSensorRect.height()
                                .toFloat() / tapPointPreview.height().toFloat()
                        )
                    } else {
                        // Width and height are crossed here because, outside desktop mode, the
                        // rotation by the display orientation swaps the axes before scaling. A tap
                        // offset along the preview height therefore becomes an offset along the
                        // sensor width.
                        tapTransformMatrix.postScale(
                            activeSensorRect.width().toFloat() / tapPointPreview.height()
                                .toFloat(),
                            activeSensorRect.height().toFloat() / tapPointPreview.width()
                                .toFloat()
                        )
                    }
                    val halfWidth = activeSensorRect.width().toFloat() / 2.0f
                    val halfHeight = activeSensorRect.height().toFloat() / 2.0f
                    // Moves the sensor-space result from being centred on the origin to the centre
                    // of the active array, so a tap at the preview centre lands on the array
                    // centre.
                    tapTransformMatrix.postTranslate(
                        activeSensorRect.left.toFloat() + halfWidth,
                        activeSensorRect.top.toFloat() + halfHeight
                    )
                    floatArray = floatArrayOf(
                        tapX,
                        tapY
                    )
                    var points = FloatArray(2)
                    tapTransformMatrix.mapPoints(points, floatArray)
                    floatArray = points
                    PointF(floatArray[0], floatArray[1])
                }

                val scalerZoom = SettingsManager.get(SettingsManager.ZOOM).mValue as Float

                // Without zoom-ratio control, the region size is multiplied by the zoom setting,
                // so the sensor region tracks the zoomed field of view. Example: a 300 by 300
                // request at zoom 2.0 becomes 600 by 600.
                if (!SettingsHelper.isZoomRatioControlSupported()) {
                    width = (width.toFloat() * scalerZoom).toInt()
                    height = (height.toFloat() * scalerZoom).toInt()
                }

                val zoomBlendingSegments = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments
                // Telephoto only counts when the blending segment is nonzero and the inverse zoom
                // reaches it. The zero check keeps an unset segment from enabling the larger
                // minimum.
                val telephotoModeEnable = SettingsManager.isCurrentZoomBlendingCamera() && SettingsManager.hasBackTeleCamera() &&
                        ZoomHelper.hasValidBlendingConfig() &&
                        zoomBlendingSegments[2] != 0.0f &&
                        (1.0f / scalerZoom) >= zoomBlendingSegments[2]

                var minRoiSize = ROI_WIDTH_HEIGHT_MIN
                if (telephotoModeEnable) {
                    minRoiSize = ROI_WIDTH_HEIGHT_TELE_MIN
                }

                // The minimum is applied after zoom scaling, so a small tap region still meters at
                // least 400 pixels wide, or 500 in telephoto.
                width = width.coerceAtLeast(minRoiSize)
                height = height.coerceAtLeast(minRoiSize)

                val activeSensorSize = RoiStateMachine.getActiveSensorRect()
                val centroidX: Int = tapPointSensor.x.toInt()
                val halfWidth = width / 2
                // The region's centre is kept between the array's left edge and half a width
                // inside its right edge. Example: with a 0..4000 array, width 400 and centroid
                // 3950, left becomes 3800.
                val left = Math.max(activeSensorSize.left, Math.min(activeSensorSize.right - halfWidth, centroidX - halfWidth))
                val centroidY: Int = tapPointSensor.y.toInt()
                val halfHeight = height / 2
                val top = Math.max(activeSensorSize.top, Math.min(activeSensorSize.bottom - halfHeight, centroidY - halfHeight))
                val clampedLeft = Math.max(0, left)
                val clampedTop = Math.max(0, top)
                val meteringRectangle = (arrayOf(
                    MeteringRectangle(clampedLeft, clampedTop, Math.min(width, activeSensorSize.right - clampedLeft), Math.min(height, activeSensorSize.bottom - clampedTop), weight)
                ))

                SettingsManager.set(SettingsManager.ROI, meteringRectangle)
                SettingsManager.set(SettingsManager.DTFE, true)
                // The bokeh point is the centre of the same trimmed rectangle, so it stays
                // consistent with the metering region.
                SettingsManager.set(SettingsManager.RTBOKEH_ROI, Point(clampedLeft + (Math.min(width, activeSensorSize.right - clampedLeft) / 2), clampedTop + (Math.min(height, activeSensorSize.bottom - clampedTop) / 2)))

                RoiStateMachine.setupRequestBuilders(fsm, meteringRectangle, isTapRoi)

                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                val rect = meteringRectangle[0].rect
                LazyKt__LazyKt.addRoi(currentThreadTimeMillis, rect.centerX(), rect.centerY())
            } else {
                val defaultExposureCompensation =
                    SettingsManager.get(SettingsManager.AE_COMPENSATION).mDefaultValue as Int
                // Leaving region mode resets exposure compensation to its default, except in pro
                // photo mode, where the user's value is kept.
                if (defaultExposureCompensation != exposureCompensation && !SettingsHelper.isProPhotoMode()) {
                    SettingsManager.set(SettingsManager.AE_COMPENSATION, defaultExposureCompensation)
                    ExposureStateMachine.setExposureCompensation(fsm, defaultExposureCompensation)
                }
                if (SettingsHelper.get3ALibType() != 0) {
                    switchFocusMode(fsm)
                }
                SettingsManager.set(SettingsManager.DTFE, false)
                SettingsManager.set(
                    SettingsManager.ROI,
                    (SettingsManager.DEFAULT_ROI_RECT).toTypedArray()
                )
                SettingsManager.set(SettingsManager.RTBOKEH_ROI, null)
                RoiStateMachine.setupRequestBuilders(
                    fsm,
                    (SettingsManager.DEFAULT_ROI_RECT).toTypedArray(),
                    false
                )
                // With bokeh handled in the HAL, the tracked region moves to the centre of the
                // active array instead of being cancelled.
                if (SettingsHelper.isRTBokehInHal(fsm.isCliDisplay)) {
                    val sensorSize = SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect
                    LazyKt__LazyKt.addRoi(
                        SystemClock.currentThreadTimeMillis(),
                        sensorSize.width() / 2,
                        sensorSize.height() / 2
                    )
                } else {
                    LazyKt__LazyKt.cancelRoi()
                }
            }
            // The repeating request is sent only after the builders hold the new region and focus
            // mode. The focus listener is added after that.
            super.run(stateKey, fsm, data)
            fsm.getSubStateMachine(SubStateMachineType.AUTO_FOCUS).addStateListener(mFocusModeChangedListener)
        }

        companion object {
            const val ROI_WIDTH_HEIGHT_MIN = 400
            const val ROI_WIDTH_HEIGHT_TELE_MIN = 500
        }
    }
}
