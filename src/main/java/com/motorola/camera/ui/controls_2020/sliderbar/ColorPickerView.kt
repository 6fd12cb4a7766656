/*
 * Draws one of three overlays on top of the image, chosen by the state field: nothing, a ring
 * centered in the view, or a small rounded color swatch near the top-left. Setting swatchColor
 * recolors both the swatch and ring paints. If waitColorUpdate was armed beforehand, the setter
 * also switches to the ring state and grows the ring's stroke from 0 to 36 dp.
 * startHideRingAnimation shrinks the stroke back to 0 over 100 ms, then hides the overlay. onDraw
 * and the color setter are synchronized on the view.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.animation.addListener
import com.motorola.camera3.R

/**
 * Image view that draws a color ring or a small swatch to show the selected color.
 */
class ColorPickerView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs, 0) {
    /**
     * Callers may write this directly. The color setter and the hide animation also change it.
     * Only the three state constants draw anything in onDraw.
     */
    @JvmField
    var state: Int = HIDDEN_STATE
    private val swatchBgPaint = Paint()
    private val swatchPaint = Paint()
    private val colorRingPaint = Paint()
    /**
     * Held in dp and multiplied by display density in onDraw. It starts at 36 from init, then
     * follows whichever animator ran last.
     */
    private var strokeWidth: Float = 0f
    var swatchColor: Int
        get() = swatchPaint.color
        @Synchronized
        set(v) {
            swatchPaint.color = v
            colorRingPaint.color = v
            // This is a one-shot flag, cleared here so that only the first color set after arming
            // starts the show animation.
            if (waitColorUpdate) {
                waitColorUpdate = false
                state = COLOR_RING_STATE
                ValueAnimator().apply {
                    duration = HIDE_RADIUS_ANIMATION_DURATION
                    setValues(showRadius)
                    interpolator = AccelerateDecelerateInterpolator()
                    addUpdateListener {
                        strokeWidth = it.getAnimatedValue(JUICY_RADIUS) as Float
                        invalidate()
                    }
                }.start()
            }
            invalidate()
        }
    var waitColorUpdate = false

    init {
        swatchBgPaint.apply {
            color = resources.getColor(R.color.surface_main, null)
            isAntiAlias = true
            style = Paint.Style.FILL
        }
        swatchPaint.apply {
            color = resources.getColor(android.R.color.transparent, null)
            isAntiAlias = true
            style = Paint.Style.FILL
        }
        colorRingPaint.apply {
            color = resources.getColor(android.R.color.transparent, null)
            isAntiAlias = true
            style = Paint.Style.STROKE
        }
        strokeWidth = PROGRESS_RADIUS
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when (state) {
            COLOR_RING_STATE -> {
                val dm = resources.displayMetrics
                val s = dm.density
                canvas.run {
                    // The radius of (48 + stroke) / 2 dp keeps the ring's inner edge at 24 dp from
                    // center, because the stroke is centered on the radius. With stroke 36 the
                    // radius is 42 dp and the ring covers 24 to 60 dp.
                    colorRingPaint.strokeWidth = strokeWidth * s
                    val restoreToCount = this.saveCount
                    drawCircle(
                        width / 2f,
                        height / 2f,
                        (PROGRESS_WIDTH + strokeWidth) / 2f * s,
                        colorRingPaint
                    )
                    this.restoreToCount(restoreToCount)
                }
            }
            HIDDEN_STATE -> {
            }
            SWATCH_STATE -> {
                val dm = resources.displayMetrics
                val s = dm.density
                val f = 1f * s
                val swatchSize = 16 * s
                // The left edge is 36 + 32 = 68 dp, so the 16 dp swatch spans 68–84 dp across and
                // 36–52 dp down.
                val swatchLeft = 36f * s + 48 * s * 2f / 3f
                val swatchRect = RectF(
                    swatchLeft,
                    36f * s,
                    swatchLeft + swatchSize,
                    36f * s + swatchSize
                )
                val swatchInnerRect = RectF(swatchRect)
                // The inner rectangle is shrunk 1 dp per side, so the background paint shows as a
                // 1 dp border around the selected color.
                swatchInnerRect.inset(f, f)
                canvas.run {
                    val restoreToCount = this.save()
                    drawRoundRect(swatchRect, 2f * s, 2f * s, swatchBgPaint)
                    drawRoundRect(swatchInnerRect, 1f * s, 1f * s, swatchPaint)

                    this.restoreToCount(restoreToCount)
                }
            }
        }
    }

    fun startHideRingAnimation() {
        ValueAnimator().apply {
            duration = HIDE_RADIUS_ANIMATION_DURATION
            setValues(hideRadius)
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                strokeWidth = it.getAnimatedValue(JUICY_RADIUS) as Float
                invalidate()
            }
            // The state changes only after the stroke reaches 0, so the ring stays visible while
            // it shrinks.
            addListener(onEnd = {
                state = HIDDEN_STATE
                invalidate()
            })
        }.start()
    }

    companion object {
        private const val PROGRESS_WIDTH = 48f
        private const val HIDE_RADIUS_ANIMATION_DURATION = 100L

        private const val HIDDEN_STATE = 0
        private const val COLOR_RING_STATE = 1
        private const val SWATCH_STATE = 2

        private const val PROGRESS_RADIUS = 36f

        private const val JUICY_RADIUS = "radius"

        /**
         * Both holders are shared by every instance. The update listeners read the animated value
         * by the same "radius" name.
         */
        private val showRadius = PropertyValuesHolder.ofFloat(
            JUICY_RADIUS,
            0f, PROGRESS_RADIUS
        )
        private val hideRadius = PropertyValuesHolder.ofFloat(
            JUICY_RADIUS,
            PROGRESS_RADIUS, 0f
        )
    }
}
