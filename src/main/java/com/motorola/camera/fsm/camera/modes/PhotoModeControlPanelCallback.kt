/*
 * Invoked with no arguments, it writes the panel state into the shared PhotoMode field
 * mIsControlPanelOpened, so two instances with different ids can serve as the open and close
 * hooks.
 */
package com.motorola.camera.fsm.camera.modes

/**
 * Callback tracking the control panel state; id 0 means opened, any other id means closed.
 */
class PhotoModeControlPanelCallback(@JvmField val photoMode: PhotoMode, @JvmField val `$classId`: Int) : () -> Unit {
    override fun invoke() {
        when (this.`$classId`) {
            0 -> {
                photoMode.mIsControlPanelOpened = true
                // An open panel also hides the switch-to-photo reminder.
                photoMode.hideSwitchToPhotoModeReminder()
            }
            else -> photoMode.mIsControlPanelOpened = false
        }
    }
}
