package com.motorola.camera.analytics;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.motorola.camera.HandlerCallback;

import java.util.ArrayList;

/**
 * Receives analytics data on its own background thread.
 */
public final class AnalyticsService
{
    // Main handler to handle all of the messaging with our thread.
    @NonNull
    public final Handler mServiceHandler;

    /**
     * Instantiates this service. This constructor starts a background thread whose
     * looper handles the messages to this service.
     */
    public AnalyticsService() {
        // Each instance starts its own thread, which is never quit here, so create one service and
        // reuse it.
        final HandlerThread thread = new HandlerThread("AnalyticsService");
        thread.start();
        // All messages are handled in order on that thread's looper.
        mServiceHandler = new Handler(thread.getLooper(), new HandlerCallback(1));
    }

    /**
     * Turns each bundle value into a typed entry; value types other than the six listed are
     * skipped.
     */
    @NonNull
    public static ArrayList<CheckInEntry> mapBundleToEntries(Bundle state) {
        ArrayList<CheckInEntry> entries = new ArrayList<>();
        // Keys come in the bundle's iteration order, so sort the entries if order matters.
        for (String key : state.keySet()) {
            Object entry = state.get(key);
            // 1 marks an unsupported type, and the switch adds nothing for it.
            int typeCode = 1;
            if (entry instanceof String) {
                typeCode = 2;
            } else if (entry instanceof Boolean) {
                typeCode = 6;
            } else if (entry instanceof Integer) {
                typeCode = 3;
            } else if (entry instanceof Double) {
                typeCode = 4;
            } else if (entry instanceof Long) {
                typeCode = 5;
            } else if (entry instanceof ArrayList) {
                typeCode = 7;
            }
            // The switch runs on the ordinal of the code, one less than typeCode: String 2 lands on case
            // 1, ArrayList 7 on case 6.
            switch (typeCode - 1) {
                case 1:
                    // The last argument selects the setter in CheckInIntEntry: 5 String, 0
                    // Integer, 2 Double, 4 Long, 1 Boolean, 3 ArrayList.
                    entries.add(new CheckInEntry.CheckInIntEntry(key, (String) entry, 5));
                    break;
                case 2:
                    entries.add(new CheckInEntry.CheckInIntEntry(key, (Integer) entry, 0));
                    break;
                case 3:
                    entries.add(new CheckInEntry.CheckInIntEntry(key, (Double) entry, 2));
                    break;
                case 4:
                    entries.add(new CheckInEntry.CheckInIntEntry(key, (Long) entry, 4));
                    break;
                case 5:
                    entries.add(new CheckInEntry.CheckInIntEntry(key, (Boolean) entry, 1));
                    break;
                case 6:
                    entries.add(new CheckInEntry.CheckInIntEntry(key, (ArrayList) entry, 3));
                    break;
            }
        }
        return entries;
    }

/**
 * Types of analytics events.
 */
public enum EventType
{
    /**
     * Constant order gives each ordinal, so add new types only at the end.
     */
    CAMERA_READY,
    CAMERA_SWITCHED,
    SHOT_TO_SHOT,
    POST_CAPTURE,
    USER_EXITED_APP,
    OBJECT_DETECTION,
    WIDGET_TAP,
    POST_DOC_EDIT,
}
}
