/*
 * Picks an alignment value from the device's SoC manufacturer property. For Qualcomm, it chooses
 * 64 or 512 based on the MCF CameraX JSON config. MediaTek gets 0, and any other or unreadable
 * manufacturer falls back to 512.
 */
package com.motorola.camera.camerax_extensions

import android.util.Log
import com.motorola.camera.shared.DeviceProperties
import org.json.JSONObject

enum class DeviceSpecificAlignment {
    Qcom64 {
        override val alignment get() = 64
    },
    Qcom512 {
        override val alignment get() = 512
    },
    Mtk {
        override val alignment get() = 0
    };

    abstract val alignment: Int

    companion object {
        @JvmField val TAG = DeviceSpecificAlignment::class.simpleName

        fun fromConfigs(mcfJsonConfig: JSONObject): DeviceSpecificAlignment {
            return when(val socManufacturer =
                    DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.SOC_MANUFACTURER)) {
                "qcom" -> {
                    // The config is parsed and cached before the static align512 flag is read to
                    // choose between 512 and 64.
                    McfCameraXConfig(mcfJsonConfig).cacheConfig()
                    if (McfCameraXConfig.align512) Qcom512 else Qcom64
                }
                "mtk" -> { Mtk }
                else -> {
                    // Both an unrecognized string and a null property land here. Matching is exact
                    // and case-sensitive, so "QCOM" also falls back.
                    if (socManufacturer != null) {
                        Log.e(TAG, "Unknown SoC manufacturer \"$socManufacturer\"")
                    } else {
                        Log.e(TAG, "Could not retrieve SoC manufacturer")
                    }
                    Qcom512 // Default fallback alignment is 512
                }
            }
        }
    }
}
