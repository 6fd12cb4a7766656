/*
 * Listens to environment readings and toggles the auto night vision pill on the given component.
 * The component's mKeepHideByLux flag records that the pill was hidden because of brightness.
 */
package com.motorola.camera.ui.controls_2020

import android.os.Bundle

import com.motorola.camera.fsm.camera.subfsms.EnvInfoStateMachine
import com.motorola.camera.settings.CustomKeyHelper

/**
 * Hides the auto night vision pill while the measured lux is above the prompt threshold and
 * restores it once the lux drops back.
 */
class AutoNightVisionLuxListener(val component: AutoNightVisionPillComponent) :
    EnvInfoStateMachine.EnvInfoListener {

    /**
     * Readings are ignored unless auto night vision is active and the bundle has a lux value. Each
     * branch fires only on a change of the hold flag, so repeated readings on the same side of the
     * threshold do nothing.
     */
    override fun onUpdate(bundle: Bundle) {
        if (component.mcfAutoNV && bundle.containsKey(CustomKeyHelper.LUX_STANDARD_KEY.mName)) {
            val lux = bundle.getFloat(CustomKeyHelper.LUX_STANDARD_KEY.mName)
            // A reading equal to the threshold counts as dark, so it can bring the pill back.
            if (lux > component.mThresholdForPrompt.toFloat() && !component.mKeepHideByLux) {
                component.hidePill()
                component.mKeepHideByLux = true
            } else if (lux <= component.mThresholdForPrompt.toFloat() && component.mKeepHideByLux && !component.mIsControlPanelOpened && !component.mHiddenState && !component.mIsCapturing) {
                component.showPill()
                component.mKeepHideByLux = false
            }
        }
    }
}
