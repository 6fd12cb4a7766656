/*
 * Builds a popup tooltip from tooltip_center_layout and takes its text and accessibility
 * description from contentRes; tapping the content closes it. Everything is wired in init using
 * contentRes as initialized, so assigning contentRes later does not change the shown text. The
 * window is set up but not shown here, and dismiss closes it.
 */
package com.motorola.camera.ui.controls_2020.tutorial

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.motorola.camera3.R

class CenterTooltip(var context: Context) {
    var contentRes = R.string.toast_first_use_dual_capture_audio_lens_switch

    var popWindow : PopupWindow
    var parentView : View
    var contentLayout : RelativeLayout
    var contentText : TextView
    /**
     * A size of 0 in UNSPECIFIED mode lets the content measure to its natural size with no limit
     * from a parent.
     */
    val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    init {
        parentView = LayoutInflater.from(context).inflate(R.layout.tooltip_center_layout, null)

        contentLayout = parentView.requireViewById(R.id.tutorial_tip_content)
        contentLayout.measure(widthMeasureSpec, heightMeasureSpec)
        contentLayout.setOnClickListener {
            dismiss()
        }
        val contentString = parentView.resources.getString(contentRes)
        contentLayout.setContentDescription(parentView.resources.getString(R.string.talkback_tooltip_tip, contentString))

        contentText = parentView.requireViewById(R.id.tutorial_tip_content_text)
        contentText.setText(contentRes)

        // Passing 0 for both sizes gives the same spec as above, because UNSPECIFIED mode is
        // encoded as 0.
        parentView.measure(0, 0)

        popWindow = PopupWindow(
            parentView, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popWindow.isOutsideTouchable = true
        popWindow.isTouchable = true
        popWindow.animationStyle = R.style.SequentialTooltipAnimation

        popWindow.setOnDismissListener() {
        }
    }

    fun dismiss() {
        popWindow.dismiss()
    }
}
