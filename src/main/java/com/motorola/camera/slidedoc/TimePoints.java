/*
 * Pairs one frame's corner points, kept as the given array, with its update timestamp.
 */
package com.motorola.camera.slidedoc;

import android.graphics.Point;

public final class TimePoints
{

    public final long upMillis;

    public final Point[] points;

    public TimePoints(long update, Point[] points)
    {
        this.upMillis = update;
        this.points = points;
    }
}
