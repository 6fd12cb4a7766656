/*
 * Sends an alert button click to one of the popup data's callbacks: classId 0 runs the positive
 * callback and any other value runs the negative one, each with null. The dialog and which are
 * ignored.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.DialogInterface
import com.motorola.camera.ui.ModelUpdateDialogHelper.UpdateModelAlertPopupData

class UpdateModelAlertClickListener(
    private val data: UpdateModelAlertPopupData,
    private val classId: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (classId) {
            0 -> {
                data.positiveCallback.onClick(null)
            }
            else -> {
                data.negativeCallback.onClick(null)
            }
        }
    }
}
