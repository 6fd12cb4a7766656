/*
 * Shows or hides the indicator bar as the camera state machine moves between states. The component
 * listens only to LISTENED_STATES, the union of HIDE_STATES and SHOW_STATES. stateChanged lets the
 * base class handle the event first, then hides on entering a capture or review state and shows on
 * entering an idle state, each posted to the UI thread.
 */
package com.motorola.camera.ui.controls_2020.indicatorbar

import android.view.View
import com.motorola.camera.EventListener
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.ui.uicomponents.AbstractComponent

/**
 * The indicator bar at the top of the preview (it holds the settings button and the indicators
 * other components add). It fades out while a capture or a review takes the screen and comes back
 * in the idle states.
 */
class IndicatorBarComponent(view: View?, eventListener: EventListener) : AbstractComponent(view, eventListener) {

    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        // Hiding is checked first, so a key present in both sets would hide the bar.
        if (event.isEntering(HIDE_STATES)) {
            runOnUiThread { animateHide() }
        } else if (event.isEntering(SHOW_STATES)) {
            runOnUiThread {
                // Alpha is forced to ACTIVE before animateShow, and the ?. call skips this when
                // mParentView is null.
                mParentView?.alpha = ACTIVE
                animateShow()
            }
        }
    }

    companion object {
        /** Alpha of the bar while it is shown. */
        const val ACTIVE = 1.0f

        /** Gap in pixels that bar content keeps from the right edge of a display cutout. */
        const val CUTOUT_MARGIN = 16

        // Capture and review states that take the whole screen.
        private val HIDE_STATES: Set<StateKey> = StateKeyCollectionBuilder().apply {
            add(SingleShotStates.SS_REVIEW_KEY)
            add(SingleShotStates.SS_CAPTURE_TIMER_KEY)
            add(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY)
            add(MultiShotStates.MULTI_SHOT_KEY)
            add(PanoShotStates.PS_CAPTURE_KEY)
            add(WideSelfieShotStates.WS_CAPTURE_KEY)
            add(VideoStates.VIDEO_REVIEW_KEY)
        }.mKeys

        private val SHOW_STATES: Set<StateKey> = StateKeyCollectionBuilder().apply {
            add(StateHelper.STATE_KEYS_IDLE)
        }.mKeys

        /**
         * Built from the two sets above, which companion properties initialise first because they
         * initialise in declaration order.
         */
        private val LISTENED_STATES: Set<StateKey> = StateKeyCollectionBuilder().apply {
            add(HIDE_STATES)
            add(SHOW_STATES)
        }.mKeys
    }
}
