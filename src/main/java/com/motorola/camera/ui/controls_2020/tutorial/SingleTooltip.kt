/*
 * Shows a single dismissable tip in a PopupWindow whose bubble and pointer arrow can be rotated
 * and moved while shown. The constructor inflates and measures the layout, fills in the text and
 * its accessibility description, and creates the window. show then places the arrow for a
 * TooltipLocation, tints the bubble and arrow for a TooltipStyle, displays the window and runs
 * afterShown. Tapping the bubble or calling dismiss closes the window, and its dismiss listener
 * runs afterDismiss.
 */
package com.motorola.camera.ui.controls_2020.tutorial

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.motorola.camera.utility.ColorUtil
import com.motorola.camera3.R

abstract class SingleTooltip(
    context: Context,
    contentResId: Int
) {
    val mContext: Context = context
    // Parent view
    lateinit var mParentView: View
    var mScreenWidth = 0
    lateinit var mRootView: RelativeLayout
    lateinit var mContentLayout: RelativeLayout
    lateinit var mCross: ImageView
    var mHeight = 0
    var mWidth = 0
    var mCrossMargin = 0

    var mPopWindow: PopupWindow? = null
    var mDegree = 0f

    open fun afterDismiss() {}
    open fun afterShown() {}

    init {
        val width = View.MeasureSpec.makeMeasureSpec(
            0,
            View.MeasureSpec.UNSPECIFIED
        )
        val height =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        val layoutInflater = LayoutInflater.from(mContext)

        mParentView = layoutInflater
            .inflate(R.layout.tooltip_single_layout, null)
        mScreenWidth = mContext.resources.displayMetrics.widthPixels
        val mScreenHeight = mContext.resources.displayMetrics.heightPixels
        val density = mContext.resources.displayMetrics.density
        mRootView = mParentView.requireViewById(R.id.tutorial_tip_root)
        mContentLayout = mParentView.requireViewById(R.id.tutorial_tip_content)
        // Measured with UNSPECIFIED specs of size 0, so each view reports its natural size before
        // any window exists.
        mContentLayout.measure(width, height)
        mContentLayout.setOnClickListener{
            mPopWindow!!.dismiss()
        }
        val contentStr = mParentView.resources.getString(contentResId)
        mContentLayout.contentDescription = mParentView.resources
            .getString(R.string.talkback_tooltip_tip, contentStr)
        mParentView.requireViewById<TextView>(R.id.tutorial_tip_content_text).setText(contentResId)


        val mCloseBtn = mParentView.findViewById<ImageButton>(R.id.tutorial_tip_content_close)
        mCross = mParentView.requireViewById(R.id.tutorial_tip_cross)
        mCross.measure(
            width,
            height
        )
        // A raw 0 is the same measure spec as UNSPECIFIED with size 0, so this matches the specs
        // above. Adding 25 px means mHeight starts at 25 or more.
        mParentView.measure(0, 0)
        mHeight = mParentView.measuredHeight + 25
        mWidth = mParentView.measuredWidth
        mCrossMargin =
            mContext.resources.getDimension(R.dimen.tutorial_tip_cross_margin).toInt()

        // mPopWindow is assigned only here and never cleared in this class, so the !! uses below
        // hold after construction.
        mPopWindow = PopupWindow(mParentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            isOutsideTouchable = true
            isTouchable = true
            animationStyle = R.style.SequentialTooltipAnimation

            setOnDismissListener {
                afterDismiss()
            }
        }
    }

    /**
     * Rotates and shifts only the bubble; the arrow is turned separately by
     * updateCrossOrientation.
     */
    fun updateLayout(degree: Float, x: Float, y: Float) {
        mContentLayout.rotation = degree
        mContentLayout.translationX = x
        mContentLayout.translationY = y
    }

    /**
     * The BOTTOM_RIGHT arrow image is used for every degree, so orientation comes only from the
     * rotation.
     */
    fun updateCrossOrientation(degree: Float) {
        val cross = TooltipLocation.BOTTOM_RIGHT
        mCross.setImageResource(cross.mRes)
        mCross.rotation = degree
    }

    /**
     * Off the main thread, the dismissal is posted to the parent view's queue so the window is
     * closed on the UI thread; on the main thread, it closes at once.
     */
    fun dismiss() {
        if(Thread.currentThread() != Looper.getMainLooper().thread) {
            mParentView.post {
                mPopWindow!!.dismiss()
            }
        } else {
            mPopWindow!!.dismiss()
        }
    }

    /**
     * parent defaults to the tooltip's own view and is the view passed to showAtLocation; gravity,
     * x and y are handed on unchanged.
     */
    fun show(
        gravity: Int,
        x: Int,
        y: Int,
        cross: TooltipLocation,
        style: TooltipStyle = TooltipStyle.PRIMARY,
        parent: View? = mParentView
    ) {
        // Rules are added to the arrow's current params, so rules from an earlier call remain
        // unless a branch removes them, as START does for BELOW.
        mCross.setImageResource(cross.mRes)
        val crossParam = mCross.layoutParams as RelativeLayout.LayoutParams
        when (cross) {
            TooltipLocation.TOP -> {
                crossParam.addRule(RelativeLayout.BELOW, R.id.tutorial_tip_content)
            }
            TooltipLocation.TOP_CENTER -> {
                crossParam.addRule(RelativeLayout.BELOW, R.id.tutorial_tip_content)
                crossParam.addRule(RelativeLayout.ALIGN_END, R.id.tutorial_tip_content)
                crossParam.addRule(RelativeLayout.ALIGN_START, R.id.tutorial_tip_content)
            }
            TooltipLocation.TOP_END -> {
                crossParam.addRule(RelativeLayout.BELOW, R.id.tutorial_tip_content)
                crossParam.addRule(RelativeLayout.ALIGN_END, R.id.tutorial_tip_content)
            }
            TooltipLocation.START -> {
                crossParam.removeRule(RelativeLayout.BELOW)
            }
            TooltipLocation.START_CENTER -> {
                crossParam.addRule(RelativeLayout.ALIGN_END, R.id.tutorial_tip_content)
                crossParam.addRule(RelativeLayout.ALIGN_START, R.id.tutorial_tip_content)
            } TooltipLocation.START_END -> {
                crossParam.addRule(RelativeLayout.ALIGN_END, R.id.tutorial_tip_content)
            }
            // END and BOTTOM_RIGHT put the arrow after the bubble's end edge, spanning the
            // bubble's height, with its side margins cleared.
            TooltipLocation.END, TooltipLocation.BOTTOM_RIGHT -> {
                crossParam.addRule(RelativeLayout.ALIGN_TOP, R.id.tutorial_tip_content)
                crossParam.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tutorial_tip_content)
                crossParam.addRule(RelativeLayout.END_OF, R.id.tutorial_tip_content)
                crossParam.marginEnd = 0
                crossParam.marginStart = 0
            }
            else -> {
                //noop
            }
        }
        mCross.layoutParams = crossParam
        // Only an Activity context can be checked for destruction; any other context is treated as
        // live.
        val activity : Activity? = if (mContext is Activity) {
            mContext
        } else {
            null
        }
        val colorIds = when (style) {
            TooltipStyle.PRIMARY -> R.color.tooltip_background_color
            TooltipStyle.SECONDARY -> R.color.tooltip_background_color_secondary
        }
        // The tint is applied before the destroyed check, so the colors change even when the
        // window is not shown.
        val backgroundColor = ColorUtil.getColor(mContext, colorIds)
        mContentLayout.background?.setTint(backgroundColor)
        mCross.imageTintList = ColorStateList.valueOf(backgroundColor)

        // Returning here skips both showAtLocation and afterShown.
        if (activity?.isDestroyed == true) {
            Log.e(TAG, "Activity has destroyed, skip window show")
            return
        }
        mPopWindow!!.showAtLocation(parent, gravity, x, y)
        afterShown()
    }

    /**
     * Does nothing when no window exists; -1 for w or h keeps that dimension unchanged.
     */
    fun update(x: Int, y: Int, w: Int, h: Int) {
        mPopWindow?.update(x, y, w, h)
    }

    /**
     * Because mHeight starts at 25 or more, the laid-out height is read only if a caller has reset
     * it to 0.
     */
    val showHeight: Int
        get() {
            if (mHeight == 0) {
                mHeight = mParentView.height
            }
            return mHeight
        }

    /**
     * Falls back to the laid-out width when the measured width was 0 or has been reset to 0.
     */
    fun getShowWidth(): Int {
        if (mWidth == 0) {
            mWidth = mParentView.width
        }
        return mWidth
    }

    companion object {
        private const val TAG = "SingleTooltip"
    }
}
