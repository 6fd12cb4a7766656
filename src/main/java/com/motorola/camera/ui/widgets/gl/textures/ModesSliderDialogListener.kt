/*
 * One dialog click handler shared by three owners, chosen by classId, which decides what target is
 * cast to; a mismatched pair throws ClassCastException. For id 0, the positive button clears the
 * saved mode menu ordering on a ModesSliderTexture and re-lays it out. For id 1, it starts a reset
 * job on a GeneralSettingsFragment. Any other id only closes a showing MotoCtaAdvanceDialog. Other
 * buttons dismiss the dialog.
 */
package com.motorola.camera.ui.widgets.gl.textures

import android.content.DialogInterface
import com.motorola.camera.Notifier
import com.motorola.camera.settings.ModeSettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.settings.fragment.GeneralSettingsFragment
import com.motorola.camera.ui.controls_2020.settings.fragment.ResetDialogBlock
import com.motorola.camera3.R
import com.motorola.tools.myui.ctadialog.MotoCtaAdvanceDialog
import kotlinx.coroutines.launch

class ModesSliderDialogListener(
        private val target: Any,
        private val classId: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (classId) {
            0 -> (target as ModesSliderTexture).run {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    SettingsManager.set(SettingsManager.MODE_MENU_LIST, "")
                    ModeSettingsHelper.setMenuOrder(null)
                    // The reload button is hidden, and the slider is moved onto the menu button
                    // after updateLayout, so it follows the rebuilt layout.
                    mReload.setVisibility(false)
                    updateLayout()
                    moveSlider(mMenuBtn)
                    moveTalkback()

                    Notifier.sNotifier.notify(Notifier.TYPE.UPDATE_MENU, null)
                } else
                    dialog.dismiss()
            }
            1 -> (target as GeneralSettingsFragment).run {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, R.string.dialog_loading)
                    // The loading toast is sent first; showCopyDMToSdResult runs when the launched
                    // job finishes, whether it completed, failed or was cancelled.
                    coroutineScope.launch { ResetDialogBlock(this@run) }.
                        invokeOnCompletion { showCopyDMToSdResult() }
                }
                else
                    dialog.dismiss()
            }
            else -> (target as MotoCtaAdvanceDialog).run { if (isShowing) dismiss() }
        }
    }
}
