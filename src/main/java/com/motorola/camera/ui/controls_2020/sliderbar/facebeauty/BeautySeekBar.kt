/*
 * Draws a seek bar that can also paint its current progress as text beside the thumb, turned to
 * follow the device orientation. The constructor reads three attributes once: whether to show the
 * value, its color and its size. setTextOrientation converts a device orientation in degrees into
 * a rotation angle. onDraw uses that angle both to rotate the canvas around the thumb center and
 * to choose where the text goes.
 */
package com.motorola.camera.ui.controls_2020.sliderbar.facebeauty

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSeekBar

import com.motorola.camera.R

class BeautySeekBar(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs, 0) {

    private val paint = Paint()

    /**
     * Only 90, 0 or 180 are ever stored here, because setTextOrientation copies values from
     * ORIENTATION.
     */
    private var textOrientation = 90F
    var textLocation = TEXT_LOCATION.LEFT

    private val isDisplayValue: Boolean
    /**
     * Five density-independent pixels turned into pixels, for example 10 px at density 2; every
     * text position below uses it as its spacing unit.
     */
    private val textOffset: Float

    companion object {

        // orientation in degrees to text rotation angle
        @JvmStatic private val ORIENTATION = mapOf(
                0 to 90F,
                90 to 0F,
                180 to 90F,
                270 to 180F)

    }
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BeautySeekBar)
        isDisplayValue = typedArray.getBoolean(R.styleable.BeautySeekBar_display_value, false)
        val textColor = typedArray.getColor(R.styleable.BeautySeekBar_value_color, Color.WHITE)
        // Falls back to 0 when the attribute is missing.
        val textSize = typedArray.getDimensionPixelSize(R.styleable.BeautySeekBar_value_size, 0)
        typedArray.recycle()
        paint.color = textColor
        paint.textSize = textSize.toFloat()
        // With CENTER alignment, the x passed to drawText is the horizontal middle of the text,
        // not its left edge.
        paint.textAlign = Paint.Align.CENTER
        textOffset = 5 * resources.displayMetrics.density
    }

    @Synchronized override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isDisplayValue) return
        val text = progress.toString()
        val thumb = thumb
        val thumbBounds = thumb.bounds
        // The save and restore pair keeps the rotation from affecting anything drawn later on this
        // canvas.
        canvas.save()
        //Note: canvas rotate
        canvas.rotate(
                textOrientation,
                thumbBounds.centerX().toFloat(),
                thumbBounds.centerY().toFloat())
        var x = 0F
        var y = 0F
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds);
        // Coordinates are in the frame rotated around the thumb center. Here x moves back by half
        // the text width, half the thumb width and one offset.
        if (textOrientation == 90F) {
            x = (thumbBounds.centerX() - (bounds.width()) / 2 - thumbBounds.width() / 2 - textOffset)
            y = thumbBounds.centerY().toFloat()
        } else if (textOrientation == 0F){
            // For example, progress 5 puts x at centerX plus half the text width, 50 takes off two
            // offsets, and 100 takes off six.
            if (progress < 9) {
                x = (thumbBounds.centerX() + (bounds.width()) / 2.toFloat())
            } else if (progress < 99) {
                x = (thumbBounds.centerX() + (bounds.width()) / 2.toFloat() - textOffset * 2)
            } else {
                x = (thumbBounds.centerX() + (bounds.width()) / 2.toFloat() - textOffset * 6)
            }
            y = (thumbBounds.centerY() - bounds.height() / 2F)
        } else {
            if (progress < 9) {
                x = (thumbBounds.centerX() + (bounds.width()) / 2.toFloat() - textOffset * 3)
            } else {
                x = (thumbBounds.centerX() + (bounds.width()) / 2.toFloat() - textOffset * 5)
            }
            // drawText treats y as the baseline, so adding the text height puts the whole text
            // below the thumb.
            y = (thumbBounds.centerY() + thumbBounds.height() / 2F + bounds.height() + textOffset)
        }
        canvas.drawText(text, x, y, paint)
        canvas.restore()
    }

    /**
     * An unknown degree leaves the angle unchanged, but a layout is still requested.
     */
    fun setTextOrientation(degree: Int) {
        ORIENTATION[degree]?.apply {
            textOrientation = this
        }
        requestLayout()
    }

}
