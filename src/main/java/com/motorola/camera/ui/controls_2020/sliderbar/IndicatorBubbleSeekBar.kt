/*
 * Draws a bubble drawable above the seek bar's thumb, growing it in on touch and shrinking it away
 * one second after release. One ValueAnimator drives indicatorScale through the shared "scale"
 * holders, and each update invalidates the view so onDraw repaints the bubble before the normal
 * seek bar drawing. Touch handling only picks which holder the animator runs and schedules or
 * cancels the delayed hide.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.motorola.camera3.R

class IndicatorBubbleSeekBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet
) : AppCompatSeekBar(context, attrs, R.attr.seekBarStyle) {

    private var indicatorScale = 0.0f
    private var animator = ValueAnimator()
    /**
     * Posted on release; swaps the animator to the 1-to-0 holder so the bubble shrinks from full
     * size.
     */
    private val hideIndicatorRunnable = Runnable {
        animator.setValues(hideScaleProperty)
        animator.start()
    }
    private var bubble: Drawable? = null
    private var bubbleLeftPadding: Float = 0.toFloat()
    private var bubbleBottomPadding: Float = 0.toFloat()

    companion object {
        private val showScaleProperty = PropertyValuesHolder.ofFloat("scale", 0f, 1f)
        private val hideScaleProperty = PropertyValuesHolder.ofFloat("scale", 1f, 0f)
    }

    init {
        // The bubble drawable and paddings come from the view's XML attributes; a missing padding
        // resource leaves that padding at zero.
        val a = context.theme?.obtainStyledAttributes(attrs, R.styleable.IndicatorBubbleSeekBar, 0, 0)
        if (a != null) {
            val bubbleId = a.getResourceId(R.styleable.IndicatorBubbleSeekBar_srcBubble, 0)
            bubble = ContextCompat.getDrawable(context, bubbleId)
            val bubbleLeftPaddingId = a.getResourceId(R.styleable.IndicatorBubbleSeekBar_bubbleLeftPadding, 0)
            val bubbleBottomPaddingId = a.getResourceId(R.styleable.IndicatorBubbleSeekBar_bubbleBottomPadding, 0)
            bubbleLeftPadding = if (bubbleLeftPaddingId != 0) resources.getDimension(bubbleLeftPaddingId) else 0F
            bubbleBottomPadding = if (bubbleBottomPaddingId != 0) resources.getDimension(bubbleBottomPaddingId) else 0F
        }
        a?.recycle()

        animator.duration = 100
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener {
            indicatorScale = it.getAnimatedValue("scale") as Float
            invalidate()
        }
    }

    private fun drawIndicatorBubble(canvas: Canvas) {
        bubble?.let {
            val thumbRect = thumb.bounds
            val w = it.intrinsicWidth
            val h = it.intrinsicHeight
            // The bubble's bottom edge sits bubbleBottomPadding above the thumb's bottom, and its
            // left edge sits bubbleLeftPadding right of the thumb's left; e.g. thumb bottom 100,
            // padding 40 and height 30 give bottom 60 and top 30.
            val j = thumbRect.bottom - bubbleBottomPadding
            val l = thumbRect.left + bubbleLeftPadding
            val bubbleRect = Rect(l.toInt(), (j - h).toInt(), (l + w).toInt(), j.toInt())
            it.bounds = bubbleRect
            val drawBubbleSaved = canvas.save()
            val m = Matrix()
            // Scaling pivots on the bubble's horizontal center and bottom edge, so it appears to
            // grow up out of the thumb.
            m.postScale(indicatorScale, indicatorScale, it.bounds.exactCenterX(), j)
            canvas.setMatrix(m)
            it.draw(canvas)
            canvas.restoreToCount(drawBubbleSaved)
        }
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        if (canvas != null){
            drawIndicatorBubble(canvas)
        }
        super.onDraw(canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val res = super.onTouchEvent(event)

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                removeCallbacks(hideIndicatorRunnable)
                // Skips restarting when the bubble is already fully shown, so repeated presses do
                // not flash it from zero.
                if (indicatorScale != 1F){
                    animator.cancel()
                    animator.setValues(showScaleProperty)
                    animator.start()
                }
            }
            // A new press before the second elapses removes this pending hide.
            MotionEvent.ACTION_UP -> postDelayed(hideIndicatorRunnable, 1000)
        }
        return res
    }
}
