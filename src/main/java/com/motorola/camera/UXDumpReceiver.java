/*
 * Handles the DUMP_XML broadcast by posting a UX_DUMP notification through the shared Notifier,
 * but only when Util.KPI is set.
 */
package com.motorola.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.motorola.camera.settings.SettingsHelper;

public final class UXDumpReceiver extends BroadcastReceiver {
    public UXDumpReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        Byte trueByte = SettingsHelper.TRUE_BYTE;
        // When KPI is off, every broadcast is ignored whatever its action.
        if (!Util.KPI)
            return;

        String action = intent.getAction();
        if ("com.motorola.actions.camera.DUMP_XML".equals(action)) {
            Notifier.sNotifier.postNotify(
                    Notifier.TYPE.UX_DUMP, null);
        }
    }
}
