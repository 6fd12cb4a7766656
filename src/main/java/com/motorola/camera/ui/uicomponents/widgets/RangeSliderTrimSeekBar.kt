/*
 * Draws a two-thumb range slider above the parent trim seek bar's frame strip and turns drags into
 * a pair of frame indices held in values. Each ACTION_DOWN is offered to the parent first. If the
 * parent declines it, the GestureDetector and GestureListener pick a thumb or the move handle
 * under the selection, and each scroll writes new values through the setter. The setter clamps
 * them with restrictValues, notifies rangeListeners and calls updateUIElementsPosition, which
 * turns frames into pixels using mDrawableRect and mFrameWidth; onDraw then paints from those
 * positions. activeThumbIndex and moveHandleActive are shared drag state: they switch off setter
 * validation, choose the clamping mode and are cleared by stopTouch before the closing animation.
 */
package com.motorola.camera.ui.uicomponents.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.motorola.camera.cinemagraph.TrimSeekBar
import com.motorola.camera3.R
import java.util.Arrays
import kotlin.math.min
import kotlin.math.sign

class RangeSliderTrimSeekBar(context: Context, attributeSet: AttributeSet?) :
    TrimSeekBar(context, attributeSet, 0) {
    /**
     * Kept as a field so onTouchEvent can call onEnd on the same listener the detector uses.
     */
    private val gestureListener = GestureListener()
    private val gestureDetector: GestureDetector = GestureDetector(context, gestureListener)
    private val inactiveTrackPaint: Paint
    private val activeTrackPaint: Paint
    private val handleHeight: Float
    /**
     * Handle thickness while the whole range is dragged; handleHeight is used otherwise.
     */
    private val handleHeightActive: Float
    /**
     * handleRect is the target handle box, animatedHandleRect is the box actually drawn, and
     * handleTouchRect is the area that starts a whole-range drag.
     */
    private val handleRect = RectF()
    private val animatedHandleRect = Rect()
    private val handleTouchRect = RectF()
    private val handlePaint: Paint
    private val selectedFramesBorderPaint: Paint
    private val selectedFramesAreaPaint: Paint

    private val sliderHeight: Int
    private val sliderTopPadding: Int
    /**
     * Index 0 is the left thumb and index 1 the right, matching the indices of values.
     */
    private val thumbs: Array<TrackThumb>

    /**
     * -1 means no thumb is pressed.
     */
    private var activeThumbIndex = -1
    private var moveHandleActive = false
    /**
     * Spans from the left thumb's x to the right thumb's x over the frame strip; drawn as the
     * selection box.
     */
    private val activeArea = RectF()

    val rangeListeners = HashSet<RangeSliderListener>()
    private var stateAnimator: AnimatorSet? = null

    /**
     * The setter re-clamps the current array in place through restrictValues, so rangeListeners
     * get no onValueChanged for that adjustment.
     */
    var maximumRange = if (isInEditMode) 10 else 0
        set(value) {
            field = value
            restrictValues(values)
            postInvalidate()
        }
    var minimumRange = if (isInEditMode) 1 else 0
        set(value) {
            field = value
            restrictValues(values)
            postInvalidate()
        }
    var values = if (isInEditMode) intArrayOf(40, 50) else intArrayOf(0, 0)
        set(newValues) {
            // Values are only validated when they are not coming from a drag.
            val validationError: String? = if (moveHandleActive || activeThumbIndex != -1) {
                null
            } else if (newValues.size < 2) {
                "values array must have at least two values"
            } else if (newValues[0] > newValues[1]) {
                "values[1] must be greater than or equal values[0]"
            } else if (newValues[0] < 0) {
                "values[0] must be greater than or equal 0"
            } else if (mTotalFrameCount > 0 && newValues[1] > mTotalFrameCount) {
                "values[1] must be less than or equal total frame count"
            } else null

            validationError?.let { error ->
                throw IllegalArgumentException(error)
            }

            // Limit callbacks use the requested range, before it is clamped, so they fire even
            // though the stored range ends up within limits.
            val range = newValues[1] - newValues[0]
            if (range > maximumRange) {
                rangeListeners.forEach { it.onMaximumRangeLimitReached() }
            } else if (range < minimumRange) {
                rangeListeners.forEach { it.onMinimumRangeLimitReached() }
            }
            // Clamps newValues in place, so the stored array and the array passed to
            // onValueChanged are the clamped ones.
            restrictValues(newValues)
            if (!field.contentEquals(newValues)) {
                field = newValues
                rangeListeners.forEach { it.onValueChanged(newValues) }
            }
            // Runs even when nothing changed, so positions are refreshed after every assignment.
            updateUIElementsPosition(false)
        }

    init {
        val primaryColor = ContextCompat.getColor(context, R.color.primary_main)
        inactiveTrackPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = ContextCompat.getColor(context, R.color.trim_seekbar_inactive_track)
            strokeWidth = toPixels(2)
            // Inactive track: dashes 2 dp long with 2 dp gaps; the active track below uses 2 dp
            // dashes with 6 dp gaps.
            pathEffect = DashPathEffect(floatArrayOf(toPixels(2), toPixels(2)), 0f)
        }
        activeTrackPaint = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = toPixels(2)
            color = ContextCompat.getColor(context, R.color.trim_seekbar_active_track)
            pathEffect = DashPathEffect(floatArrayOf(toPixels(2), toPixels(6)), 0f)
        }
        handleHeight = toPixels(6)
        handleHeightActive = toPixels(12)
        handlePaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = primaryColor
        }
        selectedFramesBorderPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = primaryColor
            strokeWidth = toPixels(1)
        }
        selectedFramesAreaPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            // Starts transparent; animateState tints it while a drag is active and fades it back
            // afterwards.
            color = Color.TRANSPARENT
            strokeWidth = toPixels(1)
        }

        sliderHeight = toPixels(32).toInt()

        // Each thumb's touch box is at least 40 dp on each side.
        val maxHandleHeight = toPixels(40).toInt()
        thumbs = arrayOf(
            createTrackThumb(context, R.drawable.playback_handle_left, maxHandleHeight),
            createTrackThumb(context, R.drawable.playback_handle_right, maxHandleHeight)
        )
        // With density 2 this is (80 - 64) / 2 = 8 px plus the left thumb's intrinsic height.
        sliderTopPadding = (maxHandleHeight - sliderHeight) / 2 +
                thumbs[0].drawable.intrinsicHeight
        // With long press enabled, GestureDetector stops reporting onScroll after a hold, so a
        // slow press-then-drag would not move anything.
        gestureDetector.setIsLongpressEnabled(false)

        setAutoPlay(false)

        // Sample frames so the layout editor preview shows a selection.
        if (isInEditMode) {
            setFrameCount(100)
            setSelectionStart(10)
            setSelectionEnd(85)
        }
    }

    override fun getStartTrimmingMax(): Float = thumbs[0].position.x

    override fun getEndTrimmingMin(): Float = thumbs[1].position.x

    /**
     * Mean x of the thumbs; thumbs at 100 and 300 give 200.
     */
    val rangeCenterX: Float
        get() = if (thumbs.isNotEmpty()) {
            thumbs.map { it.position.x }
                .reduce { acc, x -> acc + x }
                .div(thumbs.size)
        } else {
            0f
        }

    /**
     * Mutates the parent's rect in place: the top moves below the slider band and its padding, and
     * the bottom rises by 12 dp to leave room for the handle.
     */
    override fun onDrawableRectUpdated(viewDrawableRect: Rect) {
        viewDrawableRect.top += sliderHeight + sliderTopPadding
        viewDrawableRect.bottom -= toPixels(12).toInt()
        updateUIElementsPosition(false)
    }

    /**
     * Paint order: parent content, then ripples and thumbs, then the three track segments, the
     * selection box and finally the handle.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        thumbs.forEach { thumb ->
            thumb.ripple.draw(canvas)
            thumb.drawable.draw(canvas)
        }

        val sliderTop = sliderHeight.toFloat()
        val sliderLineY = sliderTop / 2 + sliderTopPadding

        // Clips out everything left of the selection start and everything right of the left thumb,
        // so inactive dashes show only between the selection start and the left thumb.
        canvas.save()
        canvas.clipOutRect(
            mDrawableRect.left.toFloat(),
            0f,
            mSelectionRect.left.toFloat(),
            sliderTop
        )

        canvas.clipOutRect(
            thumbs[0].position.x,
            0f,
            mDrawableRect.right.toFloat(),
            sliderTop
        )
        canvas.drawLine(
            mDrawableRect.left.toFloat(),
            sliderLineY,
            mDrawableRect.right.toFloat(),
            sliderLineY,
            inactiveTrackPaint
        )
        canvas.restore()

        // Mirror of the pass above: inactive dashes only between the right thumb and the selection
        // end.
        canvas.save()
        canvas.clipOutRect(
            mSelectionRect.right.toFloat(),
            0f,
            mDrawableRect.right.toFloat(),
            sliderTop
        )

        canvas.clipOutRect(
            mDrawableRect.left.toFloat(),
            0f,
            thumbs[1].position.x,
            sliderTop
        )
        canvas.drawLine(
            mDrawableRect.left.toFloat(),
            sliderLineY,
            mDrawableRect.right.toFloat(),
            sliderLineY,
            inactiveTrackPaint
        )
        canvas.restore()


        // Active dashes only between the two thumbs.
        canvas.save()

        canvas.clipOutRect(
            mDrawableRect.left.toFloat(),
            0f,
            thumbs[0].position.x,
            sliderTop
        )

        canvas.clipOutRect(
            thumbs[1].position.x,
            0f,
            mDrawableRect.right.toFloat(),
            sliderTop
        )
        canvas.drawLine(
            mDrawableRect.left.toFloat(),
            sliderLineY,
            mDrawableRect.right.toFloat(),
            sliderLineY,
            activeTrackPaint
        )

        canvas.restore()

        val borderWidth = toPixels(1)

        // Fill first, then the border, so the 1 dp stroke stays visible over the tint.
        canvas.drawRoundRect(activeArea, borderWidth, borderWidth, selectedFramesAreaPaint)
        canvas.drawRoundRect(activeArea, borderWidth, borderWidth, selectedFramesBorderPaint)

        val handleCorner = toPixels(3).toFloat()
        // Radii are pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // bottom corners are rounded.
        val cornerRadii =
            floatArrayOf(0f, 0f, 0f, 0f, handleCorner, handleCorner, handleCorner, handleCorner)
        val path = Path().apply {
            addRoundRect(RectF(animatedHandleRect), cornerRadii, Path.Direction.CW)
        }
        canvas.drawPath(path, handlePaint)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }
        var result = false
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // When the parent consumes the down event, the rest of the gesture goes to the parent
            // and the slider ignores it.
            downEventHandledByParent = super.onTouchEvent(event)
            if (downEventHandledByParent) {
                return true
            }
        }
        if (downEventHandledByParent) {
            result = super.onTouchEvent(event)
        } else {
            // onEnd runs on an ACTION_UP that the detector does not report as handled.
            val wasTracking = gestureDetector.onTouchEvent(event)
            if (!wasTracking && event.actionMasked == MotionEvent.ACTION_UP) {
                gestureListener.onEnd()
            }
            result = result || wasTracking
        }
        return result
    }

    /**
     * Clears the drag state before updateUIElementsPosition so the handle target returns to idle
     * size; animateState then animates the fill to transparent and the handle to that target.
     */
    private fun stopTouch() {
        if (activeThumbIndex != -1) {
            thumbs[activeThumbIndex].pressed = false
        }
        activeThumbIndex = -1
        moveHandleActive = false
        gestureListener.moveRestricted = false
        rangeListeners.forEach { it.onStopTrackingTouch() }

        updateUIElementsPosition(true)
        animateState(this)
    }

    /**
     * Set on each ACTION_DOWN and read for every later event of the same gesture.
     */
    private var downEventHandledByParent = false

    /**
     * Changes rangeValues in place. With no thumb pressed it keeps the length and the ends around
     * the center; with a thumb pressed it clamps only that thumb against the other.
     */
    private fun restrictValues(rangeValues: IntArray) {
        if (activeThumbIndex == -1) {
            // Whole range is moved: keep its length within limits and inside the frames.
            val centerIndex = (rangeValues[1] + rangeValues[0]) / 2
            var range = rangeValues[1] - rangeValues[0]

            var left = rangeValues[0]
            var right = rangeValues[1]

            if (range < minimumRange) {
                range = minimumRange
            }

            if (range > maximumRange) {
                range = maximumRange
            }

            // Shift to the start keeping the clamped length: [-3, 5] with limits 1..10 becomes [0,
            // 8].
            if (left < 0) {
                rangeValues[0] = 0
                rangeValues[1] = range
            } else if (rangeValues[1] > mTotalFrameCount) {
                rangeValues[1] = mTotalFrameCount
                rangeValues[0] = mTotalFrameCount - range
            } else {
                // Each end is held between half the minimum and half the maximum range from the
                // center. [20, 40] with max 10 and min 2 has center 30, left bounds 25..29 and
                // right bounds 31..35, so it becomes [25, 35].
                val upperLimitDistance = maximumRange / 2
                val lowerLimitDistance = minimumRange / 2

                val lowerLimit = centerIndex - upperLimitDistance
                if (left < lowerLimit) {
                    left = lowerLimit
                }

                val upperLimit = centerIndex - lowerLimitDistance
                if (left > upperLimit) {
                    left = upperLimit
                }

                rangeValues[0] = if (left < 0) 0 else left

                val rightUpperLimit = centerIndex + upperLimitDistance
                if (right > rightUpperLimit) {
                    right = rightUpperLimit
                }
                val rightLowerLimit = centerIndex + lowerLimitDistance
                if (right < rightLowerLimit) {
                    right = rightLowerLimit
                }

                rangeValues[1] = if (right <= mTotalFrameCount) right else mTotalFrameCount
            }
        } else {
            // For the left thumb the right value v1 sets the bounds [max(v1 - maximumRange, 0), v1
            // - minimumRange]; the right thumb gets [v0 + minimumRange, min(v0 + maximumRange,
            // mTotalFrameCount)]. With v1 = 50, max 10 and min 2, a left value of 30 becomes 40.
            var value = rangeValues[activeThumbIndex]

            val lowerLimitMin = if (activeThumbIndex - 1 >= 0) {
                rangeValues[activeThumbIndex - 1] + minimumRange
            } else {
                val v = rangeValues[activeThumbIndex + 1] - maximumRange
                if (v >= 0) {
                    v
                } else {
                    0
                }
            }

            val upperLimitMax = if (activeThumbIndex - 1 >= 0) {
                val v = rangeValues[activeThumbIndex - 1] + maximumRange
                if (v > mTotalFrameCount) {
                    mTotalFrameCount
                } else {
                    v
                }
            } else {
                rangeValues[activeThumbIndex + 1] - minimumRange
            }

            if (value < lowerLimitMin) {
                value = lowerLimitMin
            }
            rangeValues[activeThumbIndex] =
                if (value <= upperLimitMax) {
                    value
                } else {
                    upperLimitMax
                }
        }
    }

    /**
     * Converts dp to pixels with the display density.
     */
    private fun toPixels(value: Int): Float = context.resources.displayMetrics.density * value

    private fun updateUIElementsPosition(triggerAnimation: Boolean) {
        val sliderCenter = sliderHeight.toFloat() / 2 + sliderTopPadding
        thumbs.forEachIndexed { index, track ->
            val drawable = track.drawable
            // x is the frame's left edge inside the strip; y lifts the thumb center by the
            // drawable's intrinsic height above the slider line.
            track.position = PointF(
                mDrawableRect.left + values[index] * mFrameWidth,
                sliderCenter - drawable.intrinsicHeight
            )
            // Half extents of a box at least minTouchArea wide: a 24 px drawable with an 80 px
            // minimum gives 40.
            val targetWidth = (if (drawable.intrinsicWidth < track.minTouchArea) {
                track.minTouchArea
            } else {
                drawable.intrinsicWidth
            }) / 2
            val targetHeight = (if (drawable.intrinsicHeight < track.minTouchArea) {
                track.minTouchArea
            } else {
                drawable.intrinsicHeight
            }) / 2
            val x = track.position.x
            val y = track.position.y
            val drawingRect = RectF(
                x - targetWidth,
                y - targetHeight,
                x + targetWidth,
                y + targetHeight
            )
            track.drawingRect.set(drawingRect)
            track.touchRect.set(drawingRect)
            drawingRect.let { rect ->
                track.ripple.bounds = Rect().apply { rect.round(this) }
                // Shrinks the box to the drawable's intrinsic size, centered, so the ripple covers
                // the full touch box while the drawable keeps its own size.
                rect.inset(
                    (rect.width() - drawable.intrinsicWidth) / 2,
                    (rect.height() - drawable.intrinsicHeight) / 2
                )
                drawable.bounds = Rect().apply { rect.round(this) }
            }
        }

        // Split overlapping touch areas of the two thumbs evenly.
        val distance = thumbs[1].touchRect.left - thumbs[0].touchRect.right
        if (distance < 0) {
            thumbs[0].touchRect.offset(distance / 2, 0f)
            thumbs[1].touchRect.offset(-distance / 2, 0f)
        }
        activeArea.set(
            thumbs[0].position.x,
            mDrawableRect.top.toFloat(),
            thumbs[1].position.x,
            mDrawableRect.bottom.toFloat(),
        )

        // Thumbs at 100 and 300 give center 200 and half gap 100; the idle factor 0.75 yields
        // 125..275, and dragging the handle yields 100..300.
        val centerX = (thumbs[1].position.x + thumbs[0].position.x) / 2f
        val handleWidth = (thumbs[1].position.x - thumbs[0].position.x) / 2f
        val sizeFactor = if (moveHandleActive) 1f else 0.75f
        val currentHandleHeight = if (moveHandleActive) handleHeightActive else handleHeight
        handleRect.set(
            centerX - (handleWidth * sizeFactor),
            mDrawableRect.bottom.toFloat(),
            centerX + (handleWidth * sizeFactor),
            mDrawableRect.bottom + currentHandleHeight
        )

        // Widens the handle's hit area to at least 36 dp. With density 2 (72 px) and a 40 px
        // selection, it adds 16 px on each side.
        val handleTouchExtraWidth =
            (((toPixels(36) - (activeArea.right - activeArea.left)) / 2)).toInt()
        val offsetX = if (handleTouchExtraWidth < 0) 0 else handleTouchExtraWidth
        handleTouchRect.set(
            activeArea.left - offsetX, activeArea.top,
            activeArea.right + offsetX, handleRect.bottom
        )

        // While dragging or before an animation, only the drawn handle's center follows; its size
        // is left to animateState. Otherwise it snaps to the target.
        if (moveHandleActive || activeThumbIndex != -1 || triggerAnimation) {
            animatedHandleRect.offset(
                (handleRect.centerX() - animatedHandleRect.exactCenterX()).toInt(),
                0
            )
        } else {
            handleRect.round(animatedHandleRect)
        }
        postInvalidate()
    }

    /**
     * Cancels any running state animation first so two animators never write the same paint and
     * rect.
     */
    private fun animateState(bar: RangeSliderTrimSeekBar) {
        stateAnimator?.cancel()

        // The selection is tinted while a thumb or the handle is held.
        val fillColor = if (bar.activeThumbIndex != -1 || bar.moveHandleActive) {
            ContextCompat.getColor(bar.context, R.color.primary_main_disabled)
        } else {
            Color.TRANSPARENT
        }
        val fillAnimator = ObjectAnimator.ofArgb(
            bar.selectedFramesAreaPaint,
            "color", bar.selectedFramesAreaPaint.color, fillColor
        )

        // While a thumb is dragged the handle collapses to its center.
        val targetRect = if (bar.activeThumbIndex == -1) {
            bar.handleRect
        } else {
            // Both edges meet at the center and top equals bottom, so the handle shrinks to a
            // zero-size point.
            val handleWidth = bar.handleRect.width() / 2f
            RectF(
                bar.handleRect.left + handleWidth, bar.handleRect.top,
                bar.handleRect.right - bar.handleRect.width() / 2f, bar.handleRect.top
            )
        }

        val targetArea = Rect()
        targetRect.round(targetArea)
        val handleAnimator = ValueAnimator.ofObject(RectEvaluator(), bar.animatedHandleRect, targetArea)
        handleAnimator.addUpdateListener {
            val animatedRect = Rect(it.animatedValue as Rect)
            // Keeps the drawn rect's current center x and takes only the size from the animation,
            // so the handle still follows the thumbs during the animation.
            val dx = (bar.animatedHandleRect.exactCenterX() - animatedRect.exactCenterX()).toInt()
            animatedRect.offset(dx, 0)
            bar.animatedHandleRect.set(animatedRect)
        }

        // Only the fill animator invalidates; handle frames become visible through these redraws.
        fillAnimator.addUpdateListener { bar.postInvalidate() }

        bar.stateAnimator = AnimatorSet().apply {
            playTogether(
                fillAnimator,
                handleAnimator
            )
        }
        bar.stateAnimator?.start()
    }

    interface RangeSliderListener {
        fun onValueChanged(values: IntArray)
        fun onMinimumRangeLimitReached()
        fun onMaximumRangeLimitReached()
        fun onStartTrackingTouch()
        fun onStopTrackingTouch()
    }

    /**
     * Turns detector callbacks into values updates and keeps the clamp and resume state between
     * scroll events.
     */
    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * True after the last scroll was clamped; later scrolls are ignored until the finger comes
         * back across the value.
         */
        var moveRestricted = false
        /**
         * Sign of the last distanceX; positive means the finger moved left.
         */
        private var direction = 0f
        /**
         * Pixel x of the selection start and end at touch-down; a dragged thumb cannot leave this
         * span.
         */
        private var trimStart = 0f
        private var trimEnd = 0f

        override fun onDown(e: MotionEvent): Boolean {
            moveRestricted = false
            // indexOfFirst picks the left thumb if both touch boxes contain the point.
            activeThumbIndex = thumbs.indexOfFirst { it.touchRect.contains(e.x, e.y) }
            if (activeThumbIndex != -1) {
                thumbs[activeThumbIndex].pressed = true
            } else {
                moveHandleActive = handleTouchRect.contains(e.x, e.y)
            }
            if (moveHandleActive || activeThumbIndex != -1) {
                trimStart = mDrawableRect.left + selectionStartFrame * mFrameWidth
                trimEnd = mDrawableRect.left + selectionEndFrame * mFrameWidth
                updateUIElementsPosition(true)
                rangeListeners.forEach { it.onStartTrackingTouch() }
                animateState(this@RangeSliderTrimSeekBar)
            }
            invalidate()
            // Returning false on a miss lets the detector report the down as unhandled, so the
            // view gets no further events of that gesture.
            return moveHandleActive || activeThumbIndex != -1
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // Local copy of the pressed index, read once for this scroll.
            val safeActiveThumbIndex = activeThumbIndex
            if (safeActiveThumbIndex == -1 && !moveHandleActive) {
                return false
            }
            val track = if (safeActiveThumbIndex != -1) thumbs[safeActiveThumbIndex] else null
            val newValues: IntArray
            val wasMoveRestricted = moveRestricted

            // After hitting a limit, only resume once the finger moves back past the value.
            if (wasMoveRestricted) {
                val currentValue = if (safeActiveThumbIndex != -1) {
                    values[activeThumbIndex]
                } else {
                    (values[0] + values[1]) / 2
                }
                val touchFrame =
                    ((e2.x - mDrawableRect.left) / mFrameWidth).toInt()
                // Example: clamped while moving right (direction -1) at value 40; scrolling
                // resumes only once the finger moves left and lies on a frame below 40.
                if (sign(distanceX) != direction &&
                    (direction < 0 && touchFrame < currentValue ||
                            direction > 0 && touchFrame > currentValue)
                ) {
                    moveRestricted = false
                } else {
                    return false
                }
            }

            if (track != null) {
                // After a clamp the thumb jumps to the finger, because accumulated deltas would no
                // longer match the finger position.
                track.position.x = if (wasMoveRestricted) {
                    e2.x
                } else {
                    track.position.x - distanceX
                }

                track.position.x = min(trimEnd, track.position.x.coerceAtLeast(trimStart))

                // Both values are read back from the thumb positions, with frames truncated toward
                // the strip's left edge.
                newValues = IntArray(thumbs.size) {
                    ((thumbs[it].position.x - mDrawableRect.left) / mFrameWidth).toInt()
                }
            } else {
                // Whole-range drag: shifts the midpoint and keeps the half width. [20, 40] with
                // the center moved to 50 gives [40, 60], held inside the selection frames.
                val currentPoint =
                    (thumbs[0].position.x + thumbs[1].position.x) / 2f - distanceX
                var currentValue =
                    ((currentPoint - mDrawableRect.left) / mFrameWidth).toInt()
                val currentDiff = (values[1] - values[0]).div(2)

                if (currentValue + currentDiff > selectionEndFrame) {
                    currentValue = selectionEndFrame - currentDiff
                } else if (currentValue - currentDiff < selectionStartFrame) {
                    currentValue = selectionStartFrame + currentDiff
                }
                newValues = intArrayOf(
                    currentValue - currentDiff,
                    currentValue + currentDiff
                )
            }

            direction = sign(distanceX)
            // Passes a copy because the setter clamps its argument in place; comparing it with the
            // original newValues shows whether a clamp happened. The drag flags are set, so setter
            // validation is skipped.
            values = Arrays.copyOf(newValues, newValues.size)
            moveRestricted = !newValues.contentEquals(values)

            invalidate()

            return true
        }

        /**
         * Runs stopTouch to clear the drag state, notify listeners and animate back to idle.
         */
        fun onEnd() {
            stopTouch()
        }
    }

    /**
     * Holds one thumb's drawable, its ripple, its pixel position and the boxes used for drawing
     * and hit testing.
     */
    class TrackThumb(val drawable: Drawable, color: Int, val minTouchArea: Int) {
        val ripple = RippleDrawable(ColorStateList.valueOf(color), null, null)
        val drawingRect = RectF()
        val touchRect = RectF()
        var position = PointF(0f, 0f)
        var pressed: Boolean = false
            set(value) {
                field = value
                // enabled is always set and pressed only while held; jumpToCurrentState shows the
                // ripple change at once instead of animating it.
                val states = arrayListOf(android.R.attr.state_enabled)
                if (field) states.add(android.R.attr.state_pressed)
                drawable.setState(states.toIntArray())
                ripple.setState(states.toIntArray())
                ripple.jumpToCurrentState()
            }
    }

    companion object {
        private fun createTrackThumb(context: Context, drawableRes: Int, minTouchArea: Int): TrackThumb {
            // requireNotNull throws IllegalArgumentException if the resource yields no drawable.
            val drawable = requireNotNull(ContextCompat.getDrawable(context, drawableRes))
            return TrackThumb(
                drawable,
                ContextCompat.getColor(context, R.color.primary_main_disabled),
                minTouchArea
            )
        }
    }
}
