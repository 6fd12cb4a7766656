/*
 * Shows the large-screen CLI onboarding pager while the first-use CLI state is active. On entering
 * that state it makes the component visible, creates a CliOnboardViewModel with this object as its
 * callback, and showOnboard stores the list it receives. All page moves run on a main-dispatcher
 * coroutine scope against pagerState, which must be assigned before any navigation or back
 * re-entry. Finishing clears the first-time setting, dispatches HELP_COMPLETE and hides the
 * component.
 */
package com.motorola.camera.cli.onboard.large

import android.util.ArraySet
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.platform.AndroidUiDispatcher
import com.motorola.camera.EventListener
import com.motorola.camera.cli.onboard.CliOnboardViewModel
import com.motorola.camera.cli.onboard.CliOnboardViewModel.CliOnboardCallback
import com.motorola.camera.cli.onboard.model.Onboard
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.states.FirstUseStates
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.compose.viewmodel.BaseComposeComponentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LargeCliOnboardComponentViewModel(
    eventListener: EventListener
) : BaseComposeComponentViewModel(eventListener),
    CliOnboardCallback {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so the pager
     * UI must set it before any navigation call or a back re-entry.
     */
    lateinit var pagerState: PagerState
    internal var onboardList: ArrayList<Onboard> = arrayListOf()
    private val coroutineScope = CoroutineScope(AndroidUiDispatcher.Main)
    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    override fun showOnboard(onboardList: ArrayList<Onboard>) {
        this.onboardList = onboardList
    }

    override fun stateChanged(event: ChangeEvent) {
        if (event.isEntering(FirstUseStates.FIRST_USE_CLI_KEY)) {
            isVisible.value = true
            CliOnboardViewModel(eventListener.layoutManager).apply {
                callback = this@LargeCliOnboardComponentViewModel
                onCreate(eventListener.uiContext, null)
            }
        } else if (event.isReentering(FirstUseStates.FIRST_USE_CLI_KEY)) {
            val fsmContext = event.mFsmContext as FsmContext
            val bundle = fsmContext.getBundle(FsmContext.BundleType.FIRST_USE)
            if (bundle.getBoolean("BACK_KEY")) {
                coroutineScope.launch {
                    pagerState.animateScrollToPage(pagerState.currentPage - 1)
                }
            }
        }
    }

    fun finishOnboarding() {
        val current = SettingsManager.FIRST_TIME_USE_CLI
        // The stored value is cast to Boolean, and the setting is written only when it is still
        // true.
        if (SettingsManager.get(current).value as Boolean) {
            SettingsManager.set(
                current,
                false
            )
        }
        eventListener.dispatchEvent(Trigger(Trigger.Event.HELP_COMPLETE))
        isVisible.value = false
    }

    /**
     * Navigate to the next screen
     * If there are no more screens left the onboarding will be dismissed.
     */
    fun pagerNavigateForward() {
        coroutineScope.launch {
            // The check uses pageCount minus two, so with 5 pages a forward press on page 3
            // finishes onboarding instead of scrolling to page 4.
            if (pagerState.currentPage >= pagerState.pageCount - 2) {
                finishOnboarding()
            } else {
                pagerState.animateScrollToPage(pagerState.currentPage + 1)
            }
        }
    }

    /**
     * Navigate to the previous screen, the same way a re-entry with BACK_KEY does.
     */
    fun pagerNavigateBackward() {
        coroutineScope.launch {
            pagerState.animateScrollToPage(pagerState.currentPage - 1)
        }
    }

    companion object {
        /**
         * The set holds a single key, so stateChanged only sees changes for the first-use CLI
         * state.
         */
        val LISTENED_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(arrayOf(FirstUseStates.FIRST_USE_CLI_KEY))
        }
    }
}
