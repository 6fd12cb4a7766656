/*
 * A location switch row. A tap writes the allow setting and, when turning on, requests the
 * location change. On PRC builds where neither stored CTA permission is granted, it first shows a
 * CTA consent dialog, and that dialog's positive button resumes the request through handler. While
 * the row is attached, locationChangeListener follows the location status setting. It is
 * registered in onAttached and removed in onDetached.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.view.ContextThemeWrapper

import androidx.preference.PreferenceViewHolder

import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.Util
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera.ui.controls_2020.settings.preferences.generic.HighlightSwitchPreference
import com.motorola.camera.ui.controls_2020.settings.preferences.util.HighlightAnimation
import com.motorola.camera3.R
import com.motorola.tools.myui.ctadialog.MotoCtaAdvanceDialog
import com.motorola.tools.myui.ctadialog.PrivacyLinkSpan

import java.util.HashMap

import com.motorola.camera.ControllerLinkOrCtaClickListener
import com.motorola.camera.LocationChangeRunnable

class LocationSwitchComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                     defStyleAttr: Int = R.attr.switchPreferenceCompatStyle, defStyleRes: Int = 0)
        : HighlightSwitchPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Returns true only for what == 1, so any other message is reported as unhandled and falls
     * through to Handler.handleMessage.
     */
    val handler = Handler(Looper.getMainLooper()) { msg ->
        // Message 1 comes from the CTA dialog's positive button (ControllerLinkOrCtaClickListener).
        if (msg.what == 1) requestLocationChange(context)
        msg.what == 1
    }
    /**
     * Not set in this class. While it is true, every bind schedules the flash again, not just the
     * first one.
     */
    var shouldAnimate = false;

    val locationChangeListener = LocationChangeListener()

    override fun onAttached() {
        super.onAttached()
        SettingsManager.registerChangeListener(SettingsManager.GEO_LOCATION_STATUS,
                locationChangeListener)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        if (shouldAnimate) {
            val animation = Runnable {
                // The same row flash as HighlightDropDownCategory.highlight.
                HighlightAnimation.highlightAnimation(holder.itemView, context.getColor(R.color.white_20),
                        context.getColor(R.color.settings_list_background))
            }
            holder.itemView.postDelayed(animation, 1000)
        }
    }

    override fun onClick() {
        // super.onClick is not called, so mChecked still holds the old state. A tap on a checked
        // row therefore gives enable = false.
        val enable = !mChecked
        SettingsManager.set(SettingsManager.GEO_LOCATION_ALLOW, enable)
        // to refresh UI display
        if(!enable){
            // Only the off case changes the switch here. The on paths leave setChecked uncalled in
            // this method.
            setChecked(false)
        }else{
            if (Util.isPrcBuild()) {
                // Both persisted CTA permission values are read before deciding
                val allPermissions = SettingsManager.get(SettingsManager.CTA_ALL_PERMISSIONS)
                allPermissions.mPersistBehavior.performRead(allPermissions)
                // Each cast to Boolean runs right after performRead, so mPersistedValue must be a
                // non-null Boolean at that point.
                val allGranted = allPermissions.mPersistBehavior.mPersistedValue as Boolean
                val advancePermissions = SettingsManager.get(SettingsManager.CTA_ADVANCE_PERMISSIONS)
                advancePermissions.mPersistBehavior.performRead(advancePermissions)
                val advanceGranted = advancePermissions.mPersistBehavior.mPersistedValue as Boolean
                // If either permission is granted, the dialog is skipped and the flow falls
                // through to requestLocationChange.
                if (!allGranted && !advanceGranted) {
                    val dialog = MotoCtaAdvanceDialog(
                            ContextThemeWrapper(context, R.style.CtaTheme))
                    val text = context.resources.getString(R.string.cta_privacy_statement)
                    val privacyResId = context.resources.getString(R.string.cta_privacy_file_name)
                    val privacyDisclaimer = SpannableString(text)
                    val startIndex = text.indexOf(privacyResId)
                    // If the file name is absent from the statement, the text is shown without a
                    // link. Otherwise the span reaches one character past each end of the name: a
                    // name at index 10 with length 8 gives a span from 9 to 19.
                    if (startIndex >= 0) {
                        privacyDisclaimer.setSpan(
                                PrivacyLinkSpan(context, this, 2), startIndex - 1, startIndex +
                                privacyResId.length + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    val permissionDescResMap = HashMap<Int, Int>()
                    permissionDescResMap[1001] = R.string.cta_access_network
                    permissionDescResMap[1002] = R.string.cta_access_location
                    dialog.context.getString(R.string.app_name)
                    dialog.isOnlyPermission = false
                    dialog.privacyContent = privacyDisclaimer
                    dialog.permissionHeaderDesc = dialog.context.getString(R.string.cta_reading_guide)
                    dialog.setPermissionDescriptionResMap(permissionDescResMap)
                    // At this point the allow setting is already true. The negative listener uses
                    // classId 2, which only dismisses the dialog, so it leaves that value as it
                    // is.
                    dialog.positiveButtonClickListener = ControllerLinkOrCtaClickListener(dialog, this, 1)
                    dialog.negativeButtonClickListener = LocationDismissClickListener(2)
                    dialog.show()
                    // This return skips requestLocationChange until the dialog's positive button
                    // calls it through handler.
                    return;
                }
            }
            requestLocationChange(context)
        }
    }

    override fun onDetached() {
        super.onDetached()
        SettingsManager.unregisterChangeListener(SettingsManager.GEO_LOCATION_STATUS,
                locationChangeListener)
    }

    /**
     * Reached both from onClick and from handler. It casts the given context to SettingsActivity
     * and queues a LocationChangeRunnable for this row on that activity's UI thread.
     */
    fun requestLocationChange(context: Context) {
        val activity = context as SettingsActivity
        activity.runOnUiThread(LocationChangeRunnable(activity, this, true, 5))
    }
}
