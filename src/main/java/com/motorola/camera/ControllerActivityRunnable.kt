/*
 * Runnable that recreates the given activity when built with id 2 and finishes it for any other
 * id.
 */
package com.motorola.camera

import android.app.Activity

class ControllerActivityRunnable(
    private val activity: Activity,
    private val classId: Int
) : Runnable {

    override fun run() {
        when (classId) {
            2 -> {
                activity.recreate()
            }
            else -> {
                activity.finish()
            }
        }
    }
}
