package com.motorola.camera.ui.widgets.gl;

import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;

import androidx.media3.common.util.ListenerSet$$ExternalSyntheticLambda0;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier$TYPE;
import com.motorola.camera.analytics.AnalyticsHelper;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$Align;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$ToastFeatureBuilder;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Smooths noisy corner detections by averaging the last 5 quads. Its handler schedules the
 * no-detection toast: message 0 carries a show or hide flag, and message 1 fires 1 s after the
 * last frame.
 */
public final class DocScanUiComponent$PointFilter {
    public final Handler mHandler;
    public volatile boolean mLastIsAvailable = true;
    public long mLastTime = 0;
    public final LinkedList<List<Point>> mPointsFlow = new LinkedList<>();
    public ArrayList<Point> mShowingPoint;
    public final DocScanUiComponent owner;

    public DocScanUiComponent$PointFilter(DocScanUiComponent owner) {
        this.owner = owner;
        this.mHandler = new Handler(new ListenerSet$$ExternalSyntheticLambda0(this, 9));
    }

    public void addPoints(Point[] points) {
        synchronized (this) {
            if (this.mShowingPoint != null) {
                // Compares against the oldest buffered frame. Any corner that moved 20px or more
                // in x or y is counted as jumped.
                List<Point> list = this.mPointsFlow.getFirst();
                ArrayList<Integer> close = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    Point point = list.get(i);
                    Point point1 = points[i];
                    if (!(point != null && point1 != null && Math.abs(point.x - point1.x) < 20 && Math.abs(point.y - point1.y) < 20)) {
                        close.add(Integer.valueOf(i));
                    }
                }
                // A single corner that jumped is moved by the offset of the following corner
                if (close.size() == 1) {
                    // For example, if corner 2 jumped, it is moved by corner 3's offset from the
                    // shown quad, which keeps one bad corner from skewing the shape.
                    int near = (close.get(0).intValue() + 1) % 4;
                    int dX = points[near].x - this.mShowingPoint.get(near).x;
                    int dY = points[near].y - this.mShowingPoint.get(near).y;
                    points[close.get(0).intValue()].set(this.mShowingPoint.get(close.get(0).intValue()).x + dX, this.mShowingPoint.get(close.get(0).intValue()).y + dY);
                }
            }
            // Arrays.asList wraps the caller's array, so the corner adjusted above is the one
            // stored.
            this.mPointsFlow.add(Arrays.asList(points));
            if (this.mPointsFlow.size() > 5) {
                this.mPointsFlow.removeFirst();
            }
            this.mHandler.removeMessages(1);
            Handler handler = this.mHandler;
            handler.sendMessageDelayed(handler.obtainMessage(1), 1000L);
            this.owner.checkSmartScale(this.mShowingPoint);
        }
    }

    /**
     * Averages each corner over the buffered frames using integer division. For example, x values
     * of 10, 11 and 13 give 11. An empty buffer returns an empty list and leaves mShowingPoint
     * unchanged.
     */
    public final ArrayList<Point> getPoints() {
        ArrayList<Point> newShowingPonit = new ArrayList<>();
        int flowLength = this.mPointsFlow.size();
        if (flowLength != 0) {
            for (int i = 0; i < 4; i++) {
                newShowingPonit.add(new Point());
            }
            for (int i2 = 0; i2 < flowLength; i2++) {
                List<Point> rectPoints = this.mPointsFlow.get(i2);
                for (int j = 0; j < 4; j++) {
                    Point originPos = newShowingPonit.get(j);
                    originPos.offset(rectPoints.get(j).x, rectPoints.get(j).y);
                }
            }
            for (int j2 = 0; j2 < 4; j2++) {
                newShowingPonit.get(j2).set(newShowingPonit.get(j2).x / flowLength, newShowingPonit.get(j2).y / flowLength);
            }
            this.mShowingPoint = newShowingPonit;
            this.mLastTime = SystemClock.uptimeMillis();
        }
        return newShowingPonit;
    }

    public final boolean isAvailable() {
        boolean newIsAvailable;
        int flowLength = this.mPointsFlow.size();
        // A hide message is sent only on the change to available. A show message is queued with a
        // 4 s delay only on the change to unavailable.
        if (flowLength >= 5) {
            if (!this.mLastIsAvailable) {
                this.mHandler.removeMessages(0);
                Handler handler = this.mHandler;
                handler.sendMessage(handler.obtainMessage(0, false));
            }
            newIsAvailable = true;
        } else {
            newIsAvailable = false;
            if (this.mLastIsAvailable) {
                Handler handler2 = this.mHandler;
                handler2.sendMessageDelayed(handler2.obtainMessage(0, true), 4000L);
            }
        }
        this.mLastIsAvailable = newIsAvailable;
        return newIsAvailable;
    }

    /**
     * When there is no detection, resets the toast messages, optionally shows a 4 s toast, and
     * queues a show message for 5 s later. It records whether a toast was shown for analytics.
     */
    public void resendDelayMessage(boolean isNeedToast, boolean isSlideMode) {
        boolean isShowToast = false;
        if ((isSlideMode && this.owner.slidePointTuning.getShowingPoints().isEmpty()) || (!isSlideMode && this.mPointsFlow.isEmpty())) {
            if (isNeedToast) {
                this.mHandler.removeMessages(0);
            } else {
                this.mHandler.removeCallbacksAndMessages(null);
            }
            Handler handler = this.mHandler;
            handler.sendMessage(handler.obtainMessage(0, false));
            if (isNeedToast) {
                isShowToast = true;
                ToastUIComponent$ToastFeatureBuilder builder = new ToastUIComponent$ToastFeatureBuilder(R.string.document_no_detection_toast);
                builder.mAlignment = ToastUIComponent$Align.CENTER;
                builder.duration(4000);
                Notifier.sNotifier.notify(Notifier$TYPE.SHOW_TOAST, builder.build());
            }
            Handler handler2 = this.mHandler;
            handler2.sendMessageDelayed(handler2.obtainMessage(0, true), 5000L);
        }
        AnalyticsHelper analytics = CameraApp.sInstance.getAnalytics();
        analytics.mSessionValues.putBoolean("ANALYTICS_DOC_SCAN_TOAST", isShowToast);
    }
}
