/*
 * Both lookups take the larger side of a size and walk the same descending thresholds, returning
 * the resource of the first threshold that side meets. The title and icon of one size therefore
 * name the same class. Orientation does not matter: 1080x1920 and 1920x1080 both fall in the FHD
 * class.
 */
package com.motorola.camera.settings

import android.util.Size
import com.motorola.camera3.R

/**
 * Display resources of the video resolution settings, picked by the long side of a video size so
 * that the wide variants of a resolution share its name and icon.
 */
class VideoSizeFactoryHelper {
    companion object {
        /**
         * The name of the resolution class, e.g. 3840x2160 and 3840x1644 are both "UHD 4K".
         */
        fun getResolutionTitleRes(size: Size): Int {
            // Thresholds are inclusive and checked from the largest down. 2560x1440 has a long
            // side of 2560, fails 3840 and meets 1920, so it is FHD. Anything under 960, such as
            // 720x480, is VGA.
            val longSide = maxOf(size.width, size.height)
            return when {
                longSide >= 7680 -> R.string.video_res_UHD_8K
                longSide >= 6016 -> R.string.video_res_UHD_6K
                longSide >= 5120 -> R.string.video_res_UHD_5K
                longSide >= 3840 -> R.string.video_res_UHD_4K
                longSide >= 1920 -> R.string.video_res_FHD
                longSide >= 1280 -> R.string.video_res_HD
                longSide >= 960 -> R.string.video_res_QHD
                else -> R.string.video_res_VGA
            }
        }

        /**
         * The control panel icon of the resolution class, matching getResolutionTitleRes.
         */
        fun getResolutionIconRes(size: Size): Int {
            // These thresholds must stay equal to those of getResolutionTitleRes, or a size's icon
            // and title would name different classes.
            val longSide = maxOf(size.width, size.height)
            return when {
                longSide >= 7680 -> R.drawable.ic_video_res_8k
                longSide >= 6016 -> R.drawable.ic_video_res_6k
                longSide >= 5120 -> R.drawable.ic_video_res_5k
                longSide >= 3840 -> R.drawable.ic_video_res_4k
                longSide >= 1920 -> R.drawable.ic_video_res_fhd
                longSide >= 1280 -> R.drawable.ic_video_res_hd
                longSide >= 960 -> R.drawable.ic_video_res_qhd
                else -> R.drawable.ic_video_res_vga
            }
        }
    }
}
