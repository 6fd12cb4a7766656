package com.motorola.camera.adobe_scan

import android.content.Intent
import com.google.android.gms.internal.mlkit_vision_barcode.zzqw

class AdobeScanEditorActivityStartActivity1(private val activity: AdobeScanEditorActivity, private val variant: Intent) :
    zzqw() {
    /**
     * Called when the dismissal finishes; starts the held intent with no options bundle.
     */
    override fun onDismissSucceeded() {
        // Starts the intent the way the base Activity does, without going through the dismiss flow again.
        activity.startActivity(this.variant, null)
    }
}
