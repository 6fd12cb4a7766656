/*
 * Holds the handlers an AppUpdateInfo result can reach, chosen by RetryUpdateInfoCallback's
 * classId: 0 retries the download, 1 decides what the prompt shows, and any other id starts Play's
 * update flow. Each handler works through the InAppUpdateUtils passed in, and prompt bookkeeping
 * lives in SettingsManager. All of them request the flexible type through updateOptions.
 */
package com.motorola.camera.utility

import android.app.Activity
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.utility.InAppUpdateUtils.UpdateStateData

/**
 * Once UPDATE_PROMPT_TIMES_SHOWN reaches 3 for the same available version, handleUpdateInfo
 * reports nothing.
 */
private const val MAX_PROMPT_COUNT = 3

private fun handleRetryUpdateInfo(
    appUpdateInfo: AppUpdateInfo,
    utils: InAppUpdateUtils
) {
    // When availability is 2 and the flexible type is allowed, the download starts again.
    // Otherwise listening ends, and DOWNLOAD_FAILED is reported, which shows as APP_FAILED.
    if (appUpdateInfo.updateAvailability() == 2 &&
        appUpdateInfo.isUpdateTypeAllowed(updateOptions())) {
        utils.startForInAppUpdate()
    } else {
        utils.finishUpdateManager()
        utils.onStateUpdateChange(
            UpdateStateData(
                DOWNLOAD_FAILED,
                NONE
            )
        )
    }
}

private fun handleUpdateInfo(
    appUpdateInfo: AppUpdateInfo,
    utils: InAppUpdateUtils
) {
    // Registering first means install events from this point reach onStateUpdate.
    utils.appUpdateManager.registerListener(utils)

    SettingsManager.set(
        SettingsManager.UPDATE_LAST_CHECK,
        System.currentTimeMillis()
    )

    val appInstallStatus = appUpdateInfo.installStatus()
    // For install statuses 2 and 11, the accepted state is reported with that status, and the
    // prompt counters are left untouched.
    val updateData = if (appInstallStatus == 2 || appInstallStatus == 11) {
        UpdateStateData(
            UPDATE_AVAILABLE_ACCEPTED,
            appInstallStatus
        )
    } else {
        val lastAvailableUpdateVersion =
            SettingsManager.get(SettingsManager.UPDATE_PROMPT_LAST_AVAILABLE_VERSION).mValue as Int?
        val installedNewVersion =
            SettingsManager.get(SettingsManager.UPDATE_INSTALLED_NEW_VERSION).mValue as Boolean
        // installedNewVersion must be stored as a Boolean, because a null value makes the cast
        // throw. When it is set and the last offered version is 90015260, the accepted state is
        // reported without an install status.
        if (installedNewVersion &&
            lastAvailableUpdateVersion != null &&
            lastAvailableUpdateVersion == 90015260
        ) {
            UpdateStateData(
                UPDATE_AVAILABLE_ACCEPTED,
                UPDATE_AVAILABLE_ACCEPTED
            )
        } else if (appUpdateInfo.updateAvailability() == 2 &&
            appUpdateInfo.isUpdateTypeAllowed(updateOptions())) {
            val availableVersion = appUpdateInfo.availableVersionCode()
            Log.d(
                "InAppUpdateUtils",
                "appUpdate - " +
                        "available version: $availableVersion"
            )
            // For the same version as last time, the function returns without a report once the
            // limit is reached, and the listener stays registered. A new version, e.g. 120 after
            // 119, is saved with its counter reset to 0.
            if (lastAvailableUpdateVersion != null &&
                availableVersion == lastAvailableUpdateVersion) {
                val timesShown =
                    SettingsManager.get(SettingsManager.UPDATE_PROMPT_TIMES_SHOWN).mValue as Int
                if (timesShown >= MAX_PROMPT_COUNT) return
                UpdateStateData(UPDATE_AVAILABLE, NONE)
            } else {
                SettingsManager.set(
                    SettingsManager.UPDATE_PROMPT_LAST_AVAILABLE_VERSION,
                    availableVersion
                )
                SettingsManager.set(
                    SettingsManager.UPDATE_PROMPT_TIMES_SHOWN,
                    0
                )
                UpdateStateData(UPDATE_AVAILABLE, NONE)
            }
        } else {
            // The early return skips the final report, so UPDATE_NOT_AVAILABLE is sent once,
            // before listening ends.
            utils.onStateUpdateChange(
                UpdateStateData(UPDATE_NOT_AVAILABLE, NONE)
            )
            utils.finishUpdateManager()
            return
        }
    }
    utils.onStateUpdateChange(updateData)
}

private fun launchUpdateFlow(
    appUpdateInfo: AppUpdateInfo,
    utils: InAppUpdateUtils
) {
    val context: Activity = utils.context
    val options = updateOptions()
    // The update flow can be started only once for the same update info; Play Core keeps that
    // flag and returns false for a second start.
    // 18 is the request code the activity receives in its result callback.
    utils.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, context, options, 18)
}

// The flow downloads in the background (progress, completeUpdate), so it is the flexible one.
private fun updateOptions(): AppUpdateOptions = AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE)

private const val CLASS_RETRY_UPDATE_INFO_CALLBACK:Int = 0

// classId selects which handler receives the update info
class RetryUpdateInfoCallback(
    private val utils: InAppUpdateUtils,
    private val classId: Int
) : Function1<AppUpdateInfo, Unit> {
    /**
     * Implementing Function1 lets the instance be called like a lambda. Every id other than 0 and
     * 1, such as 2 from startForInAppUpdate, launches the flow.
     */
    override fun invoke(info: AppUpdateInfo) {
        when (classId) {
            CLASS_RETRY_UPDATE_INFO_CALLBACK -> {
                handleRetryUpdateInfo(info, utils)
            }
            1 -> {
                handleUpdateInfo(info, utils)
            }
            else -> {
                launchUpdateFlow(info, utils)
            }
        }
    }
}
