package com.motorola.camera.settings

import android.graphics.ImageFormat
import androidx.annotation.Keep
import com.motorola.camera.CameraApp
import com.motorola.camera.VideoFormat
import java.io.Serializable

class SettingsManager {

    companion object {
        /**
         * These keys must be assigned before first read, or access throws
         * UninitializedPropertyAccessException.
         */
        lateinit var CAMERA_FACING: Key<Int>
        lateinit var VIDEO_SIZE: Key<VideoFormat>
        lateinit var VIDEO_SLOW_MO_SIZE: Key<VideoFormat>

        /**
         * An empty list means no key is exempted.
         */
        fun cleanUpLocked() = cleanUpLockedBut(emptyList())

        val backMainCamera get() = getCameraId(CameraType.BACK_MAIN)

        val backTeleCamera get() = getCameraId(CameraType.BACK_TELE)

        fun getBackZoomBlendingCamera() = getCameraId(CameraType.ZOOM_BLENDING)

        /**
         * Falls back to the camera id when no sensor name is found, so this returns null only when
         * both are null.
         */
        fun getCameraSensorName(cameraId: String?): String? {
            return getCameraCharacteristic(cameraId, CustomKeyHelper.SENSOR_INFO_NAME_KEY) ?: cameraId
        }

        /**
         * These getters recompute on every read, so they follow the current camera type.
         */
        val currentCameraId get() = getCameraId(getCurrentCameraType())

        val currentCharacteristics get() = getCharacteristics(getCurrentCameraType())

        fun getCurrentMcfSensorName(useIr: Boolean): String {
            return getMcfSensorName(getCurrentCameraType(), useIr)
        }

        val currentSlaveCameraId get() = getCameraId(getCurrentSlaveCameraType())

        val dualCaptureFrontCameraId get() = getCameraId(getDualCaptureFrontCameraType())

        val dualCaptureRearMasterCameraId get() = getCameraId(getDualCaptureRearMasterCameraType())

        val dualCaptureRearSlaveCameraId get() = getCameraId(getDualCaptureRearSlaveCameraType())

        val frontMainCamera get() = getCameraId(CameraType.FRONT_MAIN)

        fun getJpegPictureSizes(type: CameraType?) = getOutputSizes(type, ImageFormat.JPEG)

        fun getVideoSizeSetting(isSlow: Boolean): Setting<VideoFormat> = 
            get(if (isSlow) VIDEO_SLOW_MO_SIZE else VIDEO_SIZE)

        fun hasBackCamera() = hasCamera(CameraType.BACK_MAIN)
        
        fun hasBackLogicalDepth3xCamera() = 
            hasCamera(CameraType.LOGICAL_DEPTH3X)

        fun hasBackLogicalDepthCamera() = 
            hasCamera(CameraType.LOGICAL_DEPTH)

        fun hasBackLogicalDepthSecondaryCamera() = 
            hasCamera(CameraType.LOGICAL_DEPTH_SECONDARY)
            
        fun hasBackLogicalDepthVideoCamera() = 
            hasCamera(CameraType.LOGICAL_DEPTH_VIDEO)

        fun hasBackMacroCamera() = hasCamera(CameraType.BACK_MACRO)

        fun hasBackSlaveCamera() = hasCamera(CameraType.BACK_SLAVE)

        fun hasBackTeleCamera() = hasCamera(CameraType.BACK_TELE)

        fun hasBackZoomBlendingCamera() = hasCamera(CameraType.ZOOM_BLENDING)

        fun hasCliCamera() = hasCamera(CameraType.CLI_MAIN)

        fun hasCliUwCamera() = hasCamera(CameraType.CLI_WIDE)

        fun hasFrontCamera() = hasCamera(CameraType.FRONT_MAIN)

        fun hasFrontUwCamera() = hasCamera(CameraType.FRONT_WIDE)

        /**
         * False when the facing setting allows no values at all.
         */
        val isAnyCameraFacingAllowed get() = 
            !get(CAMERA_FACING).allowedValues.isEmpty()

        fun isBackMainCameraType(type: CameraType?) = type == CameraType.BACK_MAIN

        /**
         * Only these four depth types count; any other type, including LOGICAL_DEPTH_VIDEO or
         * null, gives false.
         */
        fun isBackLogicalDepthCameraType(cameraType: CameraType?) = 
            cameraType === CameraType.LOGICAL_DEPTH || 
            cameraType === CameraType.LOGICAL_DEPTH_SECONDARY || 
            cameraType === CameraType.LOGICAL_DEPTH1X || 
            cameraType === CameraType.LOGICAL_DEPTH3X

        fun isBackTeleCameraType(type: CameraType?) = type == CameraType.BACK_TELE

        fun isBackWideCameraType(type: CameraType?): Boolean {
            return type == CameraType.BACK_WIDE
        }

        /**
         * False on devices without a CLI camera, even when the type itself is CLI_MAIN or
         * CLI_WIDE.
         */
        fun isCliCameraType(type: CameraType?) = hasCliCamera() && (type == CameraType.CLI_MAIN || type == CameraType.CLI_WIDE)

        val isCurrentBackMacroCamera get() = hasBackMacroCamera() && getCurrentCameraType() == CameraType.BACK_MACRO

        val isCurrentBackMainCamera get() = hasBackCamera() && getCurrentCameraType() == CameraType.BACK_MAIN

        fun isCurrentBackWideCamera(): Boolean {
            return hasBackWideCamera() && isBackWideCameraType(getCurrentCameraType())
        }

        val isCurrentCliCamera get() = isCliCameraType(getCurrentCameraType())

        val isCurrentFrontMainCamera get() = hasFrontCamera() && isFrontMainCameraType(getCurrentCameraType())

        /**
         * Group type 1 means RF and 2 means RR; layout 0 means PIP and 1 means SS.
         */
        val isDualCaptureCameraGroupRF get() = 
            (getDualCaptureCameraGroupType() == 1)

        val isDualCaptureCameraGroupRR get() = 
            isDualCaptureCameraGroupRR(getDualCaptureCameraGroupType())

        fun isDualCaptureCameraGroupRR(type: Int) = 
            (type == 2)

        val isDualCaptureMSPreview get() = getDualCapturePreviewType() == 1

        val isDualCapturePIPLayout get() = getDualCaptureLayoutType() == 0

        fun isDualCaptureRearMasterCameraType(type: CameraType?) = 
            type == getDualCaptureRearMasterCameraType()

        fun isDualCaptureRearSlaveCameraType(type: CameraType?) = 
            type == getDualCaptureRearSlaveCameraType()

        val isDualCaptureSSLayout get() = (getDualCaptureLayoutType() == 1)

        fun isFrontMainCameraType(type: CameraType?) = type == CameraType.FRONT_MAIN

        fun isZoomBlendingCameraType(cameraType: CameraType?) : Boolean {
            return cameraType === CameraType.ZOOM_BLENDING
        }

        fun <contentType> setUnlocked(key: Key<contentType>) {
            setLocked(key, false, null)
        }
    }

    class LazyLoader {
        /**
         * The instance is built when LazyLoader is first initialized, and JVM class initialization
         * runs once even under concurrent access.
         */
        companion object {
            @JvmField
            val INSTANCE = SettingsManager()
        }
    }

    class Key<T> : Serializable {

        @JvmField
        val mName: String

        @JvmField
        val mType: Class<T>

        // The name is taken from a string resource.
        constructor(nameId: Int, classType: Class<T>) : this(CameraApp.sInstance.getString(nameId), classType)

        constructor(name: String, classType: Class<T>) {
            mName = name
            mType = classType
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // Only an exact Key is equal; subclasses never match. Both name and type must agree,
            // so keys with the same name but different classes stay distinct.
            if (other == null || Key::class.java != other.javaClass) {
                return false
            }
            val key = other as Key<*>
            return mName == key.mName && mType == key.mType
        }

        override fun hashCode(): Int {
            // Combines the same two fields that equals compares, keeping equal keys in the same
            // hash bucket.
            return mName.hashCode() * 31 + mType.hashCode()
        }

        override fun toString(): String {
            return "SettingsManager.Key{mName:$mName, mType:$mType}"
        }
    }

    @Keep
    enum class PhysicalRole (private val mPhysicalRoleString: String) {
        MAIN("main"), AUX("aux");

        companion object {
            /**
             * Matching ignores case, so "MAIN" and "main" both give MAIN; null or unknown text
             * gives null instead of throwing.
             */
            fun fromString(value: String?): PhysicalRole? {
                for (mode in values()) {
                    if (mode.mPhysicalRoleString.equals(value, ignoreCase = true)) {
                        return mode
                    }
                }
                return null
            }
        }

    }

}
