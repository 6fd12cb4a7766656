/*
 * Keeps one TextView in step with two LiveData sources. Each instance observes one source, formats
 * its new value together with the other source's current value, and hides the view while the text
 * is blank.
 */
package com.motorola.camera.ui.controls_2020.appinfo

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData

internal class AppInfoPairObserver<T>(
        private val classId: Int,
        private val view: TextView,
        private val format: (T?, T?) -> CharSequence?,
        private val secondSource: LiveData<T?>
) : (T?) -> Unit {

    private fun update(item: T?) {
        val value = if (classId == 0) {
            format.invoke(item, secondSource.value)
        } else {
            format.invoke(secondSource.value, item)
        }

        view.text = value

        // Text of only whitespace, or a null result from format, counts as blank and hides the
        // view.
        if (view.visibility == View.VISIBLE) {
            if (view.text.isBlank()) {
                view.visibility = View.GONE
            }
        } else {
            if (!view.text.isBlank()) {
                view.visibility = View.VISIBLE
            }
        }
    }

    override fun invoke(value: T?) = update(value)
}
