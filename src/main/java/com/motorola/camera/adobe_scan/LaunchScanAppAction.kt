/*
 * Hands the whole scan to the Adobe Scan app. On the first launch it shows a notice and waits
 * before continuing. It maps each image file to a URI, builds metadata from those URIs, and sends
 * both in a SEND_MULTIPLE intent with the starting page and the requested operation. If metadata
 * cannot be built, or the launch throws, it reports a result through onResult. The UI flag is
 * reset at the end.
 */
package com.motorola.camera.adobe_scan

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import app.pdf.CaptureTimings
import com.adobe.scan.sdk.ScanAppConnection
import com.motorola.camera.settings.SettingsManager
import java.io.File
import kotlinx.coroutines.delay
import app.live.ImageReturnOptionsMap
import app.live.LaunchAction
import app.pager.MultiActionLambda

internal class LaunchScanAppAction(private val activity: AdobeScanEditorActivity, private val operation: ScanAppConnection.Operation) {
    suspend operator fun invoke() {
        // The notice flag is raised and the code waits 2000 ms only while the setting is true; it
        // is then stored as false, so later launches skip the wait.
        if (SettingsManager.get(SettingsManager.FIRST_TIME_LAUNCH_ADOBE_SCAN_APP).mValue as Boolean) {
            activity.uiState.currentUIState.value = true
            delay(2000L)
            SettingsManager.set(SettingsManager.FIRST_TIME_LAUNCH_ADOBE_SCAN_APP, false)
        }

        val scanConnection = activity.scanConnection
        val scanSession = activity.scanSession
        val page = CaptureTimings.getPage(scanSession)

        val uriProvider = MultiActionLambda(activity.applicationContext, 3)
        // Images whose file or URI is null are skipped. The LinkedHashMap keeps insertion order,
        // so the streamed URIs follow page and image order, and a repeated file keeps one entry.
        val hashMap = LinkedHashMap<File, Uri>()
        val documentStore = scanSession.documentStore
        for (documentPage in documentStore.pages) {
            for (image in documentPage.images) {
                val file = image.source.toFile()
                if (file != null) {
                    val uri = uriProvider.invoke(file) as Uri?
                    if (uri != null) {
                        hashMap[file] = uri
                    }
                }
            }
        }

        val uriLookup = MultiActionLambda(hashMap, 8)
        val metadataBuilder = documentStore.watcher.buildMetadata(uriLookup, false)
        // A null builder means no intent is sent, and the result is Canceled(false).
        val bundle = if (metadataBuilder != null) metadataBuilder.toString() else null
        val result: ScanAppConnection.Result?
        if (bundle != null) {
            val imageList = ArrayList(hashMap.values)
            // With no current page, the initial page index sent is -1.
            val launchAction = LaunchAction(page?.pageIndex ?: -1, operation, 2)
            val intent = Intent()
            intent.component = ComponentName(scanConnection.scanPackage, "com.adobe.scan.android.ScanAppConnectionActivity")
            intent.action = "android.intent.action.SEND_MULTIPLE"
            // Lets the receiving app read the shared content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", imageList)
            intent.putExtra("metadata", bundle)
            // The image return option is fixed; the mapping table decides the extras
            val imageReturnOptions = ScanAppConnection.ImageReturnOptions.values()[2]
            // Only mapped values 1, 2 and 3 add extras; any other value leaves both request extras
            // unset.
            when (ImageReturnOptionsMap.`$SwitchMap$com$adobe$scan$sdk$ScanAppConnection$ImageReturnOptions`[imageReturnOptions.ordinal]) {
                1 -> intent.putExtra("requestProcessedImages", false)
                2 -> {
                    intent.putExtra("requestProcessedImages", true)
                    intent.putExtra("requestedImageType", "IndividualImages")
                }
                3 -> {
                    intent.putExtra("requestProcessedImages", true)
                    intent.putExtra("requestedImageType", "Pages")
                }
            }
            intent.putExtra("initialPageIndex", launchAction.pageIndex)
            intent.putExtra("initialImageIndex", 0)
            // The operation extra is added only when a label pair exists for this operation.
            LaunchAction.operationLabels.firstOrNull { it.first == launchAction.operation }?.also { pair ->
                intent.putExtra("operation", pair.second as String)
            }
            // A successful launch yields null, so onResult is not called from here. Any throwable
            // becomes AppUnavailable, whose second flag is true only when the app is installed and
            // the error is ActivityNotFoundException.
            result = try {
                scanConnection.launcher.launch(intent)
                null
            } catch (th: Throwable) {
                val adobeScanInstalled = scanConnection.isAdobeScanInstalled
                ScanAppConnection.Result.AppUnavailable(adobeScanInstalled, adobeScanInstalled && th is ActivityNotFoundException)
            }
        } else {
            result = ScanAppConnection.Result.Canceled(false)
        }
        result?.let { scanConnection.onResult.invoke(it) }

        // Reached after the Canceled, failed and launched paths alike.
        activity.uiState.currentUIState.value = false
    }
}
