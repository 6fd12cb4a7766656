/*
 * Hosts the CLI onboarding pager. The view model is built with the cutout check and calls back
 * into showOnboard with the entries to display. showOnboard wires the pager, the navigation button
 * and the close button, and adds a tap-to-advance touch listener on cutout or small-CLI devices.
 * showNextPage moves one page forward in reading direction. From the last page, or from the close
 * button, finishOnboarding updates the first- and second-time-use settings and dispatches
 * HELP_COMPLETE.
 */
package com.motorola.camera.cli.onboard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.motorola.camera.CameraApp
import com.motorola.camera.FeaturesUtil.SUPPORT_SMALL_CLI
import com.motorola.camera.arch.view.BaseFragment
import com.motorola.camera.cli.onboard.CliOnboardViewModel
import com.motorola.camera.databinding.CliOnboardFragmentBinding
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.settings.SettingsManager.FIRST_TIME_USE_CLI
import com.motorola.camera.settings.SettingsManager.SECOND_TIME_USE_CLI
import com.motorola.camera.cli.onboard.model.Onboard
import com.motorola.camera3.R

class CliOnboardFragment : BaseFragment<CliOnboardViewModel>(), CliOnboardViewModel.CliOnboardCallback {

    @JvmField
    var viewBinding : CliOnboardFragmentBinding? = null

    /**
     * Computed once on first access, then shared by loadViewModel and the layout choices in
     * showOnboard.
     */
    private val hasCliCutout by lazy {
        cliCutoutCheck(this,
            CliArchUtils.CONFIG_16_9
        )
    }

    override fun loadViewModel(): CliOnboardViewModel {
        return CliOnboardViewModel(hasCliCutout)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // In the fragment lifecycle this runs after onCreateView, so the callback and viewBinding
        // are already set when the view model starts.
        this.context?.let { viewModel?.onCreate(it, null) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewModel?.callback = this
        val binding =  CliOnboardFragmentBinding.inflate(
            LayoutInflater.from(context), container, false)
        viewBinding = binding
        return binding.root
    }

    fun finishOnboarding() {
        // Works as a two-stage flag. After the first small-CLI run, SECOND_TIME_USE_CLI is set so
        // the next run shows the close button, and that later run clears it again.
        if (SettingsManager.get(FIRST_TIME_USE_CLI).mValue as Boolean) {
            SettingsManager.set(FIRST_TIME_USE_CLI, false)
            if (SUPPORT_SMALL_CLI) {
                SettingsManager.set(SECOND_TIME_USE_CLI, true)
            }
        } else {
            if (SettingsManager.get(SECOND_TIME_USE_CLI).mValue as Boolean) {
                SettingsManager.set(SECOND_TIME_USE_CLI, false)
            }
        }
        // Dispatched on every path, even when neither flag was set.
        eventListener?.dispatchEvent(Trigger(Trigger.Event.HELP_COMPLETE))
    }

    fun showNextPage() {
        val viewBinding = viewBinding
        val viewPager = viewBinding?.viewPager
        // A null pager gives false here, and the else branch then does nothing because of the safe
        // calls.
        if (viewPager?.isCurrentItemLast() == true) {
            finishOnboarding();
        } else {
            // RTL pages are reversed, so moving forward lowers the index. With 3 entries the pager
            // starts at 2, goes to 1, then 0, where isCurrentItemLast is true.
            if (CameraApp.sInstance.isRtlLayout) {
                viewPager?.currentItem = (viewBinding?.viewPager?.currentItem ?: 0) - 1
            } else {
                viewPager?.currentItem = (viewBinding?.viewPager?.currentItem ?: 0) + 1
            }
        }
    }

    override fun showOnboard(onboardList: ArrayList<Onboard>) {
        // Nothing is wired unless the pager, navigation button and close button are all present in
        // the inflated layout.
        val viewBinding = viewBinding ?: return
        viewBinding.viewPager?.let { viewPager ->
            viewBinding.buttonNavigation?.let { buttonNavigation ->
                viewBinding.smallCliOnboardClose?.let { smallCliOnboardClose ->
                    if (hasCliCutout) {
                        // Cutout and small-CLI layouts hide the navigation button, so advancing
                        // relies on the tap listener set below.
                        buttonNavigation.visibility = View.INVISIBLE
                    } else if (SUPPORT_SMALL_CLI) {
                        this.viewBinding?.root?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                        buttonNavigation.visibility = View.INVISIBLE
                        // The close button shows only on the run after the first small-CLI
                        // onboarding, as set by finishOnboarding.
                        if (SettingsManager.get(SECOND_TIME_USE_CLI).mValue as Boolean) {
                            smallCliOnboardClose.visibility = View.VISIBLE
                        }
                    }
                    // The listener is added after this call, so setting the initial page here does
                    // not trigger onPageSelected.
                    viewPager.setAdapterFromList(onboardList)
                    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {}

                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int,
                        ) {
                        }

                        override fun onPageSelected(position: Int) {
                            // The label changes to help_got_it on the final page in either layout
                            // direction.
                            buttonNavigation.text = getString(
                                if (viewPager.isCurrentItemLast()) R.string.help_got_it else R.string.help_next)
                        }
                    })
                    buttonNavigation.setOnClickListener {
                        showNextPage();
                    }
                    smallCliOnboardClose.setOnClickListener {
                        finishOnboarding()
                    }
                    if (hasCliCutout || SUPPORT_SMALL_CLI) {
                        // A tap without dragging advances to the next page
                        var isShowNextPage = false
                        // ACTION_DOWN arms the flag, any ACTION_MOVE disarms it, and ACTION_UP
                        // advances only if it is still armed. A swipe therefore pages normally
                        // without also skipping an extra page.
                        viewPager.setOnTouchListener { _, event ->
                            when (event.actionMasked) {
                                MotionEvent.ACTION_MOVE -> {
                                    if (isShowNextPage) {
                                        isShowNextPage = false
                                    }
                                }
                                MotionEvent.ACTION_DOWN -> {
                                    if (!isShowNextPage) {
                                        isShowNextPage = true
                                    }
                                }
                                MotionEvent.ACTION_UP -> {
                                    if (isShowNextPage) {
                                        showNextPage()
                                    }
                                }
                            }
                            // Returning false leaves every event to the ViewPager's own touch
                            // handling, so swiping still works.
                            false
                        }
                    }
                }
            }
        }
    }
}
