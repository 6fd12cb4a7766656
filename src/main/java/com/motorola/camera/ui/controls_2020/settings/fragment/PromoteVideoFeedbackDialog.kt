/*
 * Shows an AlertDialog built on the given context. Send dismisses the dialog and builds an
 * ApplicationErrorReport for the activity, then attaches it to an ACTION_APP_ERROR intent. The
 * dialog's context and the activity that starts the feedback flow are separate parameters.
 * sendFeedback runs only from the Send button.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import android.app.Activity
import android.app.ApplicationErrorReport
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.motorola.camera3.R

/**
 * Asks whether to send camera feedback (the general settings' "Send camera feedback" row). Send
 * opens the system's feedback flow for this app (Intent.ACTION_APP_ERROR); without one a toast
 * says so.
 */
class PromoteVideoFeedbackDialog(private val context: Context) {

    fun showDialog(activity: Activity) {
        AlertDialog.Builder(context)
            .setTitle(R.string.settings_general_camera_feedback)
            .setMessage(R.string.promote_video_feedback_message)
            .setPositiveButton(R.string.promote_video_feedback_send) { dialog, _ ->
                dialog.dismiss()
                sendFeedback(activity)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun sendFeedback(activity: Activity) {
        // Describes this app's package and process at the current time. TYPE_NONE marks it as a
        // report with no crash or ANR attached.
        val report = ApplicationErrorReport().apply {
            packageName = activity.packageName
            processName = activity.applicationInfo.processName
            time = System.currentTimeMillis()
            type = ApplicationErrorReport.TYPE_NONE
        }
        // The report travels as EXTRA_BUG_REPORT to whichever activity handles ACTION_APP_ERROR.
        val intent = Intent(Intent.ACTION_APP_ERROR).putExtra(Intent.EXTRA_BUG_REPORT, report)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "no feedback app: " + e.message)
            Toast.makeText(activity, R.string.dialog_activity_not_found, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        private const val TAG = "PromoteVideoFeedbackDialog"
    }
}
