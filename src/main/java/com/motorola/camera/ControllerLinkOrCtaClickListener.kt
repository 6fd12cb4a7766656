/*
 * Handles a dialog click where classId decides what target and extra are. Value 0 treats them as a
 * Controller and a URI string, and opens that URI with a VIEW intent. Any other value treats them
 * as a MotoCtaAdvanceDialog and a LocationSwitchComponent: it stores the CTA advance permission as
 * granted, closes the dialog, and signals a handler. A target or extra of the wrong type fails its
 * cast with ClassCastException.
 */
package com.motorola.camera

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.settings.preferences.LocationSwitchComponent
import com.motorola.tools.myui.ctadialog.MotoCtaAdvanceDialog

class ControllerLinkOrCtaClickListener(private val target: Any, private val extra: Any,private val classId: Int) : DialogInterface.OnClickListener {
    public override fun onClick(dialog: DialogInterface, which: Int) {
        when (classId) {
            0 -> {
            (target as Controller).run {
                (extra as String).run { ->
                    val intent: Intent = Intent("android.intent.action.VIEW", Uri.parse(this))
                    mActivityContext.startActivity(intent)
                }
            }
        }
            else -> {
                (target as MotoCtaAdvanceDialog).run ctaDialog@{
                (extra as LocationSwitchComponent).run { ->
                    val setting = SettingsManager.get(SettingsManager.CTA_ADVANCE_PERMISSIONS)
                    // Writes true through the setting's own persist behavior, so the value is
                    // stored the way that setting defines.
                    setting.mPersistBehavior.performWrite(setting, true)
                    // Dismisses only a dialog that is still showing.
                    if (this@ctaDialog.isShowing()) {
                        this@ctaDialog.dismiss()
                    }
                    // Sends an empty message with what = 1; the handler that receives it decides
                    // what that message means.
                    handler.sendEmptyMessage(1)
                }
            }
        }
        }
    }

}
