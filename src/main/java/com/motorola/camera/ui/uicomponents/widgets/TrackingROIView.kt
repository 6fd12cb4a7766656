/*
 * Strokes whatever mPath holds, using a density-scaled stroke in the selective_yellow color.
 * Callers change or replace mPath and then invalidate the view to redraw it.
 */
package com.motorola.camera.ui.uicomponents.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.motorola.camera3.R

/**
 * Draws the outline of the tracked region of interest, held as a path.
 */

class TrackingROIView(context: Context?, attrs: AttributeSet?) :
    View(context, attrs, 0, 0) {

    val mPaint = Paint()
    var mPath = Path()
    private val mRadius = 5 * this.resources.displayMetrics.density
    /**
     * The stroke is 2 dp converted to pixels; for example, density 3.0 gives 6 px.
     */
    private val mStrokeWidth: Float = 2 * this.resources.displayMetrics.density

    init {
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mStrokeWidth
        ContextCompat.getColor(this.context, R.color.selective_yellow).let {
            mPaint.color = it
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only the outline is drawn, because the paint style is STROKE.
        canvas.drawPath(mPath, mPaint);
    }
}
