/*
 * Handles a dialog click that closes the app, with classId choosing how. Value 0 finishes the
 * activity and then kills its own process at once. Any other value first sends a CLOSE_APP trigger
 * to the camera state machine, then finishes the activity.
 */
package com.motorola.camera

import android.content.DialogInterface
import android.os.Process
import com.motorola.camera.fsm.camera.Trigger

class ControllerCloseAppClickListener(private val controller: Controller, private val classId: Int) : DialogInterface.OnClickListener {
    public override fun onClick(dialog: DialogInterface, which: Int) {
        when (classId) {
            0 -> {
                controller.run { ->
                    mActivityContext.finish()
                    // Killing the process right after finish ends the app without waiting for the
                    // normal activity teardown.
                    Process.killProcess(Process.myPid())
                }
            }
            else -> {
                controller.run {
                    val closeAppTrigger: Trigger = Trigger(Trigger.Event.CLOSE_APP, null, true)
                    mCameraFsm.sendTrigger(closeAppTrigger)
                    // Posting finish to mHandler defers it to a later pass of that handler's
                    // looper, so it runs after the trigger has been sent and this click callback
                    // has returned.
                    mHandler.post(mActivityContext::finish)
                }
            }
        }

    }

}
