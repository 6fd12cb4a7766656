/*
 * Robolectric tests that drive a real SettingsActivity as a user would: they click preference rows
 * or list-dialog entries, run the main looper, then check the fragment shown, the activity title,
 * and what SettingsManager and the app's SharedPreferences hold. The helpers open and show put
 * sub-screens into the activity's content container. assertSwitchStores and choose perform a user
 * action and wait until the setting follows it. SettingsManager, ContentAiProviderHelper and the
 * default uncaught-exception handler are static and shared across tests, so each test that changes
 * them puts them back, and an @After hook resets the keys the tests write.
 */
package com.motorola.camera.settings

import android.app.KeyguardManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreferenceCompat
import androidx.preference.children
import com.motorola.camera.CameraApp
import com.motorola.camera.Notifier
import com.motorola.camera.fragments.CalibrationDataFragment
import com.motorola.camera.fragments.KpiReportFragment
import com.motorola.camera.fragments.MetadataFragment
import com.motorola.camera.fragments.SettingDialogFragment
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.shared.ai.model.ContentAiProviderHelper
import com.motorola.camera.fragments.SettingsManagerFragment
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera.ui.controls_2020.settings.fragment.AIAudioPreferencesFragment
import com.motorola.camera.ui.controls_2020.settings.fragment.AboutPreferencesFragment
import com.motorola.camera.ui.controls_2020.settings.fragment.CaptureAssistantPreferencesFragment
import com.motorola.camera.ui.controls_2020.settings.fragment.CaptureMethodsPreferencesFragment
import com.motorola.camera.ui.controls_2020.settings.fragment.DebugPreferencesFragment
import com.motorola.camera.ui.controls_2020.settings.fragment.GeneralSettingsFragment
import com.motorola.camera.ui.controls_2020.settings.fragment.HelpPreferencesFragment
import com.motorola.camera.ui.controls_2020.settings.fragment.PhotoBoothPreferencesFragment
import com.motorola.camera.ui.controls_2020.settings.fragment.QuickCapturePreferencesFragment
import com.motorola.camera.ui.controls_2020.settings.fragment.RadioButtonPreference
import com.motorola.camera.ui.controls_2020.settings.fragment.TipsPreferencesFragment
import com.motorola.camera.ui.controls_2020.settings.fragment.VideoDvSettingFragment
import com.motorola.camera.ui.controls_2020.settings.fragment.WaterMarkPreferencesFragment
import com.motorola.camera.ui.controls_2020.settings.helper.DebugBroadcastHelper
import com.motorola.camera.ui.controls_2020.settings.preferences.UpdateModelSwitchComponent
import com.motorola.camera3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File
import java.time.Duration

/** The settings screen, its sub-screens and the settings they store (mostly no camera: the root skips its support checks). */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    /**
     * JUnit makes a new test instance per test, so each test gets a freshly created, started and
     * resumed activity before its body runs. Tests that must change SettingsManager or system
     * services first build a second activity after doing so.
     */
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Advances the paused main looper by 100 ms and runs what is due. Without it, fragment
     * transactions, dialog showing and preference callbacks would still be pending when the
     * assertions run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * The screen on display is whatever fragment sits in the content container; the `!!` fails the
     * test at once if none does.
     */
    private fun shown() = activity.supportFragmentManager.findFragmentById(android.R.id.content)!!

    /** Clicks the root entry that names the screen, as the user does, and returns the screen shown. */
    private fun open(screen: Class<out Fragment>): Fragment {
        // The root's rows sit two levels down, inside category groups, so every top-level child is
        // cast to PreferenceGroup before its children are searched.
        val root = shown() as GeneralSettingsFragment
        // first throws NoSuchElementException when no row names the class, for example when the
        // root has hidden that row.
        root.preferenceScreen.children.flatMap { (it as PreferenceGroup).children }
            .first { it.fragment == screen.name }.performClick()
        idle()
        // The isInstance check fails the test if the click showed some other screen or left the
        // root in place.
        return shown().also { assertTrue(screen.isInstance(it)) }
    }

    /** Shows a screen that no root row opens as the root's rows open theirs: over the root, on the back stack. */
    private fun show(screen: Fragment): Fragment {
        // Replace plus addToBackStack mirrors a row click, so a back press returns to the root.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, screen).addToBackStack(null).commit()
        idle()
        return screen
    }

    /** Clicks the switch twice; after each click the camera's setting holds what the switch shows. */
    private fun assertSwitchStores(screen: Fragment, key: SettingsManager.Key<Boolean>) {
        // The row's key is the SettingsManager key's mName; the `!!` fails the test if the screen
        // removed the row.
        val switch = (screen as PreferenceFragmentCompat).findPreference<SwitchPreferenceCompat>(key.mName)!!
        // Two clicks cover both directions whatever the starting value, and they leave the switch
        // where it began.
        repeat(2) {
            switch.performClick()
            // The setting may be written off the main thread, so the loop polls up to 50 times,
            // each time sleeping 20 ms and then running the looper, before the assertion below
            // decides.
            for (i in 0 until 50) {
                if (SettingsManager.get(key).mValue == switch.isChecked) break
                Thread.sleep(20)
                idle()
            }
            assertEquals(switch.isChecked, SettingsManager.get(key).mValue)
        }
    }

    /** Opens the list row's dialog and picks the entry labelled [label], as the user does. */
    private fun choose(screen: Fragment, key: String, label: Int) {
        // The `!!` fails the test when the screen has no list row under this key.
        val row = (screen as PreferenceFragmentCompat).findPreference<ListPreference>(key)!!
        row.performClick()
        idle()
        // The preference library shows the list dialog as a DialogFragment in the preference
        // fragment's parent manager, under this tag.
        val dialog = screen.parentFragmentManager.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") as DialogFragment
        (dialog.dialog as AlertDialog).listView.performItemClick(null, row.entries.indexOf(activity.getString(label)), 0)
        idle()
    }

    /**
     * Generic in the row type so callers can ask for switches or radios. It returns null when the
     * screen has removed the row, which is how tests check that a row was dropped.
     */
    private fun <T : Preference> find(screen: Fragment, keyRes: Int) =
        (screen as PreferenceFragmentCompat).findPreference<T>(activity.getString(keyRes))

    /** SettingsManager outlives the test's application: put back what the tests changed. */
    @After
    fun restoreSettings() {
        // Only the tap-anywhere test gives this key supported values; emptying them here stops
        // that support from leaking into later tests.
        SettingsManager.setSupportedValues(SettingsManager.CAPTURE_TAP_ANYWHERE, emptyList())
        // These are the keys tests set directly or through dialogs. Switch tests click twice, so
        // their keys end where they began and are not listed.
        for (key in listOf(SettingsManager.CAPTURE_INTENT, SettingsManager.GESTURE_CAPTURE, SettingsManager.VIDEO_DV,
                SettingsManager.SHUTTER_TONE, SettingsManager.GESTURE_CAPTURE_PHOTO_BOOTH, SettingsManager.COMPOSITION_GUIDE,
                SettingsManager.STORAGE, SettingsManager.VIDEO_DV_START_DELAY)) {
            // The keys hold different value types, so each is cast to Key<Any> to go through one
            // reset call.
            @Suppress("UNCHECKED_CAST")
            GeneralSettingsFragment.resetToDefaultValue(key as SettingsManager.Key<Any>)
        }
    }

    @Test
    fun settingsOpenOnGeneralSettings() {
        // With nothing on the back stack, the activity shows the root screen on launch.
        val root = shown() as GeneralSettingsFragment

        // The reset row only confirms that the root's preference XML was loaded.
        assertNotNull(find<Preference>(root, R.string.settings_list_about_reset_key))
        assertEquals(activity.getString(R.string.dialog_menu_setting), activity.title)
    }

    @Test
    fun generalSwitchStoresCameraSetting() {
        assertSwitchStores(shown(), SettingsManager.SHUTTER_TONE)
    }

    @Test
    fun captureMethodsScreenDropsUnsupportedAndStoresTapAnywhere() {
        // This gives tap-anywhere a supported true/false list so its row is kept; the gesture row
        // gets no such values, and the test expects it gone.
        SettingsManager.setSupportedValues(SettingsManager.CAPTURE_TAP_ANYWHERE, SettingsManager.TRUE_FALSE)
        val screen = open(CaptureMethodsPreferencesFragment::class.java)

        assertEquals(activity.getString(R.string.main_setting_capture_methods), activity.title)
        assertNull(find<Preference>(screen, R.string.settings_list_ai_gesture_capture_key))
        assertSwitchStores(screen, SettingsManager.CAPTURE_TAP_ANYWHERE)
    }

    @Test
    fun gestureSwitchOnOutdatedModelShowsUpdatePopupTexts() {
        // The cast gives access to preferenceScreen so a row can be added at run time.
        val screen = open(CaptureMethodsPreferencesFragment::class.java) as PreferenceFragmentCompat
        // no XML row uses the model switch: the screen gets one for gesture capture
        val switch = UpdateModelSwitchComponent(activity).apply { key = SettingsManager.GESTURE_CAPTURE.mName; isPersistent = false }
        screen.preferenceScreen.addPreference(switch)
        // This registers an activity that answers the store intent built by the helper, so the
        // intent resolves inside the test's package manager.
        val store = ContentAiProviderHelper.createGooglePlayStoreIntent()
        shadowOf(activity.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        })
        // The flag is static, so it is saved here and restored in finally even if the click
        // throws.
        val loaded = ContentAiProviderHelper.allModelsLoaded
        ContentAiProviderHelper.allModelsLoaded = true // the provider has answered, without the gesture model
        try {
            switch.performClick()
            idle()
        } finally {
            ContentAiProviderHelper.allModelsLoaded = loaded
        }

        // The popup is the most recent AlertDialog; the `!!` fails the test if the click showed
        // none.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()!!
        assertEquals(activity.getString(R.string.dialog_app_update_title), shadowOf(dialog).title.toString())
        assertEquals(activity.getString(R.string.dialog_mandatory_model_update_gesture), shadowOf(dialog).message.toString())
        // Besides the title and message, the positive button must read as an update action.
        assertEquals(activity.getString(R.string.dialog_update), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
    }

    @Test
    fun captureAssistantScreenStoresGrid() {
        assertSwitchStores(open(CaptureAssistantPreferencesFragment::class.java), SettingsManager.ASSISTIVE_GRID)
    }

    @Test
    fun aiAudioScreenDropsTogglesTheDeviceLacks() {
        // On this test setup, both audio rows are expected to be removed from the screen.
        val screen = open(AIAudioPreferencesFragment::class.java)

        assertEquals(activity.getString(R.string.main_setting_ai_audio), activity.title)
        assertNull(find<Preference>(screen, R.string.settings_list_videos_audio_zoom_key))
        assertNull(find<Preference>(screen, R.string.settings_list_videos_audio_noise_cancellation_key))
    }

    @Test
    fun quickCaptureScreenOpens() {
        val screen = open(QuickCapturePreferencesFragment::class.java)

        assertEquals(activity.getString(R.string.main_setting_quick_launch), activity.title)
        assertNotNull(find<SwitchPreferenceCompat>(screen, R.string.settings_list_quick_capture_enable_key))
    }

    @Test
    fun videoDvScreenFollowsDvSetting() {
        // DV is turned off before the screen is created, because the screen reads the setting when
        // it builds its rows.
        SettingsManager.set(SettingsManager.VIDEO_DV, false)
        val screen = open(VideoDvSettingFragment::class.java)

        // With DV off, both rows that depend on it must be disabled.
        assertFalse(find<Preference>(screen, R.string.settings_list_video_dv_auto_record_key)!!.isEnabled)
        assertFalse(find<Preference>(screen, R.string.settings_list_video_dv_start_delay_key)!!.isEnabled)
        // the start delay row stores no String of its own: the key holds SettingsManager's int
        assertEquals(0, CameraApp.getPreferences().getInt(SettingsManager.VIDEO_DV_START_DELAY.mName, 0))
        assertEquals(0, SettingsManager.get(SettingsManager.VIDEO_DV_START_DELAY).mValue)
    }

    @Test
    fun videoDvStartDelayChoiceStoresInt() {
        StandInPhone.startCamera().pause().stop().destroy() // the camera's start gives the settings their choices
        SettingsManager.mCameraCharacteristicsMap = emptyMap() // the root keeps the Vlog row (no support checks)
        // DV is on so the start-delay row is enabled and its dialog can open.
        SettingsManager.set(SettingsManager.VIDEO_DV, true)
        choose(open(VideoDvSettingFragment::class.java), SettingsManager.VIDEO_DV_START_DELAY.mName,
            R.string.settings_list_video_dv_start_record_3_seconds)

        // The chosen entry ends up as int 1, both in SharedPreferences and in SettingsManager,
        // rather than as the entry's String value.
        assertEquals(1, CameraApp.getPreferences().getInt(SettingsManager.VIDEO_DV_START_DELAY.mName, 0))
        assertEquals(1, SettingsManager.get(SettingsManager.VIDEO_DV_START_DELAY).mValue)
    }

    @Test
    fun storageSdCardStoresIntAndSettingsOpenAgain() {
        // Exceptions thrown on other threads reach the default handler instead of failing the
        // test, so they are collected and checked after cleanup.
        val uncaught = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            // This adds a mounted, removable, non-primary volume, so the storage list can offer an
            // external location.
            shadowOf(CameraApp.sInstance.getSystemService(StorageManager::class.java)).addStorageVolume(StorageVolumeBuilder(
                "1234-5678", File("/storage/1234-5678"), "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(false).setIsRemovable(true).setFsUuid("1234-5678").build())
            val camera = StandInPhone.startCamera()
            camera.pause().stop() // the user opens settings from the camera screen
            // This settings activity is built after the camera is stopped; its root screen is the
            // one that holds the storage row.
            val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup()
            choose(settings.get().supportFragmentManager.findFragmentById(android.R.id.content)!!,
                SettingsManager.STORAGE.mName, R.string.storage_location_external)

            // The external choice is stored as int 2 in both places.
            assertEquals(2, CameraApp.getPreferences().getInt(SettingsManager.STORAGE.mName, 0))
            assertEquals(2, SettingsManager.get(SettingsManager.STORAGE).mValue)
            settings.pause().stop().destroy()
            // A further settings activity is built and torn down to show that the screens open
            // again once storage holds 2.
            Robolectric.buildActivity(SettingsActivity::class.java).setup().pause().stop().destroy()
            camera.destroy()
            // Pumping lets pending work run after the camera is destroyed, so any late failure
            // reaches the collecting handler before it is removed.
            StandInPhone.pump(5)
        } finally {
            // The handler is reset in finally so later tests are not affected even when this one
            // fails.
            Thread.setDefaultUncaughtExceptionHandler(null)
            SettingsManager.mCameraCharacteristicsMap = emptyMap() // the other tests' root skips its support checks
        }
        // The check runs after finally, so the global state is restored before any failure is
        // reported.
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    @Test
    fun waterMarkScreenOpens() {
        val screen = open(WaterMarkPreferencesFragment::class.java)

        assertNotNull(find<Preference>(screen, R.string.settings_list_water_mark_preview_key))
    }

    @Test
    fun helpScreenOpens() {
        val screen = open(HelpPreferencesFragment::class.java)

        assertEquals(activity.getString(R.string.main_setting_help_ui), activity.title)
        assertNotNull(find<Preference>(screen, R.string.settings_list_about_help_layout_key))
    }

    @Test
    fun aboutScreenOpensAndBackReturnsToRoot() {
        open(AboutPreferencesFragment::class.java)
        assertEquals(activity.getString(R.string.main_setting_category_about), activity.title)

        // The back press pops the entry that the row click added.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()

        assertTrue(shown() is GeneralSettingsFragment)
        assertEquals(activity.getString(R.string.dialog_menu_setting), activity.title)
    }

    @Test
    fun tipsScreenOpens() {
        open(TipsPreferencesFragment::class.java)

        assertEquals(activity.getString(R.string.main_setting_tips), activity.title)
        // The tips screen is judged by its pager view being present in the activity's hierarchy.
        assertNotNull(activity.findViewById(R.id.tipsViewPager))
    }

    @Test
    fun photoBoothRadiosStoreBoothChoice() {
        SettingsManager.set(SettingsManager.GESTURE_CAPTURE, true) // the radios work only with gesture capture on
        // The booth setting starts off so that the click below has to change it.
        SettingsManager.set(SettingsManager.GESTURE_CAPTURE_PHOTO_BOOTH, false)
        val screen = show(PhotoBoothPreferencesFragment())
        val gesture = find<Preference>(screen, R.string.settings_list_ai_gesture_capture_key)!!
        for (i in 0 until 50) if (gesture.onPreferenceChangeListener == null) Thread.sleep(20) // wired off the main thread
        // The `!!` fails the test if the screen has no multi radio.
        val booth = find<RadioButtonPreference>(screen, R.string.settings_list_photo_booth_multi_radio_key)!!

        booth.performClick()

        assertTrue(SettingsManager.get(SettingsManager.GESTURE_CAPTURE_PHOTO_BOOTH).mValue)
        // The radios are exclusive: picking multi must uncheck single.
        assertFalse(find<RadioButtonPreference>(screen, R.string.settings_list_photo_booth_single_radio_key)!!.isChecked)
    }

    @Test
    fun debugScreenShowsDebugTabsAndSignalsDebugHelper() {
        var entered = false
        // The test passes only if this callback runs once the debug screen has been shown.
        DebugBroadcastHelper({ entered = true }, null).registerActionReceiver()

        show(DebugPreferencesFragment())

        val fragments = activity.supportFragmentManager.fragments
        // All four debug tabs must be added to the activity's fragment manager; the assertion
        // message names any tab that is missing.
        for (tab in listOf(SettingsManagerFragment::class.java, KpiReportFragment::class.java,
                CalibrationDataFragment::class.java, MetadataFragment::class.java)) {
            assertTrue(tab.simpleName, fragments.any { tab.isInstance(it) })
        }
        assertTrue(entered)
    }

    @Test
    fun debugSettingRowOpensDialogThatStoresValue() {
        show(DebugPreferencesFragment())
        val settingsTab = activity.supportFragmentManager.fragments.filterIsInstance<SettingsManagerFragment>().first()
        val adapter = settingsTab.mAdapter
        // This finds the adapter position that holds the composition-guide key; first throws if
        // the list lacks it.
        val row = (0 until adapter.count).first { adapter.getItem(it) == SettingsManager.COMPOSITION_GUIDE }

        // getView builds the row's view so it can be clicked as the user does, which opens the
        // edit dialog.
        adapter.getView(row, null, settingsTab.mListView).performClick()
        idle()
        // The edit dialog is a framework AlertDialog, not an appcompat one, so the cast below
        // differs from the one in choose.
        val dialog = activity.supportFragmentManager.findFragmentByTag("setting-dialog") as SettingDialogFragment
        // The text "1" is turned into the setting's int value, which the assertion reads back as
        // 1.
        dialog.mEditText.setText("1")
        (dialog.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals(1, SettingsManager.get(SettingsManager.COMPOSITION_GUIDE).mValue)
    }

    @Test
    fun secureLaunchScreenOffFinishesSettings() {
        val keyguard = shadowOf(CameraApp.sInstance.getSystemService(KeyguardManager::class.java))
        // A locked and secure keyguard, together with the secure capture intent, counts as a
        // secure launch.
        keyguard.setKeyguardLocked(true)
        keyguard.setIsKeyguardSecure(true)
        val secureIntent = Intent(CaptureIntent.ACTION_IMAGE_CAPTURE_SECURE)
        SettingsManager.set(SettingsManager.CAPTURE_INTENT, CaptureIntent(secureIntent, null))
        // This activity is built after the secure state is set, so it starts under the secure
        // launch.
        val secure = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

        // Screen off is broadcast through the application context; the test expects the settings
        // activity to finish.
        CameraApp.sInstance.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()

        assertTrue(secure.isFinishing)
    }

    @Test
    fun secureCameraStartFinishesSettings() {
        // The notifier event alone, with no screen-off broadcast, must finish the activity built
        // for this test.
        Notifier.sNotifier.notify(Notifier.TYPE.SECURE_LAUNCH_SETTINGS_FINISH, true)
        idle()

        assertTrue(activity.isFinishing)
    }
}
