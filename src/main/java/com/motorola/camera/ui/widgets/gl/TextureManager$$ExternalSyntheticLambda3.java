package com.motorola.camera.ui.widgets.gl;

import android.os.SystemClock;
import android.util.Log;

import androidx.media3.exoplayer.ExoPlayerImpl$ComponentListener;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector$$ExternalSyntheticLambda0;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.motorola.camera.Util;

import java.util.Iterator;

/**
 * Shared runnable. Case 0 applies a new orientation to every GL component; cases 1 and 2 report
 * media3 video events.
 */
public final /* synthetic */ class TextureManager$$ExternalSyntheticLambda3 implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ int f$1;
    public final /* synthetic */ long f$2;

    public /* synthetic */ TextureManager$$ExternalSyntheticLambda3(int intArg, int classId, long longArg, Object receiver) {
        this.$r8$classId = classId;
        this.f$0 = receiver;
        this.f$1 = intArg;
        this.f$2 = longArg;
    }

    /**
     * Always builds case 2, the video event with the long argument first.
     */
    public /* synthetic */ TextureManager$$ExternalSyntheticLambda3(int intArg, long longArg, VideoRendererEventListener.EventDispatcher eventDispatcher) {
        this.$r8$classId = 2;
        this.f$0 = eventDispatcher;
        this.f$2 = longArg;
        this.f$1 = intArg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int classId = this.$r8$classId;
        long longArg = this.f$2;
        int intArg = this.f$1;
        Object receiver = this.f$0;
        switch (classId) {
            case 0:
                TextureManager textureManager = (TextureManager) receiver;
                // In the debug log, dur covers the time since the caller's timestamp (longArg),
                // queueing included. dur2 covers only the rotate loop.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                textureManager.mOrientation = intArg;
                Iterator it = textureManager.mComponents.values().iterator();
                while (it.hasNext()) {
                    iGlComponent icomponent = (iGlComponent) it.next();
                    if (icomponent != null) {
                        icomponent.onRotate(intArg);
                    }
                }
                if (Util.KPI_DEBUG) {
                    Log.d("TextureManager", String.format("onRotate ori:%s, dur:%s, dur2:%s", Integer.valueOf(intArg), Long.valueOf(SystemClock.elapsedRealtime() - longArg), Long.valueOf(SystemClock.elapsedRealtime() - elapsedRealtime)));
                }
                return;
            case 1:
                ExoPlayerImpl$ComponentListener exoPlayerImpl$ComponentListener = (ExoPlayerImpl$ComponentListener) ((VideoRendererEventListener.EventDispatcher) receiver).listener;
                int sdkInt = androidx.media3.common.util.Util.SDK_INT;
                DefaultAnalyticsCollector defaultAnalyticsCollector = (DefaultAnalyticsCollector) exoPlayerImpl$ComponentListener.this$0.analyticsCollector;
                AnalyticsListener.EventTime generateEventTime = defaultAnalyticsCollector.generateEventTime(defaultAnalyticsCollector.mediaPeriodQueueTracker.playingMediaPeriod);
                // Event id 1018 takes the int and then the long; 1021 below takes them in the
                // opposite order.
                defaultAnalyticsCollector.sendEvent(generateEventTime, 1018, new DefaultAnalyticsCollector$$ExternalSyntheticLambda0(generateEventTime, intArg, longArg));
                return;
            default:
                ExoPlayerImpl$ComponentListener exoPlayerImpl$ComponentListener2 = (ExoPlayerImpl$ComponentListener) ((VideoRendererEventListener.EventDispatcher) receiver).listener;
                int sdkInt2 = androidx.media3.common.util.Util.SDK_INT;
                DefaultAnalyticsCollector defaultAnalyticsCollector2 = (DefaultAnalyticsCollector) exoPlayerImpl$ComponentListener2.this$0.analyticsCollector;
                AnalyticsListener.EventTime generateEventTime2 = defaultAnalyticsCollector2.generateEventTime(defaultAnalyticsCollector2.mediaPeriodQueueTracker.playingMediaPeriod);
                defaultAnalyticsCollector2.sendEvent(generateEventTime2, 1021, new DefaultAnalyticsCollector$$ExternalSyntheticLambda0(generateEventTime2, longArg, intArg));
                return;
        }
    }
}
