/*
 * An image preference that gives its ImageViewPreference base the quick-draw preview animation
 * drawable and the quick-launch info string. getImageDrawable loads a fresh drawable from the
 * context on each call.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.motorola.camera.ui.controls_2020.settings.preferences.generic.ImageViewPreference
import com.motorola.camera3.R

class QuickCaptureImageViewPreference @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : ImageViewPreference(context, attrs, defStyleAttr, defStyleRes) {

    override fun getImageDrawable(): Drawable? =
        ContextCompat.getDrawable(context, R.drawable.quickdraw_preview_anim)
    override fun getInfoString(): Int? =
        R.string.main_setting_quick_launch_info
}
