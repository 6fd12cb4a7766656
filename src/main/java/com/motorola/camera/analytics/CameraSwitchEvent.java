/*
 * Records one camera switch. addData copies the source and destination camera and mode from the
 * caller's Bundle, computes the switch duration from a start time kept in the shared context, and
 * maps the switch type to a trigger name. It then removes the switch keys from the context, so the
 * next switch must store a fresh start time.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


/**
 * Data recorded when switching Cameras
 */
public final class CameraSwitchEvent extends LogEvent
{
    // Switch type to reported trigger name
    public static final SparseArray<String> sSwitchTypeMap = new SparseArray<>();

    static
    {
        sSwitchTypeMap.put(0, "TOUCH");
        sSwitchTypeMap.put(1, "GSTR");
        sSwitchTypeMap.put(2, "AOV");
    }

    @Override
    public final void addData(@NonNull SynchronizedBundle context, @NonNull Bundle bundle, @Nullable Object data)
    {
        Bundle camSwitchInfo = (Bundle) data;

        // Each of the four fields is copied only when present, under a key with the underscore
        // removed; absent ones are left out of the event.
        if (camSwitchInfo.containsKey("SRC_CAM"))
        {
            bundle.putInt("SRCCAM",
                          camSwitchInfo.getInt("SRC_CAM"));
        }

        if (camSwitchInfo.containsKey("SRC_MODE"))
        {
            bundle.putInt("SRCMODE",
                          camSwitchInfo.getInt("SRC_MODE"));
        }

        if (camSwitchInfo.containsKey("DEST_CAM"))
        {
            bundle.putInt("DESTCAM",
                          camSwitchInfo.getInt("DEST_CAM"));
        }

        if (camSwitchInfo.containsKey("DEST_MODE"))
        {
            bundle.putInt("DESTMODE",
                          camSwitchInfo.getInt("DEST_MODE"));
        }

        // Elapsed milliseconds since the stored start: a start of 10000 read at 10450 gives 450.
        bundle.putLong("SWITCHTIME", SystemClock.elapsedRealtime() - context.getLong("SWITCHTIME"));

        // A missing SWITCH_TYPE reads as 0, which maps to TOUCH; a type outside 0 to 2 finds no
        // entry, so null is put.
        int reason = camSwitchInfo.getInt("SWITCH_TYPE", 0);
        String reasonString = sSwitchTypeMap.get(reason);
        bundle.putString("SWITCHTRIGGER", reasonString);
        context.remove("SWITCHTRIGGER");
        context.remove("SWITCHTIME");
    }

    @NonNull
    @Override
    @SuppressWarnings("unused")
    public final String getEventVersion()
    {
        return "1.7";
    }

    @NonNull
    @Override
    public final AnalyticsService.EventType getEventType()
    {
        return AnalyticsService.EventType.CAMERA_SWITCHED;
    }
}
