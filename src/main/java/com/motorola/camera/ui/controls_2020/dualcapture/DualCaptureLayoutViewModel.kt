/*
 * Builds the list of dual capture layout choices once per ViewModel and publishes it through
 * layoutLiveData. Each entry is a Triple of the TalkBack label string, the normal icon bitmap and
 * the selected icon bitmap. Picture-in-picture is at index 0 and split screen at index 1. Strings
 * and drawables are read from the application's base context rather than from an activity.
 */
package com.motorola.camera.ui.controls_2020.dualcapture

import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.motorola.camera.CameraApp
import com.motorola.camera3.R

class DualCaptureLayoutViewModel : ViewModel() {

    val layoutLiveData = MutableLiveData<ArrayList<Triple<String, Bitmap, Bitmap>>>()

    @Volatile
    var initialized = false

    fun init() {
        if (initialized) {
            return
        }

        val start = System.currentTimeMillis()

        // NUM_LAYOUTS only sets the initial capacity; the two adds below give the actual size.
        val layoutList = ArrayList<Triple<String, Bitmap, Bitmap>>(NUM_LAYOUTS)

        layoutList.add(
            Triple(
                CameraApp.sInstance.baseContext
                    .getString(R.string.talkback_layout_switch_pip),
                getBitmap(R.drawable.dual_capture_layout_pip),
                getBitmap(R.drawable.dual_capture_layout_pip_selected)
            )
        )

        layoutList.add(
            Triple(
                CameraApp.sInstance.baseContext
                    .getString(R.string.talkback_layout_switch_split_screen),
                getBitmap(R.drawable.dual_capture_layout_ss),
                getBitmap(R.drawable.dual_capture_layout_ss_selected)
            )
        )

        // postValue hands the list to the main thread, so init can run off it, and observers see
        // the list only after that dispatch.
        layoutLiveData.postValue(layoutList)

        initialized = true
    }

    companion object {
        private val TAG = DualCaptureLayoutViewModel::class.simpleName

        /**
         * Renders the drawable to a bitmap at its intrinsic size; the !! throws a
         * NullPointerException when the resource yields no drawable.
         */
        @JvmStatic
        fun getBitmap(
            @DrawableRes drawableRes: Int
        ): Bitmap = ContextCompat.getDrawable(CameraApp.sInstance.baseContext, drawableRes)!!.toBitmap()

        const val NUM_LAYOUTS = 2
    }
}
