package com.motorola.camera

import com.motorola.camera.settings.SettingsManager
import com.motorola.patternlibrary.api.DropDownGalleryView

/**
 * Keeps the tips gallery of the settings in step with the tips settings: the page shown is stored
 * as the page to open next time, and opening the gallery marks the tips as read.
 */
class DropDownGalleryListener(private val galleryView: DropDownGalleryView) : DropDownGalleryView.Listener {

    override fun onExpanded() {
        SettingsManager.set(SettingsManager.TIPS_UNREAD_BADGE_COUNT, 0)
        galleryView.setBadgeIndicator(0)
    }

    override fun onCollapsed() {
    }

    override fun onPageSelected(position: Int) {
        SettingsManager.set(SettingsManager.TIPS_TO_SHOW_QUANTITY, position)
    }
}
