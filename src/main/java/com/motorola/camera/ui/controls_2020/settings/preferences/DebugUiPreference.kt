/*
 * Hosts a tabbed debug panel inside a single settings row. Attaching and detaching each send a
 * local broadcast on the same DEBUG action, with action extra 0 and 1 respectively. Each bind
 * builds parallel lists of tab titles and fragments and hands the fragments to a ViewPager2
 * through a FragmentStateAdapter tied to the hosting SettingsActivity. TabLayoutMediator then
 * labels each tab from the titles by position. Under Util.AUTO_TEST the panel has three tabs;
 * otherwise it has six, three of them SettingsManagerFragments that show filtered setting keys.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.motorola.camera.CameraApp
import com.motorola.camera.Util
import com.motorola.camera.fragments.CalibrationDataFragment
import com.motorola.camera.fragments.KpiReportFragment
import com.motorola.camera.fragments.MetadataFragment
import com.motorola.camera.fragments.SettingsManagerFragment
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera3.R

import java.io.Serializable

/**
 * Custom Preference to load the debugging UI fragments
 */
class DebugUiPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0
) :
    Preference(context, attrs, defStyleAttr, defStyleRes) {

    override fun onAttached() {
        super.onAttached()
        // Sent through LocalBroadcastManager, so only receivers registered with this process's
        // local manager for this action get it; onDetached sends the same action with 1.
        Intent("com.motorola.camera3.DEBUG").also {
            it.putExtra(
                "com.motorola.camera3.EXTRA_ACTION",
                0
            )
            LocalBroadcastManager.getInstance(CameraApp.sInstance).sendBroadcast(it)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // The context is cast directly, so a host that is not a SettingsActivity throws
        // ClassCastException here.
        val settingsActivity = context as SettingsActivity
        // tabTitles and fragmentList must stay the same length and order, because the mediator
        // reads titles by pager position.
        val tabTitles: MutableList<String> = mutableListOf<String>()
        val fragmentList: MutableList<Fragment> = mutableListOf()

        // In auto-test mode the settings tab gets every key from SettingsManager.getKeysList,
        // unfiltered.
        if (Util.AUTO_TEST) {
            tabTitles.add(CameraApp.sInstance.getString(R.string.settings_app_tab_label))
            fragmentList.add(
                SettingsManagerFragment().apply {
                    arguments = prepareArguments().also { bundle ->
                        bundle.putSerializable(
                            "data",
                            SettingsManager.getKeysList() as Serializable
                        )
                    }
                }
            )

            tabTitles.add(CameraApp.sInstance.getString(R.string.kpi_tab_label))
            fragmentList.add(KpiReportFragment.newInstance())

            tabTitles.add(CameraApp.sInstance.getString(R.string.debug_camera_info))
            fragmentList.add(CalibrationDataFragment())
        } else {
            tabTitles.add(CameraApp.sInstance.getString(R.string.settings_app_tab_label))
            fragmentList.add(
                SettingsManagerFragment().apply {
                    arguments = prepareArguments().also { bundle ->
                        bundle.putSerializable(
                            "data",
                            SettingsManager.getKeysList().filter {
                                // A key is kept when its name contains ".debug_" or "dump_", or
                                // equals one of three named settings. For example, "a.debug_b"
                                // matches, while "mcf_debug_b" does not, because ".debug_" needs a
                                // dot directly before it.
                                it.mName.contains(".debug_") ||
                                    it.mName.contains("dump_") ||
                                    mutableListOf(
                                        SettingsManager.PREVIEW_SIZE.mName,
                                        SettingsManager.ACTIVITY_TIMEOUT.mName,
                                        SettingsManager.COMPOSITION_GUIDE.mName
                                    ).contains(it.mName)
                            }.toMutableList() as Serializable
                        )
                    }
                }
            )

            tabTitles.add(CameraApp.sInstance.getString(R.string.settings_mcf_algorithm_tab_label))
            fragmentList.add(
                SettingsManagerFragment().apply {
                    // This is the only tab built with mcf = true, so only its fragment receives
                    // the flag set.
                    arguments = prepareArguments(true).also { bundle ->
                        bundle.putSerializable(
                            "data",
                            SettingsManager.getKeysList().filter {
                                it.mName.contains("mcf_debug_") ||
                                    it.mName.contains("ai_debug_")
                            }.toMutableList() as Serializable
                        )
                    }
                }
            )

            tabTitles.add(CameraApp.sInstance.getString(R.string.settings_iq_tab_label))
            fragmentList.add(
                SettingsManagerFragment().apply {
                    arguments = prepareArguments().also { bundle ->
                        bundle.putSerializable(
                            "data",
                            SettingsManager.getKeysList().filter {
                                it.mName.contains("tuning_debug_")
                            }.toMutableList() as Serializable
                        )
                    }
                }
            )

            tabTitles.add(CameraApp.sInstance.getString(R.string.kpi_tab_label))
            fragmentList.add(KpiReportFragment.newInstance())

            tabTitles.add(CameraApp.sInstance.getString(R.string.debug_camera_info))
            fragmentList.add(CalibrationDataFragment())

            tabTitles.add(CameraApp.sInstance.getString(R.string.debug_camera_exif))
            fragmentList.add(MetadataFragment())
        }

        // These are unchecked casts: the row layout must supply both ids with these exact view
        // types, or the bind throws.
        val tabLayout = holder.findViewById(R.id.debug_ui_tab_layout) as TabLayout
        val viewPager = holder.findViewById(R.id.debug_ui_pager) as ViewPager2

        viewPager.apply {
            // Keeps every page alive off screen (all six in the non-test case), so switching tabs
            // does not recreate fragments.
            offscreenPageLimit = fragmentList.size
            // The adapter uses the activity's fragment manager and lifecycle, so the fragments'
            // lifetime follows the activity rather than this row.
            adapter = MyPageAdapter(settingsActivity, fragmentList)
        }

        // attach() links tab selection with pager scrolling, and the lambda names each tab from
        // tabTitles at the same index.
        TabLayoutMediator(tabLayout, viewPager, { tab, position ->
            tab.text = tabTitles[position]
        }).attach()
    }

    // Arguments for a SettingsManagerFragment; "mcf" selects the MCF algorithm view
    private fun prepareArguments(mcf: Boolean = false): Bundle =
        Bundle().apply { putBoolean("mcf", mcf) }

    /**
     * Serves pre-built fragment instances by position instead of constructing new ones in
     * createFragment.
     */
    class MyPageAdapter(
        settingsActivity: SettingsActivity,
        private val fragmentList: List<Fragment>
    ) : FragmentStateAdapter(
        settingsActivity.supportFragmentManager,
        settingsActivity.lifecycle
    ) {

        override fun getItemCount(): Int = fragmentList.size

        override fun createFragment(position: Int): Fragment {
            return fragmentList[position]
        }
    }

    override fun onDetached() {
        super.onDetached()
        // Mirrors onAttached with extra value 1, so a receiver can tell detach from attach.
        Intent("com.motorola.camera3.DEBUG").also {
            it.putExtra(
                "com.motorola.camera3.EXTRA_ACTION",
                1
            )
            LocalBroadcastManager.getInstance(CameraApp.sInstance).sendBroadcast(it)
        }
    }
}
