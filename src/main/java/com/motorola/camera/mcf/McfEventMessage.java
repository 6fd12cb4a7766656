package com.motorola.camera.mcf;

import android.os.Bundle;

import com.motorola.camera.analytics.AnalyticsService;

/**
 * One analytics event as LogEvent posts it to the analytics service handler (message 1): the
 * event type, its format version and its data.
 */
public final class McfEventMessage {
    public final AnalyticsService.EventType mEventType;
    public final String mEventVersion;
    public final Bundle mData;

    public McfEventMessage(AnalyticsService.EventType eventType, String eventVersion, Bundle data) {
        mEventType = eventType;
        mEventVersion = eventVersion;
        mData = data;
    }
}
