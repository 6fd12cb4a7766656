/*
 * Shows a paged walkthrough of the supported tips in a ViewPager2, with a TabLayout as a position
 * indicator and next/previous buttons. onCreateView inflates the layout, and onViewCreated binds
 * the views, the adapter, the tab mediator and the button handlers. While the fragment is resumed,
 * a page callback copies the selected page into currentPosition, which the buttons read to pick
 * their target page. Tab selection decides which buttons are visible. onResume registers the page
 * callback, the tab listener and the back callback, and onPause removes them in the matching
 * order.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.motorola.camera.ui.controls_2020.OnBackInvokedCallbackHelper
import com.motorola.camera.ui.controls_2020.OnBackInvokedCallbackImpl
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera.ai.model.TipsModel
import com.motorola.camera3.R

@Keep
class TipsPreferencesFragment() : Fragment(), OnBackInvokedCallbackImpl {
    /** The tips this device supports; the list is built once, on first use. */
    private val supportedTips: List<TipsModel>
        get() = TipsPreferencesFragmentKt.getSupportedTips()


    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    lateinit var nextButton: Button
    lateinit var previousButton: Button
    /**
     * Holds the selected page index, and only viewPagerOnPageChangeCallback writes it; because
     * that callback is registered in onResume, the value is kept current only while the fragment
     * is resumed.
     */
    var currentPosition = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View =
            inflater.inflate(R.layout.settings_tips, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireViewById throws if the layout has no view with this id, so all four ids must
        // exist in settings_tips.
        viewPager = view.requireViewById(R.id.tipsViewPager)
        tabLayout = view.requireViewById(R.id.tipsTabLayout)
        nextButton = view.requireViewById(R.id.tipsNextButton)
        previousButton = view.requireViewById(R.id.tipsPreviousButton)

        // Both buttons are marked selected once here, and nothing in this class clears that state.
        nextButton.isSelected = true
        previousButton.isSelected = true

        val tipsAdapter = TipsAdapter(this)
        viewPager.adapter = tipsAdapter

        // The mediator makes one tab per adapter page, and each tab gets the tips_selector icon.
        // Tabs are set non-clickable, so the page changes only by swiping or through the buttons.
        val tabLayoutMediator = TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            tab!!.icon = ContextCompat.getDrawable(view.context, R.drawable.tips_selector)
            tab.view.isClickable = false
        })
        // attach is called after the adapter is set, because the mediator builds its tabs from the
        // adapter's item count.
        tabLayoutMediator.attach()
        if (supportedTips.size == 1) {
            nextButton.visibility
        }

        // Moves forward only while a later page exists; with 4 tips, position 1 goes to 2, and
        // position 3 does nothing.
        nextButton.setOnClickListener {
            if (currentPosition < supportedTips.size - 1) {
                viewPager.currentItem = currentPosition + 1
            }
        }

        // Does nothing on the first page, so the index never drops below 0.
        previousButton.setOnClickListener {
            if (currentPosition > 0) {
                viewPager.currentItem = currentPosition - 1
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The listener fields are the same instances that onResume added, so removing them here
        // prevents them from being registered twice after the next resume.
        tabLayout.removeOnTabSelectedListener(tabLayoutOnPageChangeListener)
        viewPager.unregisterOnPageChangeCallback(viewPagerOnPageChangeCallback)
        OnBackInvokedCallbackHelper.OnBackInvokedCallbackHolder.holder
            .unRegisterCallback((activity as SettingsActivity), this)
    }

    override fun onResume() {
        super.onResume()
        (activity as SettingsActivity).setHeaderTitle(R.string.main_setting_tips)
        viewPager.registerOnPageChangeCallback(viewPagerOnPageChangeCallback)
        tabLayout.addOnTabSelectedListener(tabLayoutOnPageChangeListener)
        OnBackInvokedCallbackHelper.OnBackInvokedCallbackHolder.holder
            .registerCallback((activity as SettingsActivity), this)
    }

    /**
     * Forwards back navigation to the activity's dispatcher, and does nothing if the fragment is
     * detached.
     */
    override fun onBackInvoked() {
        val settingsActivity = activity
        settingsActivity?.onBackPressedDispatcher?.onBackPressed()
    }

    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

    /**
     * Visibility follows the selected tab. Position 0 hides previous, the last position hides
     * next, and any other position shows both; with 3 tips, positions 0, 1 and 2 give
     * previous-hidden, both, and next-hidden. INVISIBLE keeps each button's layout space, so the
     * row does not shift.
     */
    private val tabLayoutOnPageChangeListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            val position = tab?.position
            if (position == 0) {
                previousButton.visibility = View.INVISIBLE
                nextButton.visibility = View.VISIBLE
                return
            } else if (position == (supportedTips.size - 1)) {
                previousButton.visibility = View.VISIBLE
                nextButton.visibility = View.INVISIBLE
                return
            }
            previousButton.visibility = View.VISIBLE
            nextButton.visibility = View.VISIBLE
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    }

    private val viewPagerOnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            currentPosition = position
        }
    }
}
