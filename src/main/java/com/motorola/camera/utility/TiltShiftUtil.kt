package com.motorola.camera.utility

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.round as rint
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Geometry helpers for the tilt-shift overlay; angles taken by these helpers are in radians, as
 * cos and sin expect.
 */
object TiltShiftUtil {
    data class MiniatureBokehParams(
        @JvmField
        val ptFocusX: Int,
        @JvmField
        val ptFocusY: Int,
        @JvmField
        val angle: Int,
        @JvmField
        val sharpRange: Int,
        @JvmField
        val previewWidth: Int,
        @JvmField
        val previewHeight: Int
    )

    data class Point(@JvmField var x: Float, @JvmField var y: Float) {
        /**
         * Rotates counter-clockwise in a y-up frame (clockwise on a y-down screen); returns a new
         * Point and leaves this one unchanged.
         */
        fun rotate(angle: Float, about: Point): Point {
            val translatedX = x - about.x
            val translatedY = y - about.y

            val rotatedX = translatedX * cos(angle) - translatedY * sin(angle)
            val rotatedY = translatedX * sin(angle) + translatedY * cos(angle)

            return Point(rotatedX + about.x, rotatedY + about.y)
        }
    }

    data class Rectangle(
        @JvmField val center: Point,
        @JvmField val width: Float,
        @JvmField val height: Float
    )

    class RotatedRectangle(
        val cornerPoints: List<Point>, // Four corner points of the rectangle
        val angle: Float               // Angle of rotation in radians
    ) {

        init {
            // Fails with IllegalArgumentException for any other count, so width, height and
            // contains may index 0..3 freely.
            require(cornerPoints.size == 4) { "Exactly four corner points are required." }
        }

        // Computed lazily since it's derived from cornerPoints
        val center: Point by lazy {
            // Averaging all four corners gives the true center only when they form a
            // parallelogram.
            val avgX = cornerPoints.map { it.x }.average().toFloat()
            val avgY = cornerPoints.map { it.y }.average().toFloat()
            Point(avgX, avgY)
        }

        // Distances between the corner pairs (0, 2) and (1, 3)
        val width: Float by lazy { sideLength(0, 2) }
        /**
         * Pairs (0, 2) and (1, 3) are sides only if corners are ordered so those indices are
         * adjacent; for cyclic order they would be diagonals.
         */
        val height: Float by lazy { sideLength(1, 3) }

        // Checks if a given point lies within the rectangle
        fun contains(point: Point): Boolean {
            // Step 1: Rotate the query point back by the negative angle of the rectangle
            val reversedPoint = point.rotate(-angle, center)

            // Step 2: Rotate all corner points by the negative angle as well
            val rotatedCorners = cornerPoints.map { it.rotate(-angle, center) }

            // Step 3: Find the min and max bounds in the rotated coordinates
            val minX = rotatedCorners.minOf { it.x }
            // Bounds come from the de-rotated corners, so a point exactly on an edge counts as
            // inside.
            val maxX = rotatedCorners.maxOf { it.x }
            val minY = rotatedCorners.minOf { it.y }
            val maxY = rotatedCorners.maxOf { it.y }

            // Step 4: Check if the reversed point lies within the bounds of the axis-aligned rectangle
            return reversedPoint.x in minX..maxX && reversedPoint.y in minY..maxY
        }

        // Helper function to calculate the distance between two points
        private fun sideLength(index1: Int, index2: Int): Float {
            val dx = cornerPoints[index1].x - cornerPoints[index2].x
            val dy = cornerPoints[index1].y - cornerPoints[index2].y
            return sqrt(dx * dx + dy * dy)
        }
    }

    data class PointSlopeLine(@JvmField var point: Point, @JvmField var slope: Float?) {
        // Function to calculate the intersection point with another line
        fun intersect(line: PointSlopeLine): Point {
            // A null slope marks a vertical line; two verticals yield this line's x with the
            // other's y taken as 0 slope.
            return if (slope == null) {
                // If this line is vertical, its x-coordinate is fixed
                val x = point.x
                // The y-coordinate is calculated from the other line's equation
                val y = (line.slope ?: 0f) * (point.x - line.point.x) + line.point.y
                Point(x, y)
            } else if (line.slope == null) {
                // If the other line is vertical, its x-coordinate is fixed
                val x = line.point.x
                // The y-coordinate is calculated from this line's equation
                val y = slope!! * (line.point.x - point.x) + point.y
                Point(x, y)
            } else {
                // General case: both lines have defined slopes
                // m1 * (x - x1) + y1 = m2 * (x - x2) + y2
                // Solving for x:
                val x =
                    (line.point.y - point.y + point.x * slope!! - line.point.x * (line.slope ?: 0f)) / ((slope ?: 0f) - (line.slope ?: 0f))
                // Substituting the x into one of the line equations
                val y = (slope ?: 0f) * (x - point.x) + point.y
                Point(x, y)
            }
        }

        fun yFromX(x: Float): Float {
            // Slopes beyond 1e10 in magnitude, or null, are treated as vertical; NaN fails the
            // comparison and takes the first branch.
            return if (!(abs(slope ?: Float.POSITIVE_INFINITY) > 1e10)) {
                point.y + (slope ?: 0f) * (x - point.x)
            } else {
                // Return Y value which can be INF
                Float.POSITIVE_INFINITY
            }
        }
    }

    class LineSegment(@JvmField val start: Point, @JvmField val end: Point, val minLength: Float, val maxLength: Float) {
        @JvmField var currentAngle = 0f

        /**
         * Copies both points so later rotation or scaling of this segment never moves the other's
         * start and end.
         */
        constructor(other: LineSegment) : this(
            Point(other.start.x, other.start.y),
            Point(other.end.x, other.end.y),
            other.minLength,
            other.maxLength
        ) {
            currentAngle = other.currentAngle
        }

        fun center() = Point((start.x + end.x) / 2, (start.y + end.y) / 2)

        val currentLength: Float
            get() = sqrt(
                (end.x - start.x).toDouble().pow(2).toFloat() +
                        (end.y - start.y).toDouble().pow(2).toFloat()
            )

        fun rotateAroundCenter(angle: Float) {
            // Update current 'angle' after rotating this line by an additional 'angle' (in range [0, PI[ )
            currentAngle += angle
            // Kotlin % keeps the dividend's sign, so negative results are shifted up into [0,
            // 2PI).
            currentAngle %= (2.0 * PI).toFloat()
            if (currentAngle < 0f) {
                currentAngle += (2.0 * PI).toFloat()
            }
            // A segment looks the same after a half turn, so the angle folds to [0, PI); e.g. 4.0
            // rad becomes about 0.86.
            if (currentAngle >= PI) {
                currentAngle -= PI.toFloat()
            }

            // Rotate the line segment around its center point
            val center = center()

            // Rotation and scaling below act about the origin, so the segment is moved there first
            // and back afterwards.
            translate(-center.x, -center.y)

            val cos = cos(angle)
            val sin = sin(angle)

            // Both new coordinates are computed before any is stored, since each uses the old x
            // and y.
            val startX = cos * start.x - sin * start.y
            val startY = cos * start.y + sin * start.x
            val endX = cos * end.x - sin * end.y
            val endY = cos * end.y + sin * end.x

            start.x = startX
            start.y = startY
            end.x = endX
            end.y = endY
            translate(center.x, center.y)

            // Reset smallest numbers to zero
            roundPoint(start)
            roundPoint(end)
        }

        fun scaleAroundCenter(scaleX: Float, scaleY: Float) {
            // Scale the line segment around its center point
            val center = center()

            translate(-center.x, -center.y)

            start.x *= scaleX
            start.y *= scaleY
            end.x *= scaleX
            end.y *= scaleY

            // Maintain line segment length between 'minLength' and 'maxLength'
            val segmentLength = currentLength
            // Length is clamped only after scaling; e.g. a length 50 with maxLength 40 gets ratio
            // 0.8. A zero length with minLength above 0 divides by zero.
            if (segmentLength < minLength || segmentLength > maxLength) {
                val lengthRatio =
                    if (segmentLength >= minLength && segmentLength <= maxLength)
                        1f
                    else
                        if (segmentLength < minLength) minLength / segmentLength else maxLength / segmentLength

                start.x *= lengthRatio
                start.y *= lengthRatio
                end.x *= lengthRatio
                end.y *= lengthRatio
            }

            translate(center.x, center.y)

            // Reset smallest numbers to zero
            roundPoint(start)
            roundPoint(end)
        }

        override fun toString(): String = "LineSegment(start=$start, end=$end)"

        fun translate(deltaX: Float, deltaY: Float) {
            start.x += deltaX
            start.y += deltaY
            end.x += deltaX
            end.y += deltaY
        }

        // Helper functions for tasks related to a line segment
        companion object {
            // Round 'x' and 'y' attributes of a 2D point to a precision of 10 decimals
            @JvmStatic fun roundPoint(point: Point) {
                val precision = 10

                // Float keeps about 7 significant digits, so this only clears tiny round-off near
                // zero; large products saturate in rint and come back unchanged.
                val roundedX = (rint(
                    (point.x * 10.0.pow(precision)).toDouble()
                ) / 10.0.pow(precision)).toFloat()
                val roundedY = (rint(
                    (point.y * 10.0.pow(precision)).toDouble()
                ) / 10.0.pow(precision)).toFloat()

                point.x = roundedX
                point.y = roundedY
            }
        }
    }
}
