/*
 * Saves the scan through the file manager, waits for the suspending call to finish, then sets the
 * saving and previous-UI flags.
 */
package com.motorola.camera.adobe_scan

internal class EditingBottomBarSave(private val activity: AdobeScanEditorActivity) {
    suspend operator fun invoke() {
        AdobeSdkManager.fileManager.saveScan(activity.applicationContext, null)
        activity.uiState.savingState.value = true
        activity.uiState.previousUIState.value = true
    }
}
