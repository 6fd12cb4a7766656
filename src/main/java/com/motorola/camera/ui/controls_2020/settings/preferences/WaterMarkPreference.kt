/*
 * A summary preference that reports which watermark parts WatermarkEditorService has enabled. It
 * shows a combined string when both the timestamp and the signature are checked, the timestamp or
 * device watermark string when only one is, and the "off" string when neither is.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.util.AttributeSet
import com.motorola.camera.service.WatermarkEditorService
import com.motorola.camera.ui.controls_2020.settings.preferences.generic.SummaryPreference
import com.motorola.camera3.R

class WaterMarkPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,

    defStyleAttr: Int = R.attr.preferenceStyle,

    defStyleRes: Int = 0
) : SummaryPreference(context, attrs, defStyleAttr, defStyleRes) {

    override fun getSummaryString() : String {
        // The combined case must come first, because each single check would also match when both
        // are enabled.
        return when{
            WatermarkEditorService.isTimestampChecked() && WatermarkEditorService.isSignatureChecked() -> context.getString(R.string.watermark_timestamp_and_device_watermark)
            WatermarkEditorService.isTimestampChecked() -> context.getString(R.string.watermark_timestamp)
            WatermarkEditorService.isSignatureChecked() -> context.getString(R.string.watermark_device_watermark)
            else -> context.getString(R.string.settings_list_off)
        }
    }
}
