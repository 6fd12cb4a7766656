package com.motorola.camera.utility

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.work.Configuration.Builder
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.zzw
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.zzg
import com.google.android.play.core.appupdate.zzm
import com.google.android.play.core.appupdate.zzr
import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.zza
import com.motorola.camera.settings.SettingsManager

/**
 * These values are passed as UpdateStateData.availability, and UPDATE_AVAILABLE_ACCEPTED is also
 * used as a stateChanged value.
 */
const val UPDATE_AVAILABLE_ACCEPTED: Int = 4

const val UPDATE_AVAILABLE: Int = 1

const val NONE: Int = 0

const val UPDATE_NOT_AVAILABLE: Int = 2

const val DOWNLOAD_FAILED: Int = 3

class InAppUpdateUtils(
    val context: Activity,
    val onStateUpdateChange: (updateData: UpdateStateData) -> Unit
) : InstallStateUpdatedListener {

    /**
     * availability holds one of the constants above; stateChanged carries an install status, or
     * NONE when there is none.
     */
    data class UpdateStateData(val availability: Int, val stateChanged: Int)

    /**
     * The progress fields are stored before the callback runs, so the callback can read current
     * values from this object.
     */
    override fun onStateUpdate(appUpdateStateEvent: zza) {
        bytesToDownload = appUpdateStateEvent.zzc
        bytesDownloaded = appUpdateStateEvent.zzb
        installErrorCode = appUpdateStateEvent.zzd
        onStateUpdateChange(
            UpdateStateData(
                UPDATE_AVAILABLE_ACCEPTED,
                appUpdateStateEvent.zza))
    }

    val appContext: Context = context.applicationContext
    /**
     * Created lazily so no update manager is built until an update call is made.
     */
    val appUpdateManager: zzg by lazy { AppUpdateManagerFactory.create(appContext) as zzg }

    var bytesToDownload = 0L
        private set
    var bytesDownloaded = 0L
        private set
    var installErrorCode = 0
        private set
    var isInstallingUpdate = false
        private set

    var updateDownloaded = false
        private set
    
    /**
     * Locks the manager, then its listener registry, the same order used when registering, so the
     * two paths cannot deadlock.
     */
    fun finishUpdateManager() {
        SettingsManager.set(SettingsManager.UPDATE_DOWNLOAD_STARTED, false)
        synchronized(appUpdateManager) {
            val listenerRegistry = appUpdateManager.zzb
            synchronized(listenerRegistry) {
                listenerRegistry.zza.zzd("unregisterListener")
                listenerRegistry.zzb.remove(this)
                listenerRegistry.zze()
            }
        }
    }

    /**
     * Resets the prompt counter so a later update can be prompted again from zero.
     */
    fun completeUpdate() {
        isInstallingUpdate = true
        updateDownloaded = false
        SettingsManager.set(SettingsManager.UPDATE_PROMPT_TIMES_SHOWN, 0)
        val packageName = appUpdateManager.zzc.packageName
        val appUpdateService = appUpdateManager.zza
        val serviceConnection = appUpdateService.zza
        // Without a connection the request is not sent; error -9 is logged and a failed task is
        // created that nothing listens to.
        if (serviceConnection == null) {
            // Without a service connection the request fails with an install error
            val os = arrayOf<Any>(-9)
            val logger = zzr.zzb
            if (Log.isLoggable("PlayCore", 6)) {
                Log.e("PlayCore", Builder.zzf(logger.mDefaultProcessName, "onError(%d)", *os))
            }
            val installException = InstallException(-9)
            zzw<Void>().zza(installException)
        } else {
            val os = arrayOf<Any>(packageName)
            zzr.zzb.zzd("completeUpdate(%s)", *os)
            val taskSource = TaskCompletionSource<Void>()
            // The request is wrapped twice and posted to the connection's handler, so it runs on
            // that handler's thread.
            val completeUpdateTask = zzm(appUpdateService, taskSource, taskSource, packageName, 1)
            val postedTask = zzm(serviceConnection, taskSource, taskSource, completeUpdateTask, 2)
            serviceConnection.zzc().post(postedTask)
        }
    }

    fun startForInAppUpdate() {
        SettingsManager.set(SettingsManager.UPDATE_DOWNLOAD_STARTED, true)
        // Class id 2 starts the update flow once the update info arrives.
        val launchUpdateFlowCallback = RetryUpdateInfoCallback(this, 2)
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(TaskExecutors.MAIN_THREAD) {
            launchUpdateFlowCallback(it)
        }
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // Any failure to fetch the update info unregisters this listener.
                    finishUpdateManager()
                }
            }
    }
}
