/*
 * Smooths the four corner points of a detected quadrilateral across camera frames so the drawn
 * outline does not drift. Each detection goes through smoothRectPoints, which may correct one
 * jumping corner and then appends the frame, with its timestamp, to pointsFlow. getShowingPoints
 * and onZoomEnd hold lock while getSmoothPoints averages the stored frames. failCount and
 * successCount decide how many frames an average needs. parallelFourEdge is a separate static
 * check that can move one corner so that opposite sides line up.
 */
package com.motorola.camera.slidedoc;

import android.graphics.Point;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.JsonConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 矩形回调点的平滑算法，尽量避免边框漂移
 */
public final class SlidePointTuning
{

    private static final String TAG = "SlidePointTuning";
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Holds frames in arrival order, oldest at index 0; the wrapper synchronizes each single call,
     * but multi-step sequences such as size then get are not atomic.
     */
    public final List<TimePoints> pointsFlow = Collections.synchronizedList(new LinkedList<TimePoints>());

    /**
     * Applies the same acute folding as Edge.intersectionAngle; it is called with 90 or 0 to
     * measure how far an edge leans from vertical or horizontal.
     */
    public static float angleIntersection(float angle1, float angle2)
    {
        float fangle = Math.abs(angle1 - angle2);
        return fangle > 90 ? 180 - (fangle % 180) : fangle;
    }

    /**
     * 对四边形的相邻两边进行校正，主要是根据角度判断是否1.相交，2.平行
     *
     * @param pc 四边形的4个点，需要时直接修正其中点的位置
     * @return false 表示四边形不够平行
     */
    public static final boolean parallelFourEdge(Point[] pc)
    {
        Point p0 = pc[0];
        Point p1 = pc[1];
        Point p2 = pc[2];
        Point p3 = pc[3];
        // Corners run p0,p1,p2,p3 around the quad, so p0p3 faces p1p2 and p0p1 faces p3p2. Each
        // Edge copies the coordinates, so its line equation keeps the original positions after a
        // corner is moved below.
        Edge e13 = new Edge(p0, p3);
        Edge e12 = new Edge(p1, p2);
        Edge e01 = new Edge(p0, p1);
        Edge e32 = new Edge(p3, p2);

        double a13 = e13.intersectionAngle(e12);
        double a01 = e01.intersectionAngle(e32);

        if (a13 <= 3 && a01 <= 3)
        {
            // 三个度以内的夹角基本可以认为是矩形啦
            return true;
        }

        double adiff = Math.abs(a13 - a01);
        double amax = Math.min(a13, a01);
        if (amax > 10 || (amax > 5 && adiff > 5))
        {
            // 四边形大于5度，并且不够平行
            return false;
        }

        // Correction runs only when one pair of sides is within 5 degrees and the other differs by
        // more than 5; e.g. a13=2 and a01=9 proceed, while a13=4 and a01=8 return here unchanged.
        if (!(amax < 5 && adiff > 5))
        {
            // 只有一组对边明显不平行时才进行校正
            return true;
        }

        double a03 = e01.intersectionAngle(e13);
        double a01_12 = e01.intersectionAngle(e12);
        double a32_13 = e32.intersectionAngle(e13);
        double a32_12 = e32.intersectionAngle(e12);

        double d13 = e13.length;
        double d12 = e12.length;
        double d01 = e01.length;
        double d32 = e32.length;

        if (a13 < a01)
        {
            double absdiffY01 = Math.abs(p0.y - p1.y);
            double absdiffY32 = Math.abs(p3.y - p2.y);

            // Proceeds only when the vertical spans of p0p1 and p3p2 differ by 15 px or more, one
            // span is at most 15 px, and both sides p0p3 and p1p2 lie within 25 degrees of
            // vertical.
            if (Math.abs(absdiffY01 - absdiffY32) < 15
                    || Math.min(absdiffY01, absdiffY32) > 15
                    || angleIntersection(e13.angle, 90) > 25
                    || angleIntersection(e12.angle, 90) > 25)
            {
                // y轴的最小差值大于15或者y轴的差值不够平行或者平行边太倾斜了
                return true;
            }

            double dlen = d01 - d32;
            // The end edge whose angles to the two sides are more unequal counts as skewed, and it
            // must be at least 15 px longer than the opposite end edge.
            if (Math.abs(a03 - a01_12) > Math.abs(a32_13 - a32_12))
            {
                if (dlen < 15)
                    return true;

                if (d13 > d12)
                {
                    // 需要移动p1
                    p1.y = p2.y - e13.height;
                    if (p3.y > p2.y)
                        p1.y += (p3.y - p2.y);

                    p1.x = (int) (e12.k * (double) p1.y + e12.n);
                }
                else
                {
                    // 需要移动p0
                    p0.y = p3.y - e12.height;
                    if (p2.y > p3.y)
                        p0.y += (p2.y - p3.y);

                    p0.x = (int) (e13.k * (double) p0.y + e13.n);
                }
            }
            else
            {
                if (-dlen < 15)
                    return true;

                if (d13 > d12)
                {
                    // 需要移动p2
                    p2.y = p1.y + e13.height;
                    if (p1.y > p0.y)
                        p2.y -= (p1.y - p0.y);

                    p2.x = (int) (e12.k * (double) p2.y + e12.n);
                }
                else
                {
                    // 需要移动p3
                    p3.y = p0.y + e12.height;
                    if (p0.y > p1.y)
                        p3.y -= (p0.y - p1.y);

                    p3.x = (int) (e13.k * (double) p3.y + e13.n);
                }
            }

            return true;
        }

        // Mirrors the branch above with the axes swapped: p0p3 and p1p2 are compared by horizontal
        // span, p0p1 and p3p2 must lie within 25 degrees of horizontal, and moved corners slide
        // along the y=a*x+c lines.
        double absdiffX03 = Math.abs(p0.x - p3.x);
        double absdiffX12 = Math.abs(p1.x - p2.x);
        if (Math.abs(absdiffX03 - absdiffX12) < 15
                || Math.min(absdiffX03, absdiffX12) > 15
                || angleIntersection(e01.angle, 0) > 25
                || angleIntersection(e32.angle, 0) > 25)
            return true;

        double dlen = d13 - d12;
        if (Math.abs(a03 - a32_13) > Math.abs(a01_12 - a32_12))
        {
            if (dlen < 15)
                return true;

            if (d01 > d32)
            {
                // 需要移动p3
                p3.x = p2.x - e01.width;
                if (p1.x > p2.x)
                    p3.x += (p1.x - p2.x);

                p3.y = (int) (e32.a * (double) p3.x + e32.c);
            }
            else
            {
                // 需要移动p0
                p0.x = p1.x - e32.width;
                if (p2.x > p1.x)
                    p0.x += (p2.x - p1.x);

                p0.y = (int) (e01.a * (double) p0.x + e01.c);
            }
        }
        else
        {
            if (-dlen < 15)
                return true;

            if (d01 > d32)
            {
                // 需要移动p2
                p2.x = p3.x + e01.width;
                if (p3.x > p0.x)
                    p2.x -= (p3.x - p0.x);

                p2.y = (int) (e32.a * (double) p2.x + e32.c);
            }
            else
            {
                // 需要移动p1
                p1.x = p0.x + e32.width;
                if (p0.x > p3.x)
                    p1.x -= (p0.x - p3.x);

                p1.y = (int) (e01.a * (double) p1.x + e01.c);
            }
        }
        return true;
    }

    public final ArrayList<Point> getShowingPoints()
    {
        ReentrantLock lock = this.lock;

        final ArrayList<Point> SHOWENPOINTS = new ArrayList<Point>();
        try
        {
            lock.lock();

            // getSmoothPoints returns its reused smoothPoints array, so copies are handed out; the
            // list stays empty when there is no valid average.
            showingPoints = getSmoothPoints(SystemClock.uptimeMillis());
            if (showingPoints != null && showingPoints.length == 4)
            {
                for (Point point : showingPoints)
                {
                    // 深度复制对象，防止线程安全问题
                    SHOWENPOINTS.add(new Point(point));
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        finally
        {
            lock.unlock();
        }

        return SHOWENPOINTS;
    }

    // 500ms钟之前的回调点进行参考
    private static final int s_smooth_before_ms = 500;
    // 失败状态中，连续多少个帧长度。才连续足够多的回调点
    private static final int s_fail_status_timeups = 5;
    public Point[] smoothPoints = null;
    public Point[] showingPoints = null;
    public long lastUpdateTime = -1;

    /**
     * Starts at 1 so the first output waits for s_fail_status_timeups frames.
     */
    public int failCount = 1;
    public int successCount = 0;

    public final Point[] getSmoothPoints(long update)
    {
        clearOverTimePoints(update);

        List<TimePoints> pc = pointsFlow;

        final int len = pc.size();
        // While succeeding, one stored frame is enough; after any failure, five are needed before
        // output resumes.
        final boolean validate = (failCount == 0 && len >= 1) ||
                (failCount > 0 && len >= s_fail_status_timeups);

        if (!validate)
        {
            // 缓存数量太少，说明目前引用帧检测失败，清除最近的记录，等待下一轮重新检测
            if (successCount > 0)
                pc.clear();

            successCount = 0;
            ++failCount;
            // Wraps to 50 instead of overflowing and stays above zero, so the fail-state rule
            // still holds; successCount wraps the same way.
            if (failCount > 1000)
                failCount = 50;

            return null;
        }

        if (smoothPoints == null)
        {
            smoothPoints = new Point[4];
            for (int i = 0; i < 4; ++i)
                smoothPoints[i] = new Point();
        }
        else
        {
            for (Point point : smoothPoints)
            {
                point.x = 0;
                point.y = 0;
            }
        }

        // Integer sums are divided by the size taken at entry, which truncates: x values 101 and
        // 104 average to 102.
        for (int i = 0; i < pc.size(); ++i)
        {
            Point[] points = pc.get(i).points;
            for (int j = 0; j < 4; ++j)
            {
                Point point = smoothPoints[j];
                point.x += points[j].x;
                point.y += points[j].y;
            }
        }

        for (int i = 0; i < 4; ++i)
        {
            Point point = smoothPoints[i];
            point.x /= len;
            point.y /= len;
        }

        ++successCount;
        failCount = 0;
        if (successCount > 1000)
            successCount = 50;

        return smoothPoints;
    }

    /**
     * Stores pc itself rather than a copy, after any in-place correction, so later changes to that
     * array alter the history.
     */
    public final void smoothRectPoints(long update, Point[] pc)
    {
        Point[] smoothPoints = this.smoothPoints;
        List<TimePoints> pointsFlow = this.pointsFlow;
        if (smoothPoints != null && pointsFlow.size() > 0)
        {
            Point[] lastPoints = pointsFlow.get(pointsFlow.size() - 1).points;
            ArrayList<Integer> smoothAt = new ArrayList<>();
            // 比较相邻回调点的偏离量，如果只有一个点偏离过大，那么如果另外3个点和历史记录偏离较小，那么就可以把这个点校正一下。
            for (int i = 0; i < 4; ++i)
            {
                Point p0 = lastPoints[i];
                Point p1 = pc[i];
                // A corner deviates when either frame lacks it or when it moved 20 px or more in x
                // or y from the last stored frame.
                if (!(p0 != null && p1 != null && Math.abs(p0.x - p1.x) < 20 && Math.abs(p0.y - p1.y) < 20))
                    smoothAt.add(i);
            }
            // Only a lone outlier is corrected: it takes its smoothed position plus the offset of
            // the next corner (3 uses 0) from that corner's own smoothed position; e.g. if corner
            // 1 was smoothed at (300,100) and corner 2 now sits 3 px right and 2 px up, corner 1
            // becomes (303,98).
            if (smoothAt.size() == 1)
            {
                // 误差过大的点索引
                int si0 = smoothAt.get(0);
                int si1 = (si0 + 1) % 4;

                // 以this.smoothPoints的位置为基础，另一点的偏移量+smoothPoints计算dst点的坐标
                double diffX = pc[si1].x - smoothPoints[si1].x;
                double diffY = pc[si1].y - smoothPoints[si1].y;
                pc[si0].x = (int) (smoothPoints[si0].x + diffX);
                pc[si0].y = (int) (smoothPoints[si0].y + diffY);
            }
        }

        pointsFlow.add(new TimePoints(update, pc));
        clearOverTimePoints(update);
    }

    /**
     * Drops head frames older than 1500 ms, relying on ascending append order. After more than 50
     * successes it keeps only the newest 5, and it empties the list once the newest frame is over
     * 1000 ms old.
     */
    public final void clearOverTimePoints(long currentTime)
    {
        List<TimePoints> pc = pointsFlow;

        for (int i = 0, count = pc.size(); pc.size() > 0 && i < count; ++i)
        {
            TimePoints tmp = pc.get(0);
            if (currentTime - tmp.upMillis > s_smooth_before_ms * 3)
                pc.remove(0);
        }

        if (successCount > 50)
        {
            while (pc.size() > 5)
                pc.remove(0);
        }

        if (pc.size() > 0 && currentTime - pc.get(pc.size() - 1).upMillis > 1000)
        {
            pc.clear();
        }
    }

    /**
     * Keeps only the newest frame and recomputes; in the success state that frame is enough,
     * otherwise the result is null and failCount grows.
     */
    public final void onZoomEnd()
    {
        List<TimePoints> pc = pointsFlow;

        ReentrantLock lock = this.lock;
        try
        {
            lock.lock();
            while (pc.size() > 1)
                pc.remove(0);

            showingPoints = getSmoothPoints(SystemClock.uptimeMillis());
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        finally
        {
            lock.unlock();
        }

    }

    /**
     * Read once per instance from the first slide-scan config entry and truncated to int.
     */
    public final int mUpdateInterval = (int) JsonConfig.mDeviceConfigHolder.mSlideScanConfigs[0];
}
