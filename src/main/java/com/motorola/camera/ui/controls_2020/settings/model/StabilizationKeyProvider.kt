/*
 * Picks which settings key backs the stabilization option, exposed as a function so callers can
 * re-evaluate it each time.
 */
package com.motorola.camera.ui.controls_2020.settings.model

import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager.Key
import com.motorola.camera.settings.SettingsManager.PHOTOS_APP_STABILIZATION
import com.motorola.camera.settings.SettingsManager.VIDEO_STABILIZATION

object StabilizationKeyProvider : Function0<Key<*>?> {

        override fun invoke(): Key<*>? {
            // Timelapse mode reads the photos-app key; every other mode reads the video key.
            return if (SettingsHelper.isTimelapseMode()) {
                PHOTOS_APP_STABILIZATION
            } else {
                VIDEO_STABILIZATION
            }
        }

}
