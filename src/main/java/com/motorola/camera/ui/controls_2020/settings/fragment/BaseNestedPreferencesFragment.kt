/*
 * Base for settings sub-screens that set the host activity's header title and route the platform
 * back callback to the activity's back dispatcher. The callback is registered on resume and
 * unregistered on pause, so it is held only while the fragment is in the foreground. Both
 * lifecycle methods cast the activity to SettingsActivity and would throw under any other host.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import androidx.annotation.StringRes
import androidx.annotation.XmlRes
import com.motorola.camera.ui.controls_2020.OnBackInvokedCallbackHelper
import com.motorola.camera.ui.controls_2020.OnBackInvokedCallbackImpl
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity

open class BaseNestedPreferencesFragment(
    @XmlRes resId: Int,
    @StringRes val titleRes: Int
) : BasePreferencesFragment(resId), OnBackInvokedCallbackImpl {
    override fun onBackInvoked() {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    /**
     * Final so subclasses cannot skip the unregister step and leave a stale callback registered on
     * the activity.
     */
    final override fun onPause() {
        super.onPause()
        OnBackInvokedCallbackHelper.OnBackInvokedCallbackHolder.holder.unRegisterCallback(
            activity as SettingsActivity,
            this
        )
    }

    final override fun onResume() {
        super.onResume()
        val settingsActivity = activity as SettingsActivity
        settingsActivity.apply {
            setHeaderTitle(titleRes)
        }
        OnBackInvokedCallbackHelper.OnBackInvokedCallbackHolder.holder.registerCallback(settingsActivity, this)
    }
}
