/*
 * Keeps sizes that are listed in VideoFormat.FHD_SIZES and share the aspect ratio of the Size
 * stored as the setting's current value.
 */
package com.motorola.camera.settings

import android.util.Size
import com.motorola.camera.VideoFormat
import com.motorola.camera.utility.SizeUtility
import java.util.function.Predicate

class FhdSameAspectSizeFilter(
    private val setting: Setting<*>
) : Predicate<Size> {
    override fun test(t: Size): Boolean {
        return VideoFormat.FHD_SIZES.contains(t) && SizeUtility.isSameAspectRatio(t, setting.mValue as Size)
    }
}
