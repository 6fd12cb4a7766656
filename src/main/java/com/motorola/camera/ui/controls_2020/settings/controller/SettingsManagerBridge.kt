/*
 * Keeps a settings screen's preference widgets in step with SettingsManager whenever a shared
 * preference changes. The listener strips the persistence suffix from the changed key, maps it to
 * a setting key, reloads the stored value on an IO coroutine and writes it into SettingsManager. A
 * main-dispatcher coroutine then waits for that load, finds the widget that matches the value's
 * type, and posts an update only when the widget differs. Each pending load is tracked in a
 * lock-guarded list so that awaitResults can suspend until outstanding loads finish.
 */
package com.motorola.camera.ui.controls_2020.settings.controller

import android.content.SharedPreferences
import android.util.Size
import androidx.preference.SwitchPreferenceCompat
import com.motorola.camera.CameraApp
import com.motorola.camera.settings.PersistBehavior
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.settings.fragment.BasePreferencesFragment
import com.motorola.camera.ui.controls_2020.settings.model.IntListModel
import com.motorola.camera.ui.controls_2020.settings.model.IntToggleListModel
import com.motorola.camera.ui.controls_2020.settings.model.ResolutionSelectedListModel
import com.motorola.camera.ui.controls_2020.settings.model.ToggleListModel
import com.motorola.camera.ui.controls_2020.settings.preferences.IntSettingListPreference
import com.motorola.camera.ui.controls_2020.settings.preferences.ResolutionListPreference
import com.motorola.camera3.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SettingsManagerBridge(val fragment: BasePreferencesFragment) : SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * This scope has no parent job, so cancelling job below leaves the IO loads running.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Loads not yet consumed. They are added on the listener's thread and removed on the main
     * thread and in awaitResults, so every access takes the list's lock.
     */
    private val resultList = ArrayList<Deferred<Setting<*>?>>()
    /**
     * Parent of every main-dispatcher sync coroutine; cancelling it stops the pending widget
     * updates.
     */
    var job = Job()

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, keyName: String?) {
        // A null key, or a key with no matching setting, is ignored without starting any
        // coroutine.
        val keyNameRemovedSuffix = PersistBehavior.getKeyNameWithoutSuffix(keyName ?: return)
        val settingKey = SettingsManager.getKey(keyNameRemovedSuffix) ?: return

        val result = coroutineScope.async {
            var setting = SettingsManager.get(settingKey)

            if (setting != null) {
                // Reads the stored value for the current camera type, falling back to the default.
                // A null result leaves SettingsManager unchanged, but the setting is still
                // returned so the widget sync runs.
                val value = setting.mPersistBehavior.load(SettingsManager.getCurrentCameraType(), setting, setting.mDefaultValue)
                if (value != null) {
                    SettingsManager.set(settingKey, value)
                }
            }
            setting
        }
        // Registered before the sync coroutine is launched, so awaitResults can already see this
        // load.
        synchronized(resultList) {
            resultList.add(result)
        }

        //await for the data to get loaded from SP.
        coroutineScope.launch(Dispatchers.Main  + job) {
            val settings = result.await()
            // When no setting exists for the key, nothing is synced, but the entry is still
            // removed further down.
            settings?.let update@{
                val setting = SettingsManager.get(settingKey)
                // The branch is chosen by the runtime type of the current value, so Size, Int and
                // Boolean settings each go to their own model enum.
                when (setting?.mValue) {
                    is Size -> {
                        val model = ResolutionSelectedListModel.values().firstOrNull {
                            it.setting == settingKey
                        }
                        model?.let {
                            val resolutionPref =
                                fragment.findPreference<ResolutionListPreference>(
                                    fragment.resources.getString(
                                        model.key
                                    )
                                )
                            if (resolutionPref?.value != setting.mValue) {
                                CameraApp.getInstance().postRunnable(
                                    Runnable {
                                        // The preference stores sizes as text, for example a
                                        // Size(1920, 1080) becomes "1920x1080".
                                        resolutionPref?.value = (setting.mValue as Size).toString()
                                    }
                                )
                            }
                        }
                    }
                    is Int -> {
                        val model = IntListModel.values().firstOrNull {
                            it.setting == settingKey
                        }
                        model?.let {
                            val intPref =
                                fragment.findPreference<IntSettingListPreference>(
                                    fragment.resources.getString(
                                        model.key
                                    )
                                )
                            if (intPref?.value != setting.mValue) {
                                CameraApp.getInstance().postRunnable(
                                    Runnable {
                                        intPref?.value = (setting.mValue as Int).toString()
                                    }
                                )
                            } else {
                                // Preference already shows this value, skip the toggle sync
                                return@update
                            }
                        }
                        // Reached when no IntListModel matched or when its widget was updated; a
                        // matching widget that already shows the value returns before this.
                        val modelToggle: IntToggleListModel? = IntToggleListModel.values().find {
                            it.getSetting() == settingKey
                        }
                        modelToggle?.let {
                            val resolutionPref =
                                fragment.findPreference<SwitchPreferenceCompat>(
                                    fragment.resources.getString(
                                        R.string.settings_list_videos_video_stabilization_key
                                    )
                                )
                            // The xor is true when the switch disagrees with the value. For
                            // example, checked with value 0 gives true xor false, which is true,
                            // so an uncheck is posted.
                            if (resolutionPref == null || resolutionPref.isChecked.xor (setting.mValue == 1)) {
                                CameraApp.getInstance().postRunnable(
                                    Runnable {
                                        // Only the value 1 counts as checked; any other integer
                                        // unchecks.
                                        resolutionPref?.isChecked = setting.mValue as Int == 1
                                    }
                                )
                            }
                        }
                    }
                    is Boolean -> {
                        val toggleModel = ToggleListModel.values().firstOrNull {
                            it.setting == settingKey
                        }
                        toggleModel?.let {
                            val switchPreference =
                                fragment.findPreference<SwitchPreferenceCompat>(
                                    fragment.resources.getString(
                                        toggleModel.key
                                    )
                                )
                            // A missing switch compares unequal to the Boolean, so a posted
                            // runnable then does nothing through the safe call.
                            if (switchPreference?.isChecked != setting.mValue) {
                                CameraApp.getInstance().postRunnable(
                                    Runnable {
                                        switchPreference?.isChecked = setting.mValue as Boolean
                                    }
                                )
                            }
                        }
                    }
                }
            }
            // Removed whether or not an update was posted. If job was cancelled first, this line
            // is skipped and the entry stays until awaitResults clears it.
            synchronized(resultList) {
                resultList.remove(result)
            }
        }
    }

    /**
     * Suspends until every load registered before the snapshot finishes; loads added while waiting
     * are not awaited.
     */
    suspend fun awaitResults() {
        // Iterates a copy taken under the lock that guards the list, since the main-thread
        // coroutines remove finished entries.
        val pending = synchronized(resultList) { ArrayList(resultList) }
        val iterator = pending.iterator()
        while(iterator.hasNext()) {
            // A failed load rethrows its exception here, which skips the removal below.
            iterator.next()?.await()
        }
        // Removal is by equality, so entries the sync coroutines already removed are simply not
        // found.
        synchronized(resultList) { resultList.removeAll(pending) }
    }
}
