/*
 * Reacts to feature-limiter changes. It locks the motion-photos setting at 0 whenever that feature
 * is limited and unlocks it only outside photo-filter modes or when the original filter is
 * selected. In any other case the lock state is left as it was.
 */
package com.motorola.camera.fsm.camera.modes

import com.motorola.camera.limitfunctionality.FeatureLimiter
import com.motorola.camera.limitfunctionality.FeatureLimiter.FeatureLimiterListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager

class PhotoModeMotionPhotosLimitListener constructor() : FeatureLimiterListener {
    override fun onChange() {
        val motionPhotosLimited = FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.MOTION_PHOTOS)
        if (motionPhotosLimited) {
            SettingsManager.setPermanentLocked(SettingsManager.MOTION_PHOTOS, 0, true)
        } else if (!SettingsHelper.isPhotoFilterMode(SettingsHelper.getCurrentMode()) || SettingsHelper.isMeisheOriginalFilter()) {
            // This is reached only when motion photos are not limited.
            SettingsManager.setPermanentUnlocked(SettingsManager.MOTION_PHOTOS)
        }
    }
}
