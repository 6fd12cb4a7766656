/*
 * Sets the scan session page's crop to the activity's initial crop, skipping it when either one is
 * null.
 */
package com.motorola.camera.adobe_scan

import app.pdf.CaptureTimings

internal suspend fun applyInitialCrop(activity: AdobeScanEditorActivity) {
    CaptureTimings.getPage(activity.scanSession)?.apply {
        activity.initialCropState?.let { crop = it }
    }
}
