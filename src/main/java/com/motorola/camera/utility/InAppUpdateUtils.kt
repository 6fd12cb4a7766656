/*
 * Drives Play's flexible in-app update for an Activity and reports each step as an UpdateStateData
 * through onStateUpdateChange. checkUpdate and startForInAppUpdate each fetch fresh update info
 * and hand it, on the main thread, to a RetryUpdateInfoCallback: id 1 decides what to offer, and
 * id 2 launches the update flow. Once handleUpdateInfo registers this object, Play's install
 * events arrive in onStateUpdate, which stores the latest byte counts and error code in public
 * fields before reporting. completeUpdate installs the download, and finishUpdateManager ends
 * listening; it also runs when an info request fails.
 */
package com.motorola.camera.utility

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.motorola.camera.settings.SettingsManager

/**
 * Codes for UpdateStateData.availability. With UPDATE_AVAILABLE_ACCEPTED the second field usually
 * holds a Play install status, and with the other codes it is NONE.
 */
const val UPDATE_AVAILABLE_ACCEPTED: Int = 4

const val UPDATE_AVAILABLE: Int = 1

const val NONE: Int = 0

const val UPDATE_NOT_AVAILABLE: Int = 2

const val DOWNLOAD_FAILED: Int = 3

/**
 * The update prompt's view of an update state, read off UpdateStateData.
 */
enum class AppUpdateStatusValue {
    APP_NONE,
    APP_AVAILABLE,
    APP_DOWNLOADING,
    APP_DOWNLOADED,
    APP_FAILED
}

class InAppUpdateUtils(
    val context: Activity,
    val onStateUpdateChange: (updateData: UpdateStateData) -> Unit
) : InstallStateUpdatedListener {

    data class UpdateStateData(val availability: Int, val stateChanged: Int) {
        /**
         * What the update prompt shows for this state: an accepted update is downloading while
         * Play reports it pending or downloading, and ready once Play reports it downloaded.
         */
        val appUpdateStatus: AppUpdateStatusValue
            get() = when (availability) {
                UPDATE_AVAILABLE -> AppUpdateStatusValue.APP_AVAILABLE
                UPDATE_AVAILABLE_ACCEPTED -> when (stateChanged) {
                    InstallStatus.PENDING, InstallStatus.DOWNLOADING -> AppUpdateStatusValue.APP_DOWNLOADING
                    InstallStatus.DOWNLOADED -> AppUpdateStatusValue.APP_DOWNLOADED
                    else -> AppUpdateStatusValue.APP_NONE
                }
                // DOWNLOAD_FAILED comes from a retry that finds no allowed update.
                // UPDATE_NOT_AVAILABLE, NONE and any unknown code fall through to APP_NONE.
                DOWNLOAD_FAILED -> AppUpdateStatusValue.APP_FAILED
                else -> AppUpdateStatusValue.APP_NONE
            }
    }

    /**
     * The fields are written before the callback so that it can read progress, e.g. 5,000,000 of
     * 20,000,000 bytes is 25%.
     */
    override fun onStateUpdate(appUpdateStateEvent: InstallState) {
        bytesToDownload = appUpdateStateEvent.totalBytesToDownload()
        bytesDownloaded = appUpdateStateEvent.bytesDownloaded()
        installErrorCode = appUpdateStateEvent.installErrorCode()
        onStateUpdateChange(
            UpdateStateData(
                UPDATE_AVAILABLE_ACCEPTED,
                appUpdateStateEvent.installStatus()))
    }

    val appContext: Context = context.applicationContext
    /**
     * Created on first use, from the application context rather than the Activity.
     */
    val appUpdateManager: AppUpdateManager by lazy { AppUpdateManagerFactory.create(appContext) }

    @JvmField
    var bytesToDownload = 0L
    @JvmField
    var bytesDownloaded = 0L
    @JvmField
    var installErrorCode = 0
    /**
     * Set by completeUpdate; while it is true, checkUpdate(false) returns without asking Play.
     */
    @JvmField
    var isInstallingUpdate = false

    @JvmField
    var updateDownloaded = false
    
    /**
     * Clears UPDATE_DOWNLOAD_STARTED and stops install events.
     */
    fun finishUpdateManager() {
        SettingsManager.set(SettingsManager.UPDATE_DOWNLOAD_STARTED, false)
        appUpdateManager.unregisterListener(this)
    }

    /**
     * The flags and prompt counter are set before the call, because completing a flexible update
     * installs it and restarts the app.
     */
    fun completeUpdate() {
        isInstallingUpdate = true
        updateDownloaded = false
        SettingsManager.set(SettingsManager.UPDATE_PROMPT_TIMES_SHOWN, 0)
        // Play Core fails the returned task itself when its service is not connected.
        appUpdateManager.completeUpdate()
    }

    /**
     * Asks Play for the update info and reports it through onStateUpdateChange (class id 1 of
     * RetryUpdateInfoCallback). An unforced check is skipped while an update is being installed.
     */
    fun checkUpdate(forced: Boolean) {
        if (!forced && isInstallingUpdate) return
        val updateInfoCallback = RetryUpdateInfoCallback(this, 1)
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(TaskExecutors.MAIN_THREAD) {
            updateInfoCallback(it)
        }
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    finishUpdateManager()
                }
            }
    }

    /**
     * Marks the download as started before fetching the info that id 2 passes to the update flow;
     * a failed request clears the mark again.
     */
    fun startForInAppUpdate() {
        SettingsManager.set(SettingsManager.UPDATE_DOWNLOAD_STARTED, true)
        val launchUpdateFlowCallback = RetryUpdateInfoCallback(this, 2)
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(TaskExecutors.MAIN_THREAD) {
            launchUpdateFlowCallback(it)
        }
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    finishUpdateManager()
                }
            }
    }
}
