/*
 * Lets app dialogs close themselves when the system broadcasts its close-system-dialogs intent. A
 * subclass calls registerDismissListenerInner, which creates a DismissReceiver bound to this
 * dialog and registers it through ReceiverUtil with the dialog's context. The same context is
 * later used to unregister it.
 */
package com.motorola.camera.ui.uicomponents.widgets

import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.motorola.camera.shared.ReceiverUtil

/**
 * Base of the dialogs the app draws over the system ui (see CliAlertDialog). A dialog that
 * registers its dismiss listener closes itself when the system asks all system dialogs to close.
 */
open class SystemUIDialog(context: Context) : AlertDialog(context) {

    /** Set while the close-system-dialogs receiver is registered; subclasses release it on dismiss. */
    protected var dismissReceiver: DismissReceiver? = null

    protected fun registerDismissListenerInner() {
        // The receiver is kept in dismissReceiver so the subclass can unregister exactly this
        // instance later.
        dismissReceiver = DismissReceiver(this).also { it.register() }
    }

    /** Dismisses its dialog on Intent.ACTION_CLOSE_SYSTEM_DIALOGS. */
    class DismissReceiver(private val dialog: Dialog) : BroadcastReceiver() {

        fun register() {
            ReceiverUtil.registerReceiver(dialog.context, this,
                IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), false)
        }

        fun unregister() {
            ReceiverUtil.unregisterReceiver(dialog.context, this)
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            // The filter only admits the close action, so the intent is not inspected and any
            // delivery dismisses the dialog.
            dialog.dismiss()
        }
    }
}
