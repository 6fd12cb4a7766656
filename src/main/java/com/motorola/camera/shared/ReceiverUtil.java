/*
 * Null-tolerant wrappers for registering and unregistering broadcast receivers. Registration
 * passes an exported or not-exported flag when Util.isAtLeastBuildVersion(33) holds, and uses the
 * flagless overload otherwise.
 */
package com.motorola.camera.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import kotlin.jvm.internal.Intrinsics;

public abstract class ReceiverUtil {
    public static final Intent registerReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, boolean exported) {
        Intrinsics.checkNotNullParameter(intentFilter, "filter");
        // A null context or receiver registers nothing and yields null.
        if (context == null || broadcastReceiver == null) {
            return null;
        }
        if (!Util.isAtLeastBuildVersion(33)) {
            return context.registerReceiver(broadcastReceiver, intentFilter);
        }
        return context.registerReceiver(broadcastReceiver, intentFilter, exported ? 2 : 4);
    }

    public static final void unregisterReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        if (context == null || broadcastReceiver == null) {
            return;
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is swallowed so that repeated calls do nothing.
        try {
            context.unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
    }
}
