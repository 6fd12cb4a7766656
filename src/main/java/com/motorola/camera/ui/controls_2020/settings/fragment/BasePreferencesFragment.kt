/*
 * Common base for the settings fragments. It inflates a preference XML against one fixed private
 * shared-preferences file and owns an IO coroutine scope that is cancelled in onDestroy. It can
 * also replace the list's layout manager with one that refuses to scroll, and it handles activity
 * launch requests. Subclasses call super.onCreatePreferences first so the hierarchy exists before
 * they query it.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import android.content.Context
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.motorola.camera.ActivityStarter
import com.motorola.camera.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

abstract class BasePreferencesFragment(val preferenceRes: Int) :
    PreferenceFragmentCompat(), ActivityStarter {

    /**
     * Work launched here runs off the main thread and lives until onDestroy, not just until the
     * view is destroyed. Any UI update from it must switch threads.
     */
    val coroutineScope = CoroutineScope(Dispatchers.IO)
    fun disableScrollInPreference() {
        // Orientation and reverseLayout are copied from the current manager, so the list lays out
        // exactly as before. The casts throw if listView was given a non-linear layout manager.
        val customRecycler = CustomRecycler(
            listView.context,
            (listView.layoutManager as LinearLayoutManager).orientation,
            (listView.layoutManager as LinearLayoutManager).reverseLayout
        )
        customRecycler.setScrollEnabled(false)
        listView.layoutManager = customRecycler
    }

    class CustomRecycler constructor(
        context: Context?,
        orientation: Int,
        reverseLayout: Boolean
    ) : LinearLayoutManager(context, orientation, reverseLayout) {
        private var isScrollEnabled = true

        /**
         * Both directions return false while disabled, whatever the parent class would allow. This
         * stops user drags and nested scrolling of the list.
         */
        override fun canScrollHorizontally(): Boolean {
            return isScrollEnabled && super.canScrollHorizontally()
        }

        override fun canScrollVertically(): Boolean {
            return isScrollEnabled && super.canScrollVertically()
        }

        fun setScrollEnabled(flag: Boolean) {
            isScrollEnabled = flag
        }
    }

    final override fun startActivity(activityLaunchRequest: Util.ActivityLaunchRequestInfo?) {
        // Only request code 22 starts anything. A null request or any other code is silently
        // ignored.
        when (activityLaunchRequest?.requestCode) {
            22 -> {
                context?.startActivity(activityLaunchRequest?.intent)
            }
        }
    }

    /**
     * Run on creating fragments, here will do fragment and its preference set up.
     * @param savedInstanceState The saved instances state.
     * @param rootKey The root key of the preference.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val preferenceManager = preferenceManager
        // Every fragment shares this one named file in private mode, so a value toggled on one
        // screen is seen by all. It is set before inflation so the inflated preferences read and
        // persist through it.
        preferenceManager.sharedPreferencesName = "com.motorola.camera_preferences"
        preferenceManager.sharedPreferencesMode = Context.MODE_PRIVATE
        setPreferencesFromResource(preferenceRes, rootKey)
    }

    override fun onDestroy() {
        super.onDestroy()
        coroutineScope.cancel()
    }
}
