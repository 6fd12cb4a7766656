/*
 * Holds a post view frame's id and total, read as flags: id 1 is the first frame, id 2 the final
 * one, and a total of 2 enables the selector.
 */
package com.motorola.camera.utility

import androidx.annotation.Keep

@Keep
class PostViewJsonData(private val postViewId: Int = 0, private val postViewTotal: Int = 0) {
    val isPostViewFrameFirstData: Boolean
        get() = postViewId == 1

    val isPostViewFrameFinalData: Boolean
        get() = postViewId == 2

    val isPostViewFrameSelectorEnable: Boolean
        get() = postViewTotal == 2

    /**
     * Prints as "[id/total]", e.g. "[1/2]".
     */
    public override fun toString(): String {
        return StringBuffer("[").append(postViewId).append("/").append(postViewTotal).append("]").toString()
    }

    companion object {
        private const val POST_VIEW_FRAME_FIRST_DATA = 1
        private const val POST_VIEW_FRAME_SELECTOR_TOTAL = 2
    }
}
