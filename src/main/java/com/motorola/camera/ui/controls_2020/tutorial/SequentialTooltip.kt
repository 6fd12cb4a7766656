/*
 * Builds one numbered step of a tooltip sequence in a PopupWindow. The constructor inflates and
 * fills the layout, measures it and creates the window. show(gravity, x, y, cross) then lays out
 * the pointer arrow for a TooltipLocation, tints the bubble and the arrow, and displays the
 * window. Subclasses provide the no-argument show, clickControl for taps on the bubble, and
 * afterDismiss, which the window's dismiss listener runs.
 */
package com.motorola.camera.ui.controls_2020.tutorial

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.motorola.camera.utility.ColorUtil
import com.motorola.camera3.R

abstract class SequentialTooltip(
    val mContext: Context,
    var mContentRes: Int,
    val mIndex: Int,
    val mCount: Int,
    controlName: Int
) {
    val mParentView: View = LayoutInflater.from(mContext)
        .inflate(R.layout.tooltip_sequential_layout, null)
    val mContentLayout: RelativeLayout = mParentView.requireViewById(R.id.tutorial_tip_content)

    val mContentText: TextView = mParentView.requireViewById(R.id.tutorial_tip_content_text)
    val mIndexText: TextView = mParentView.requireViewById(R.id.tutorial_tip_content_index)
    val mCrossLayout: RelativeLayout =
        mParentView.requireViewById(R.id.tutorial_tip_cross_layout)
    val mCross: View = mParentView.requireViewById(R.id.tutorial_tip_cross)

    /**
     * Set in init to the measured height plus 25 px, so it is at least 25; getShowHeight reads the
     * laid-out height only if a caller resets it to 0.
     */
    var mHeight = 0
    var mWidth = 0
    var mPopWindow: PopupWindow? = null

    var mX = 0
    var mY = 0

    abstract fun afterDismiss()
    abstract fun clickControl()

    /**
     * afterDismiss runs either way: through the dismiss listener when the window is showing, or
     * directly when it is not.
     */
    fun dismiss() {
        val window = mPopWindow!!
        if (window.isShowing) window.dismiss() else afterDismiss()
    }

    init {
        mContentLayout.setOnClickListener { clickControl() }
        mContentText.setText(mContentRes)
        // mIndex is zero-based, so mIndex 2 with mCount 5 is formatted as 3 and 5.
        mIndexText.text =
            mContext.resources.getString(R.string.tooltip_first_use_index, mIndex + 1, mCount)
        mParentView.requireViewById<TextView>(R.id.tutorial_tip_content_control).setText(controlName)

        // UNSPECIFIED specs let the view report its natural size, which is stored before any
        // window exists.
        var height = View.MeasureSpec.makeMeasureSpec(
            0,
            View.MeasureSpec.UNSPECIFIED
        )
        var width = View.MeasureSpec.makeMeasureSpec(
            0,
            View.MeasureSpec.UNSPECIFIED
        )
        mParentView.measure(height, width)
        mHeight = mParentView.measuredHeight + 25
        mWidth = mParentView.measuredWidth

        mPopWindow = PopupWindow(mParentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            isFocusable = false
            isOutsideTouchable = false
            isTouchable = true
            animationStyle = R.style.SequentialTooltipAnimation

            setOnDismissListener {
                afterDismiss()
            }
        }
    }

    /**
     * Rules are added to the arrow's existing params without clearing them first, so rules from an
     * earlier call on this tooltip stay unless the END branch removes them.
     */
    fun show(gravity: Int, x: Int, y: Int, cross: TooltipLocation) {
        mCross.setBackgroundResource(cross.mRes)
        val crossContainerParam = mCrossLayout.layoutParams as RelativeLayout.LayoutParams
        val crossParam = mCross.layoutParams as RelativeLayout.LayoutParams
        when (cross) {
            TooltipLocation.TOP -> {
                crossContainerParam.addRule(RelativeLayout.BELOW, R.id.tutorial_tip_content)
            }
            TooltipLocation.TOP_CENTER -> {
                crossContainerParam.addRule(RelativeLayout.BELOW, R.id.tutorial_tip_content)
                crossParam.addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
            TooltipLocation.TOP_END -> {
                crossContainerParam.addRule(RelativeLayout.BELOW, R.id.tutorial_tip_content)
                crossParam.addRule(RelativeLayout.ALIGN_PARENT_END)
            }
            TooltipLocation.START -> {
            }
            TooltipLocation.START_CENTER -> {
                crossParam.addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
            TooltipLocation.START_END -> {
                crossParam.addRule(RelativeLayout.ALIGN_PARENT_END)
            }
            // END moves the arrow's container to the right of the bubble, spanning the bubble's
            // height, and swaps the arrow's width and height, so a 40 by 20 arrow becomes 20 by
            // 40.
            TooltipLocation.END -> {
                crossContainerParam.removeRule(RelativeLayout.ALIGN_START)
                crossContainerParam.removeRule(RelativeLayout.ALIGN_END)
                crossContainerParam.addRule(RelativeLayout.ALIGN_TOP, R.id.tutorial_tip_content)
                crossContainerParam.addRule(
                    RelativeLayout.ALIGN_BOTTOM,
                    R.id.tutorial_tip_content
                )
                crossContainerParam.addRule(RelativeLayout.RIGHT_OF, R.id.tutorial_tip_content)

                val height = crossContainerParam.height
                // Skipped once the height is already MATCH_PARENT, so a repeat call never copies
                // -1 into the width.
                if (height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    crossContainerParam.width = height
                    crossContainerParam.height = ViewGroup.LayoutParams.MATCH_PARENT
                    mCrossLayout.layoutParams = crossContainerParam
                }
                crossParam.marginEnd = 0
                crossParam.marginStart = 0
                val width = crossParam.width
                crossParam.width = crossParam.height
                crossParam.height = width

                crossParam.addRule(RelativeLayout.CENTER_VERTICAL)
            }
            else -> {
                // Other locations, such as BOTTOM_RIGHT, add no rules and are only logged.
                Log.w(TAG, "Unhandled cross location: $cross")
            }
        }
        mCross.layoutParams = crossParam
        // get colors
        val color = ColorUtil.getColor(mContext, R.color.tooltip_background_color)
        // set colors
        mContentLayout.background?.setTint(color)
        mCross.background?.setTint(color)
        mIndexText.contentDescription = mParentView.resources.getString(
            R.string.talkback_sequential_tooltip_index, mIndex + 1, mCount
        )
        mParentView.requestLayout()
        mPopWindow!!.showAtLocation(mParentView, gravity, x, y)
    }

    abstract fun show()

    /**
     * Moves the shown window to mX, mY; passing -1 keeps the current width and height.
     */
    fun reShow() {
        mPopWindow!!.update(mX, mY, -1, -1)
    }

    fun getShowHeight(): Int {
        if (mHeight == 0) {
            mHeight = mParentView.height
        }
        return mHeight
    }

    fun getTextLineCount(): Int? = mContentText.lineCount

    /**
     * Null while the text view has no Layout yet; otherwise it is the width of the first text line
     * in pixels.
     */
    fun getTextLineWidth(): Float? {
            val layout = mContentText.layout
            return layout?.getLineWidth(0)
        }
    /**
     * False both when no window exists and when the window is hidden.
     */
    fun isShowing(): Boolean = mPopWindow?.isShowing ?: false

    companion object {
        private const val TAG = "SequentialTooltip"
    }
}
