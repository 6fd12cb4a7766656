/*
 * Finishes the controller's activity on a dialog click, but only when flag is true; both classId
 * branches do the same thing.
 */
package com.motorola.camera

import android.content.DialogInterface

class ControllerFinishClickListener(private val controller: Controller, private val flag: Boolean, private val classId: Int) : DialogInterface.OnClickListener {
    public override fun onClick(dialog: DialogInterface, which: Int) {
        when (classId) {
            0 -> {
            if (flag) {
                controller.mActivityContext.finish()
            }
    }
            else -> {
            if (flag) {
                controller.mActivityContext.finish()
            }
    }
        }
    }

}
