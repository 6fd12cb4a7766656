/*
 * A WorkManager job that asks the system to start JobMgrService in the foreground with a
 * keep-alive flag. It requests a retry when startForegroundService returns null and reports
 * success otherwise.
 */
package com.motorola.camera.background.service.jms

import android.content.Context
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters

class JobMgrKeepAliveJob (context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        val intent = Intent(applicationContext, JobMgrService::class.java)
        intent.putExtra("com.motorola.camera3.EXTRA_KEEP_ALIVE_START", true)

        return if (applicationContext.startForegroundService(intent) == null) {
            Result.retry()
        } else {
            Result.success()
        }
    }
}
