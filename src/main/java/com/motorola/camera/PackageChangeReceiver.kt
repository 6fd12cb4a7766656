/*
 * Reacts to package-changed broadcasts by updating the quick-launch shortcuts. If any changed
 * component name contains a fixed photos package string, it schedules McfTaskRunnable(5) on the
 * foreground handler 500 ms later.
 */
package com.motorola.camera

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.motorola.camera.mcf.McfTaskRunnable
import com.motorola.camera.utility.ForegroundRunner

class PackageChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (null == intent) {
            return
        }
        val broadcastAction = intent.action
        if (Intent.ACTION_PACKAGE_CHANGED == broadcastAction) {
            QuickLaunchShortcutHelper.editQuickLaunchShortcuts(true)

            val packageList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST)
            // Each name is mapped to a contains test and the results are OR-ed together; a missing
            // extra gives false.
            val mcfProcessReset = packageList?.map {
                it.contains("com.google.android.apps.photos")
            }?.reduce { acc, b -> acc || b } ?: false

            if (mcfProcessReset) {
                ForegroundRunner.getHandler().postDelayed(McfTaskRunnable(5), 500)
            }
        }
    }
}
