/*
 * Shows an alert dialog on the display chosen by cliContext, using the cli_alert_dialog layout
 * with its alert section visible and its notify section hidden. Title and message go to the
 * layout's own TextViews, and show() installs that layout as content after the base show. A
 * broadcast receiver dismisses the dialog on any lid-state change. dismiss() unregisters both
 * receivers and clears their fields before closing, so a repeated dismiss skips the unregistering.
 */
package com.motorola.camera.ui.uicomponents.widgets

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.display.DisplayManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import com.motorola.camera.CameraApp
import com.motorola.camera.cli.util.LidStateHelper
import com.motorola.camera.reflect.DisplayFW
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.shared.ReceiverUtil
import com.motorola.camera3.R

class CliAlertDialog(context: Activity,
    rootView: ViewGroup) : SystemUIDialog(cliContext(context)) {

    /**
     * This is the dialog's context, which is the one built by cliContext, so inflation and strings
     * use that display's resources.
     */
    internal val activityContext: Context? = getContext()
    private val alertContentView: View
    private val textTitle: TextView?
    private val textMessage: TextView?
    internal val buttonNeutral: Button?
    private val runnableDismiss = Runnable { dismiss() }
    private var flipReceiver : BroadcastReceiver? = null

    init {
        val inflater = activityContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
            as LayoutInflater

        // rootView supplies layout parameters only; the view is not attached to it.
        alertContentView = inflater.inflate(R.layout.cli_alert_dialog, rootView, false)

        alertContentView.findViewById<View>(R.id.notify_layout)?.visibility = View.GONE
        alertContentView.findViewById<View>(R.id.alert_layout)?.visibility = View.VISIBLE
        textTitle = alertContentView.findViewById(R.id.title)
        textMessage = alertContentView.findViewById(R.id.message)

        @Suppress("UNUSED_VARIABLE")
        val buttonPositive: Button? = alertContentView.findViewById(R.id.positive_button)
        @Suppress("UNUSED_VARIABLE")
        val buttonNegative: Button? = alertContentView.findViewById(R.id.negative_button)
        // Only the neutral button is kept as a field, and it is internal so other module code can
        // wire it up.
        buttonNeutral = alertContentView.findViewById(R.id.neutral_button)

        @Suppress("UNUSED_VARIABLE")
        val checkBox: CheckBox? = alertContentView.findViewById(R.id.check_box)

        val cameraApp = CameraApp.sInstance
        val navBar = alertContentView.findViewById<View>(R.id.navBarSpacer) as FrameLayout
        // The spacer height is the raw height minus the display height when hasSoftTSB() is true;
        // for example, 2400 − 2256 gives 144 px. Otherwise it is 0.
        navBar.layoutParams.height = if (cameraApp.hasSoftTSB())
            cameraApp.mRawSize.y - cameraApp.mDisplaySize.y else 0

        // Register the dismiss listener
        registerDismissListenerInner()

        // Any lid-state broadcast dismisses the dialog; the intent's contents are ignored.
        flipReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                dismiss()
            }
        }.apply {
            val filter = IntentFilter().apply {
                addAction("com.motorola.hardware.action.ACTION_LID_STATE_CHANGE")
            }
            // The receiver is registered on activityContext, the same context dismiss() uses to
            // unregister it.
            ReceiverUtil.registerReceiver(activityContext, this, filter, false)
        }
    }

    override fun setTitle(msgId: Int) {
        // The resource id is resolved to text and passed on to the CharSequence overload.
        val msg = activityContext?.getString(msgId)
        setTitle(msg.toString())
    }

    override fun setTitle(msg: CharSequence?) {
        textTitle?.let {
            it.text = msg
            // A null or empty title collapses the title view.
            it.visibility = if (TextUtils.isEmpty(msg)) View.GONE else View.VISIBLE
        }
    }

    override fun dismiss() {
        // Both receiver fields are nulled after unregistering, so a second dismiss() does not
        // unregister them again.
        dismissReceiver?.unregister()
        dismissReceiver = null

        flipReceiver?.let {
            ReceiverUtil.unregisterReceiver(activityContext, it)
            flipReceiver = null
        }

        // The base dismiss runs last, once both receivers are released.
        super.dismiss()
    }

    override fun setMessage(msg: CharSequence) {
        textMessage?.text = msg
    }

    override fun show() {
        super.show()

        // The content view is set after super.show(), on every show.
        setContentView(alertContentView)
    }
}

/**
 * Returns the activity itself when SettingsHelper.hasCliDisplay() is true and LidStateHelper
 * reports 0. Otherwise it returns a display context for DisplayFW.CLI_DISPLAY, or falls back to
 * the activity and logs when that display is not found.
 */
private fun cliContext(context: Activity): Context {
    return if(SettingsHelper.hasCliDisplay() && LidStateHelper.getLidState(context) == 0) {
        context
    } else {
        (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(
            DisplayFW.CLI_DISPLAY)?.let {
            context.createDisplayContext(it)
        } ?: context.also {
            Log.i("CliAlertDialog", "getCliContext failed")
        }
    }
}
