/*
 * Manages the settings screen's lifetime. onCreate adds the root fragment and notifier listeners,
 * and registers the screen-off receiver on secure launch. onDestroy undoes each of these in turn.
 * A SettingsManagerBridge listener on the shared preferences is attached on each resume and
 * detached on each pause. SettingsActivityToastRunnable and SettingsActivityUiRunnable call the
 * public toast methods and finish(). showToast and hideToast share a single toast reference, so at
 * most one toast from this activity is shown at a time.
 */
package com.motorola.camera.ui.controls_2020.settings.activity

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.motorola.camera.Camera
import com.motorola.camera.CameraApp
import com.motorola.camera.Notifier
import com.motorola.camera.SharedBroadcastReceiver
import com.motorola.camera.fsm.camera.modes.SharedNotifierListener
import com.motorola.camera.shared.ReceiverUtil
import com.motorola.camera.ui.controls_2020.settings.controller.SettingsManagerBridge
import com.motorola.camera.ui.controls_2020.settings.fragment.GeneralSettingsFragment

/**
 * Hosts the settings screens: GeneralSettingsFragment is the root and the nested screens replace
 * it in the same container. Opened over the lock screen, it finishes on screen off; it also
 * finishes when a secure camera starts.
 */
class SettingsActivity : AppCompatActivity() {
    /**
     * Receives the three LISTENED_TYPES notifications; added in onCreate and removed in onDestroy.
     */
    private val notifierListener = SharedNotifierListener(this, 9)
    /**
     * Registered only on a secure launch.
     */
    private val secureScreenOffReceiver = SharedBroadcastReceiver(this, 16)
    /**
     * Lets onDestroy unregister the receiver only when onCreate registered it.
     */
    private var secureReceiverRegistered = false
    private var settingsBridge: SettingsManagerBridge? = null
    private var toast: Toast? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation. After a recreation the fragment manager restores the fragments
        // itself, and adding another here would stack a second root.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, GeneralSettingsFragment())
                .commit()
        }
        for (type in LISTENED_TYPES) {
            Notifier.addListener(type, notifierListener)
        }
        if (Camera.isSecureLaunch()) {
            // Lets the activity appear over the lock screen.
            setShowWhenLocked(true)
            ReceiverUtil.registerReceiver(this, secureScreenOffReceiver,
                IntentFilter(Intent.ACTION_SCREEN_OFF), false)
            secureReceiverRegistered = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, so stored changes reach the fragment only while the activity is in
        // the foreground.
        registerSettingsBridge(true)
    }

    override fun onPause() {
        registerSettingsBridge(false)
        super.onPause()
    }

    override fun onDestroy() {
        for (type in LISTENED_TYPES) {
            Notifier.removeListener(type, notifierListener)
        }
        if (secureReceiverRegistered) {
            ReceiverUtil.unregisterReceiver(this, secureScreenOffReceiver)
            secureReceiverRegistered = false
        }
        // Cancels a toast that would otherwise outlive the activity.
        hideToast()
        super.onDestroy()
    }

    fun setHeaderTitle(@StringRes titleRes: Int) {
        setTitle(titleRes)
    }

    /**
     * Starts or stops pushing stored-setting changes into the root screen's preferences; the
     * reset turns it off while it rewrites the store.
     */
    fun registerSettingsBridge(register: Boolean) {
        val preferences = CameraApp.getPreferences()
        // Any earlier bridge is detached first, so repeated register calls never leave two
        // listeners on the preferences.
        settingsBridge?.let {
            preferences.unregisterOnSharedPreferenceChangeListener(it)
            // Its pending updates would reach a fragment that may be gone by then
            it.job.cancel()
            settingsBridge = null
        }
        if (register) {
            // If no GeneralSettingsFragment is attached, the method returns with nothing
            // registered and settingsBridge left null.
            val root = supportFragmentManager.fragments
                .firstOrNull { it is GeneralSettingsFragment } as GeneralSettingsFragment? ?: return
            val bridge = SettingsManagerBridge(root)
            preferences.registerOnSharedPreferenceChangeListener(bridge)
            settingsBridge = bridge
        }
    }

    fun showToast(text: CharSequence) {
        // Cancels the previous toast, so a new message replaces it instead of waiting in the queue
        // behind it.
        toast?.cancel()
        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT).also { it.show() }
    }

    fun hideToast() {
        toast?.cancel()
        toast = null
    }

    companion object {
        private val LISTENED_TYPES = arrayOf(
            Notifier.TYPE.SHOW_TOAST,
            Notifier.TYPE.HIDE_TOAST,
            Notifier.TYPE.SECURE_LAUNCH_SETTINGS_FINISH
        )
    }
}
