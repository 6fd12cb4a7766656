/*
 * Sends the image URI from the starting intent to the external scan app, or shows a download
 * dialog when that app is not installed.
 */
package com.motorola.camera.adobe_scan.editor

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import app.live.AdobeScanLauncher
import app.live.PageStateInitializer
import app.live.ScanSessionFactory
import app.pdf.DownloadAdobeDialog
import com.motorola.camera.ui.compose.CameraTheme

class AdobeDocEditActivityLauncher : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imageUriList = arrayListOf<Uri>()
        // Collects at most one URI; when the intent has no data, an empty stream list is still
        // sent.
        intent.data?.let { imageUriList.add(it) }
        ScanSessionFactory.initialize(applicationContext)
        val launcher = AdobeScanLauncher(this) {}
        if (!launcher.isAdobeScanInstalled()) {
            setContent {
                CameraTheme {
                    DownloadAdobeDialog(false, {}, remember(this) {
                        PageStateInitializer(this, 3)
                    })
                }
            }
        } else {
            startActivity(launcher.createLaunchIntent()?.apply {
                action = Intent.ACTION_SEND_MULTIPLE
                // Lets the receiving app read the shared content URIs.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriList)
                type = "image/*"
                putExtra("processImagesOnImport", false)
            })
            // The activity finishes only in this branch, so in the other branch it stays open to
            // host the download dialog.
            finish()
        }
    }
}
