/*
 * Models a line segment between two integer points. The constructor orders the endpoints, then
 * derives width and height, line equations for both axes with clipped slopes, the length, and an
 * angle in degrees. The clipped slope 10000 marks a vertical or horizontal line, and the angle and
 * length cases depend on it.
 */
package com.motorola.camera.slidedoc;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.Locale;

// 边界
public final class Edge
{

    /**
     * After ordering, (x1,y1) is the left endpoint, or the upper one when both share an x, so w is
     * never negative.
     */
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public final double length;
    public final float angle;
    public final int w;
    public final int h;
    public final int width;
    public final int height;

    // y = a * x + c
    public float a;
    public float c;

    // x = k * y + n
    public float k;
    public float n;

    public PointF start;

    /**
     * Snaps slopes under 0.0001 in magnitude to 0 and caps magnitude at 10000, so near-axis lines
     * end on the exact values the constructor compares against; e.g. 0.00005 gives 0 and -25000
     * gives -10000.
     */
    public static float clipRate(float rate)
    {
        if (rate > 0)
        {
            // 无限接近0，
            if (rate < 0.0001f)
                rate = 0;

            if (rate > 10000)
                rate = 10000;

            return rate;
        }
        else
        {
            if (rate < -10000)
                rate = -10000;

            // 无限接近0，
            if (rate > -0.0001f)
                rate = 0;

            return rate;
        }
    }

    public Edge(Point p1, Point p2)
    {
        start = new PointF(p1.x, p1.y);
        PointF end = new PointF(p2.x, p2.y);

        x1 = p1.x;
        y1 = p1.y;
        x2 = p2.x;
        y2 = p2.y;
        if (x1 > x2 || (x1 == x2 && y1 > y2))
        {
            PointF oldStart = start;
            start = end;
            x1 = (int) end.x;
            y1 = (int) end.y;
            x2 = (int) oldStart.x;
            y2 = (int) oldStart.y;
        }

        w = x2 - x1;
        h = y2 - y1;

        width = Math.abs(w);
        height = Math.abs(h);

        // y = a * x + c
        if (w != 0)
        {
            a = h * 1.f / w;
            c = y1 - x1 * a;

            a = clipRate(a);
        }
        else
        {
            // For a vertical segment the slope is set to the 10000 marker, and c holds x1 rather
            // than an intercept.
            a = 10000;
            c = x1;
        }

        // x = k * y + n
        if (h != 0)
        {
            this.k = w * 1.f / h;
            this.n = x1 - y1 * this.k;

            this.k = clipRate(this.k);
        }
        else
        {
            this.k = 10000;
            this.n = y1;
        }

        // For (0,0)-(3,4): w=3, h=4, a=1.33 and k=0.75, so neither axis case applies; length is 5
        // and angle is asin(4/5)=53.13 degrees. Because w is never negative, angles stay within
        // -90..90.
        if (this.k == 0 || Math.abs(this.a) == 10000)
        {
            this.angle = 90f;
            this.length = height;
        }
        else if (this.a == 0 || Math.abs(this.k) == 10000)
        {
            this.angle = 0f;
            this.length = width;
        }
        else
        {
            this.length = Math.sqrt(w * 1.0 * w + h * 1.0 * h);
            angle = (float) ((Double.isNaN(length) ? (Math.atan((1.0 * h) / w))
                    : (Math.asin((1.0 * h) / length)))
                    / Math.PI * 180);
        }
    }

    public final double intersectionAngle(Edge e2)
    {
        // Folds the angle difference into an acute value; e.g. 80 and -85 differ by 165, which
        // gives 15.
        float fangle = Math.abs(e2.angle - this.angle);
        return fangle > 90 ? 180 - (fangle % 180) : fangle;
    }

    @Override
    public final String toString()
    {
        return String.format(Locale.ENGLISH, "start:(%d, %d),end:(%d, %d)", x1, y1, x2, y2)
                + "  " + String.format(Locale.ENGLISH, "{d=%.2f,w=%d,h=%d,angle=%.2f}", length, w, h, angle)
                + "  " + String.format(Locale.ENGLISH, "{y=%.6f*x + %.6f}", a, c)
                + "  " + String.format(Locale.ENGLISH, "{x=%.6f*y + %.6f}", k, n);
    }
}
