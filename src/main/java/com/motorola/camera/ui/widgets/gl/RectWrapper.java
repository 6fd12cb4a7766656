package com.motorola.camera.ui.widgets.gl;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * This class is simply a wrapper of {@link RectF} to deal with the fact OpenGL coordinates are
 * flipped for the y axis. The intent of the class is auto handling of the y axis inversion.
 */
public final class RectWrapper {
    /**
     * Top is above bottom here, so top is greater than bottom, which is the reverse of Android
     * view coordinates.
     */
    public RectF mRectF;

    /**
     * Construct the rect wrapper by its coordinate locations
     * 
     * @param left
     *            The leftmost coordinate
     * @param top
     *            The uppermost coordinate
     * @param right
     *            The rightmost coordinate
     * @param bottom
     *            The lowermost coordinate
     */
    public RectWrapper(float left, float top, float right, float bottom) {
        mRectF = new RectF(left, top, right, bottom);
    }

    /**
     * Construct the rect wrapper by delegation
     * 
     * @param r
     *            The {@link RectF} to delegate to
     */
    public RectWrapper(RectF r) {
        mRectF = r;
    }

    /**
     * Determines whether this rectangle contains the specified coordinates.
     * 
     * @param x
     * @param y
     *            Coordinates
     * @return <code>true</code> if it contains the coordinates
     */
    public final boolean contains(float x, float y) {
        // Why the confusing swapping of the inequalities? Because OpenGL
        // coordinates are flipped on their Y axis
        return (this.mRectF.left < this.mRectF.right && this.mRectF.top > this.mRectF.bottom
                && x >= this.mRectF.left && x <= this.mRectF.right && y <= this.mRectF.top && y >= this.mRectF.bottom);
    }

    /**
     * Determines whether this rectangle contains a specified point, or if an offset point from
     * this point is contained within this rectangle
     * 
     * @param p
     *            A {@link PointF} point to check if contained within
     * @param left
     *            The leftward x offset from p to also check
     * @param right
     *            The rightward x offset from p to also check
     * @param top
     *            The topward y offset from p to also check
     * @param bottom
     *            The bottomward y offset from p to also check
     * @return <code>true</code> if any point is contained within this rectangle
     */
    public final boolean contains(PointF p, float left, float right, float top, float bottom) {
        // Checks the point itself and four points shifted along the axes, not the whole box around
        // it.
        return (contains(p.x, p.y) || contains((p.x - left), p.y) || contains(p.x + right, p.y)
                || contains(p.x, p.y - top) || contains(p.x, p.y + bottom));
    }

    /**
     * @return center X coordinate of the rectangle.
     */
    public final float centerX() {
        return this.mRectF.centerX();
    }

    /**
     * @return center Y coordinate of the rectangle.
     */
    public final float centerY() {
        return this.mRectF.centerY();
    }

    /**
     * @return height of the rectangle.
     */
    public final float height() {
        // Top minus bottom because of the flipped axis. A normal rect with top greater than bottom
        // gives a positive height.
        return this.mRectF.top - this.mRectF.bottom;
    }

    /**
     * Offset the rectangles x and y values. Similar to {@link RectF#offset(float, float)}
     * 
     * @param x
     *            The x value to offset by
     * @param y
     *            The y value to offset by
     */
    public final void offset(float x, float y) {
        this.mRectF.offset(x, y);
    }

    /**
     * Insets this rectangle in place along both axes by the provided deltas, taking the flipped
     * y axis into account. Similar to {@link RectF#inset(float, float)}
     * 
     * @param dx Amount to move the left and right coordinates inward
     * @param dy Amount to move the top and bottom coordinates inward
     */
    public final void inset(float dx, float dy) {
        this.mRectF.left += dx;
        this.mRectF.right -= dx;

        // Top is the larger y, so insetting moves it down and bottom up. A negative dy grows the
        // rect.
        this.mRectF.top -= dy;
        this.mRectF.bottom += dy;
    }

    /**
     * Scale this rectangle by the given scalar if the scalar is not 1
     * 
     * @param scalar Scalar to scale rectangle coordinates by
     */
    public final void scale(float scalar) {
        // An exact 1 is skipped. Scaling is about the origin, so the rect both moves and resizes.
        if (scalar == 1) {
            return;
        }

        this.mRectF.left *= scalar;
        this.mRectF.top *= scalar;
        this.mRectF.right *= scalar;
        this.mRectF.bottom *= scalar;
    }

    /**
     * @return The width of this rectangle
     */
    public final float width() {
        return this.mRectF.width();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return this.mRectF.toString();
    }
}
