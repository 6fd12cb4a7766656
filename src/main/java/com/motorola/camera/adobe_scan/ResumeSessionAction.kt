/*
 * Restores a resumed session's side data: it rebuilds the file list from the saved secondary data,
 * resets retaking, reloads the thumbnail from the last page with its EXIF orientation, restores
 * instrumentation, then calls onSuccess.
 */
package com.motorola.camera.adobe_scan

import app.live.ResumableSession
import com.motorola.camera.utility.ExifUtility

class ResumeSessionAction(private val savedState: ResumableSession, private val onSuccess: () -> Unit) {
    suspend operator fun invoke() {
        val secondaryData = savedState.lazySecondary.value
        val importedFiles = AdobeSdkManager.fileManager.recreateImageDataList(secondaryData)
        AdobeSdkManager.isRetaking = false
        val thumbnail = AdobeSdkManager.getThumbnail()
        thumbnail.clear()
        // last() throws when no metadata was recreated.
        thumbnail.load(
            ExifUtility.getOrientationFromExif(
                AdobeSdkManager.fileManager.photoMetadataList.last().getAttributeInt(1, "Orientation")
            ),
            AdobeSdkManager.scanSession.getPage(importedFiles.lastIndex)
        )

        AdobeInstrumentation.restoreInstrumentationStateData()
        onSuccess()
    }
}
