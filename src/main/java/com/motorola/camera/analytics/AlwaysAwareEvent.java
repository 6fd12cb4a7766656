/*
 * Turns an AlwaysAwareData sample, passed in as the event data, into a version 1.6
 * OBJECT_DETECTION analytics event. Eight of its fields go into the event bundle, each through the
 * record call of the matching static attribute key.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.motorola.camera.analytics.Attributes.IntegerAttribute;

import com.motorola.camera.analytics.Attributes.LongAttribute;
import com.motorola.camera.ui.widgets.gl.BooleanAttribute;

/**
 * Data recorded for a detected object
 */
public final class AlwaysAwareEvent extends LogEvent
{
    // Attribute keys recorded with this event
    public static final LongAttribute SCAN_DURATION = new LongAttribute("SCNTME", true);
    public static final IntegerAttribute OBJECT_TYPE = new IntegerAttribute("TYPE");
    public static final IntegerAttribute ACTION = new IntegerAttribute("ACTION");
    public static final LongAttribute NUM_FIELDS = new LongAttribute("FLDS", true);
    public static final LongAttribute TIME_AT_DETECTION = new LongAttribute("EVTTME", true);
    public static final IntegerAttribute NETWORK_TYPE = new IntegerAttribute("NETTYPE");
    public static final IntegerAttribute NETWORK_SUBTYPE = new IntegerAttribute("NETSUB");
    public static final BooleanAttribute GEO_AVAILABLE = new BooleanAttribute("GEO");

    @NonNull
    @Override
    public final String getEventVersion()
    {
        return "1.6";
    }

    @NonNull
    @Override
    public final AnalyticsService.EventType getEventType()
    {
        return AnalyticsService.EventType.OBJECT_DETECTION;
    }

    @Override
        public final void addData(@NonNull SynchronizedBundle context, @NonNull Bundle bundle,
                @Nullable final Object eventData)
    {
        // eventData must be an AlwaysAwareData: another type fails this cast, and null fails at
        // the first field read, so in both cases nothing is written to the bundle.
        final AlwaysAwareData alwaysAwareData = (AlwaysAwareData) eventData;
        SCAN_DURATION.record(bundle, alwaysAwareData.scanTime);
        // mType is 265 unless the caller set it, from getMCheckInData(9) + 256.
        OBJECT_TYPE.record(bundle, alwaysAwareData.mType);
        ACTION.record(bundle, alwaysAwareData.action);
        NUM_FIELDS.record(bundle, alwaysAwareData.totFields);
        TIME_AT_DETECTION.record(bundle, alwaysAwareData.detectionTime);
        NETWORK_TYPE.record(bundle, alwaysAwareData.networkType);
        NETWORK_SUBTYPE.record(bundle, alwaysAwareData.networkSubtype);
        GEO_AVAILABLE.record(bundle, alwaysAwareData.geoAvailable);
    }
}
