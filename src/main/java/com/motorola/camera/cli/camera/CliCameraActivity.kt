/*
 * Adapts the secure camera activity for the CLI display. On start it may take a shared wake lock
 * and allow showing over the lock screen. On stop it releases that lock, and on destroy it hides
 * its own task from recents. The lock comes from a helper singleton, so onStart and onStop act on
 * the same lock.
 */
package com.motorola.camera.cli.camera

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.motorola.camera.SecureCamera
import com.motorola.camera.cli.util.LidStateHelper
import com.motorola.camera.cli.util.WakeLockHelper
import com.motorola.camera.settings.SettingsHelper

/**
 * Extension of [SecureCamera] that provides CLI-specific customization.
 */
open class CliCameraActivity : SecureCamera() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (hasCliFreeRotationFeature()) {
            // Set only when the free-rotation check passes; otherwise the superclass orientation
            // stays.
            requestedOrientation = 17
        }
    }

    /**
     * Excludes this activity's task from the recents list.
     */
    override fun onDestroy() {
        super.onDestroy()

        val context = baseContext
        // Captured so each app task can be matched against this activity's own task.
        val taskId = this.taskId

        if (context != null) {
            try {
                val tasks = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                        .appTasks

                if (tasks == null || tasks.isEmpty()) {
                    Log.w("MotoCameraUtil", "Recent task list is empty")
                    return
                }

                for (task in tasks) {
                    if (task == null) {
                        continue
                    }

                    val taskInfo = task.taskInfo
                    // Tasks without info or with another id are skipped; the first match is
                    // excluded and the loop stops.
                    if (taskInfo == null || taskId != taskInfo.taskId) {
                        continue
                    }

                    task.setExcludeFromRecents(true)
                    break
                }

            } catch (exception: Exception) {
                // Failures are logged and swallowed, so destruction still completes.
                Log.w("MotoCameraUtil", exception.message, exception)
            }
        }
    }

    override fun onLaunchStarted(): Boolean {
        // Launch proceeds only when the lid state reads 0 and the display is the CLI one, the same
        // test onStart uses.
        return LidStateHelper.getLidState(this) == 0 &&
                isCliDisplay(this)
    }

    override fun onStart() {
        super.onStart()

        // Keep the screen awake while the lid is closed and the camera runs on the CLI display
        if (LidStateHelper.getLidState(this) == 0 &&
                isCliDisplay(this)) {
            WakeLockHelper.getInstance(this).mMainWakeLock?.acquire()
        }

        // Whether to show over the lock screen depends on the settings answer for this display
        // type.
        if (SettingsHelper.shouldShowOnLockScreen(isCliDisplay(this))) {
            setShowWhenLocked(true)
        }
    }

    override fun onStop() {
        super.onStop()

        WakeLockHelper.getInstance(this).mMainWakeLock?.release()
    }
}
