package com.motorola.camera.fsm.camera.modes

/**
 * Callback tracking the control panel state; id 0 means opened, any other id means closed.
 */
class PhotoModeControlPanelCallback(@JvmField val `f$0`: PhotoMode, @JvmField val `$classId`: Int) : () -> Unit {
    override fun invoke() {
        when (this.`$classId`) {
            0 -> {
                `f$0`.mIsControlPanelOpened = true
                // An open panel also hides the switch-to-photo reminder.
                `f$0`.hideSwitchToPhotoModeReminder()
            }
            else -> `f$0`.mIsControlPanelOpened = false
        }
    }
}
