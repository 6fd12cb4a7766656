package com.motorola.camera.ui.controls_2020

import android.os.Bundle

import com.motorola.camera.fsm.camera.subfsms.EnvInfoStateMachine
import com.motorola.camera.settings.CustomKeyHelper

/**
 * Hides the auto night vision pill while the measured lux is above the prompt threshold and
 * restores it once the lux drops back.
 */
class AutoNightVisionPillComponentExternalSyntheticLambda0(val component: AutoNightVisionPillComponent) :
    EnvInfoStateMachine.EnvInfoListener {

    /**
     * Readings are ignored unless auto night vision is active and the bundle has a lux value. Each
     * branch fires only on a change of the hold flag, so repeated readings on the same side of the
     * threshold do nothing.
     */
    override fun onUpdate(bundle: Bundle) {
        val autoNightVisionPillComponent = component
        if (autoNightVisionPillComponent.mcfAutoNV && bundle.containsKey(CustomKeyHelper.LUX_STANDARD_KEY.mName)) {
            val f = bundle.getFloat(CustomKeyHelper.LUX_STANDARD_KEY.mName)
            if (f > autoNightVisionPillComponent.mThresholdForPrompt.toFloat() && !autoNightVisionPillComponent.mKeepHideByLux) {
                autoNightVisionPillComponent.hidePill()
                autoNightVisionPillComponent.mKeepHideByLux = true
            } else if (f <= autoNightVisionPillComponent.mThresholdForPrompt.toFloat() && autoNightVisionPillComponent.mKeepHideByLux && !autoNightVisionPillComponent.mIsControlPanelOpened && !autoNightVisionPillComponent.mHiddenState && !autoNightVisionPillComponent.mIsCapturing) {
                autoNightVisionPillComponent.showPill()
                autoNightVisionPillComponent.mKeepHideByLux = false
            }
        }
    }
}
