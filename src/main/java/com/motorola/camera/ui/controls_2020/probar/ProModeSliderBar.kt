/*
 * Draws marks for the edited setting behind a standard seek bar. setCurrentKey and setOrientation
 * store state and invalidate the view, and onDraw reads both. For exposure compensation it paints
 * one tick; for any other key it paints a tick and a rotated label. positionToX turns a slider
 * position into a pixel x inside the padded track, and both marks use it. Until a key has been
 * set, only the plain seek bar is drawn.
 */
package com.motorola.camera.ui.controls_2020.probar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R

/**
 * Slider of the pro mode bar. Positions run from promode_minValue to promode_maxValue (0..100 by
 * default). For the settings that have an auto value, positions below AUTO_ZONE_END are the auto
 * zone: a label marks it and a tick marks where the manual range starts. Exposure compensation
 * uses the whole range, so it gets a tick at its middle (compensation 0) instead.
 */
class ProModeSliderBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatSeekBar(context, attrs, R.attr.seekBarStyle) {

    /**
     * Null until setCurrentKey is first called; while null, onDraw adds no marks.
     */
    private var mCurrentKey: SettingsManager.Key<*>? = null
    private var mOrientation = 0
    private val mTickPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mAutoLabel: String = context.getString(R.string.pro_mode_auto_flag)

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ProModeSliderBar)
        try {
            min = a.getInt(R.styleable.ProModeSliderBar_promode_minValue, 0)
            max = a.getInt(R.styleable.ProModeSliderBar_promode_maxValue, 100)
        } finally {
            a.recycle()
        }
        val density = resources.displayMetrics.density
        mTickPaint.color = ContextCompat.getColor(context, R.color.white)
        // A stroke one density unit wide, so the tick is 1dp thick on every screen.
        mTickPaint.strokeWidth = density
        mLabelPaint.color = ContextCompat.getColor(context, R.color.white)
        // 10sp, so the label follows the user's font scale as well as the density.
        mLabelPaint.textSize = 10 * resources.displayMetrics.scaledDensity
        mLabelPaint.textAlign = Paint.Align.CENTER
    }

    /** The setting the slider edits now; it decides which marks are drawn. */
    fun setCurrentKey(key: SettingsManager.Key<*>) {
        mCurrentKey = key
        invalidate()
    }

    /** Device orientation in degrees; the auto label is turned to stay upright. */
    fun setOrientation(orientation: Int) {
        mOrientation = orientation
        invalidate()
    }

    /**
     * Maps a position to x by linear interpolation over the padded width. Example: width 220 with
     * 10px padding on each side gives available 200; for min 0, max 100 and position 17 the result
     * is 10 + 200 * 17 / 100 = 44.
     */
    private fun positionToX(position: Int): Float {
        val available = width - paddingLeft - paddingRight
        // The floor of 1 avoids a division by zero when min equals max; every position then maps
        // to the left edge.
        val range = (max - min).coerceAtLeast(1)
        return paddingLeft + available * (position - min).toFloat() / range
    }

    override fun onDraw(canvas: Canvas) {
        val key = mCurrentKey
        if (key != null) {
            val centerY = height / 2f
            // Half the tick height, 6dp, so each tick spans 12dp across the track centre.
            val tickHalf = resources.displayMetrics.density * 6
            if (key.mName == SettingsManager.AE_COMPENSATION.mName) {
                // Integer division of the midpoint; with 0..100 this is position 50.
                val x = positionToX((min + max) / 2)
                canvas.drawLine(x, centerY - tickHalf, x, centerY + tickHalf, mTickPaint)
            } else {
                val x = positionToX(AUTO_ZONE_END)
                canvas.drawLine(x, centerY - tickHalf, x, centerY + tickHalf, mTickPaint)
                // Centres the label on the auto zone: 17 / 2 is 8 in integer division.
                val labelX = positionToX(AUTO_ZONE_END / 2)
                // The label baseline is 12dp above the centre, above the tick's top end at 6dp.
                val labelY = centerY - tickHalf * 2
                // save and restore keep the rotation confined to the label, so the tick already
                // drawn and the super.onDraw that follows are not turned.
                canvas.save()
                canvas.rotate(-mOrientation.toFloat(), labelX, labelY)
                canvas.drawText(mAutoLabel, labelX, labelY, mLabelPaint)
                canvas.restore()
            }
        }
        // Runs after the marks, so the track and thumb are painted over them.
        super.onDraw(canvas)
    }

    companion object {
        /** First position of the manual range; ProModeBarComponent maps values from 17 to 100. */
        const val AUTO_ZONE_END = 17
    }
}
