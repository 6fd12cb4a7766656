/*
 * Scene focus modes that edit a capture request builder. INFINITY and MACRO turn autofocus off and
 * set a fixed lens distance, first saving the builder's AF mode on the constant. revert restores
 * that saved mode, but only when continuous AF is supported. AUTO changes nothing either way. The
 * saved mode is one var per enum constant, shared by every caller. It holds whatever the last
 * apply found, or continuous-picture if none was set.
 */
package com.motorola.camera.scenedetection.scene

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager

enum class FocusMode {
    AUTO {
        override fun apply(captureRequestBuilder: CaptureRequest.Builder) {
        }

        override fun revert(builder: CaptureRequest.Builder) {
        }
    },
    INFINITY {
        override fun apply(captureRequestBuilder: CaptureRequest.Builder) {
            // In camera2, a focus distance of zero means infinity.
            applyFixedFocus(captureRequestBuilder, 0f)
        }
    },
    MACRO {
        override fun apply(captureRequestBuilder: CaptureRequest.Builder) {
            // If the minimum focus distance characteristic is not reported, apply leaves the
            // builder unchanged.
            SettingsManager.getCameraCharacteristic<Float>(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)?.let {
                applyFixedFocus(captureRequestBuilder, it)
            }
        }
    };

    var originalAFMode = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE

    abstract fun apply(captureRequestBuilder: CaptureRequest.Builder)

    open fun revert(builder: CaptureRequest.Builder) {
        if (SettingsHelper.isCAFSupported()) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, originalAFMode)
        }
    }

    fun applyFixedFocus(captureRequestBuilder: CaptureRequest.Builder, value: Float) {
        captureRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE)?.let {
            originalAFMode = it
        }
        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                  CameraMetadata.CONTROL_AF_MODE_OFF)
        captureRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, value)
    }
}
