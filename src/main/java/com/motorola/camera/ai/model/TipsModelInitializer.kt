package com.motorola.camera.ai.model

import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingsManager

/**
 * The first-use tip settings that screens read lazily to decide whether a tip is still due.
 */
object TipsModelInitializer {
    /**
     * True until the super slow motion edit tooltip has been dismissed once
     * (SuperSlowMotionEditTooltip.afterDismiss clears it).
     */
    val TIP_SUPER_SLOW_MO_EDIT: Setting<Boolean>
        get() = SettingsManager.get(SettingsManager.FIRST_TIME_SUPER_SLOW_MOTION_EDIT)
}
