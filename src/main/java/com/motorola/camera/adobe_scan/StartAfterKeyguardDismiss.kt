/*
 * Holds an intent and starts it from the editor activity once the keyguard dismissal succeeds. On
 * error or cancel, the base class's empty handlers run and the intent is never started.
 */
package com.motorola.camera.adobe_scan

import android.content.Intent
import android.app.KeyguardManager

class StartAfterKeyguardDismiss(private val activity: AdobeScanEditorActivity, private val variant: Intent) :
    KeyguardManager.KeyguardDismissCallback() {
    /**
     * Called when the dismissal finishes; starts the held intent with no options bundle.
     */
    override fun onDismissSucceeded() {
        // Starts the intent the way the base Activity does, without going through the dismiss flow again.
        activity.startActivity(this.variant, null)
    }
}
