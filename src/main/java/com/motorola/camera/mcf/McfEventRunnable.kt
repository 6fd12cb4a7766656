/*
 * Runs one of several unrelated jobs chosen by kind, reading its inputs from int0, arg1 and arg2
 * cast to whatever that job needs, so callers must pair each kind with matching arguments. Kind 0
 * maps a native rate-control code and forwards a full-frame config to the control listener that
 * the Mcf singleton holds weakly. The other kinds dispatch activity results, report a font
 * failure, queue an alarm intent, post a notification or set a bottom sheet state.
 */
package com.motorola.camera.mcf

import android.app.Activity
import android.app.Notification
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import android.app.NotificationManager
import androidx.work.impl.background.systemalarm.SystemAlarmDispatcher
import androidx.work.impl.foreground.SystemForegroundService
import com.google.android.material.bottomsheet.BottomSheetBehavior

class McfEventRunnable : Runnable {
    /**
     * Branches exist for 0, 2, 3, 5, 6 and 7; every other value, including 1 and 4, sets int0 as
     * the state of the BottomSheetBehavior in arg1.
     */
    val kind: Int
    val int0: Int
    val arg2: Any?
    val arg1: Any?

    constructor(int0: Int, arg2: Any?, arg1: Any?) {
        this.kind = 0
        this.int0 = int0
        this.arg2 = arg2
        this.arg1 = arg1
    }

    constructor(arg1: Any?, int0: Int, arg2: Any?, kind: Int) {
        this.kind = kind
        this.arg1 = arg1
        this.int0 = int0
        this.arg2 = arg2
    }

    constructor(arg2: Any?, intent: Intent, int0: Int) {
        // Fixed to the alarm-dispatcher job: run adds this intent to the SystemAlarmDispatcher in
        // arg2, with int0 as the second argument of add.
        this.kind = 6
        this.arg2 = arg2
        this.arg1 = intent
        this.int0 = int0
    }

    constructor(arg1: Any?, arg2: Any?, int0: Int, kind: Int) {
        this.kind = kind
        this.arg1 = arg1
        this.arg2 = arg2
        this.int0 = int0
    }

    override fun run() {
        when (kind) {
            0 -> {
                // A null reference is logged as a warning, while a reference whose listener was
                // collected skips the event without any log.
                val listener = Mcf.getInstance()
                    .mControlListener
                if (null == listener) {
                    Log.w(
                        Mcf.TAG,
                        "Missing listener WeakReference for control event."
                    )
                } else {
                    val control = listener.get()
                    if (control != null) {
                        // map the native rate control input to the listener's rate control value
                        val rateControl: Int
                        // Each known input is shifted up by two, so an int0 of 3 becomes 5;
                        // anything outside 0 to 5 logs an error and falls back to 1.
                        when (int0) {
                            0 -> rateControl = 2
                            1 -> rateControl = 3
                            2 -> rateControl = 4
                            3 -> rateControl = 5
                            4 -> rateControl = 6
                            5 -> rateControl = 7
                            else -> {
                                Log.e(
                                    Mcf.TAG,
                                    "Unknown RateControl input : $int0"
                                )
                                rateControl = 1
                            }
                        }
                        // The casts of arg2 to String and arg1 to McfMetadata run inside this try,
                        // so a wrong argument type is logged along with any listener exception
                        // instead of escaping run.
                        try {
                            control.onFullFrameConfig(
                                arg2 as String,
                                rateControl,
                                arg1 as McfMetadata
                            )
                        } catch (e: Exception) {
                            Log.e(
                                Mcf.TAG,
                                "postControlEventFromNative: $e"
                            )
                        }
                    }
                }
            }
            2 -> {
                val registry = arg1 as ActivityResultRegistry
                // The registry's public dispatch does the lookup, delivery and pending bookkeeping
                registry.dispatchResult(int0, arg2)
            }
            // Request int0 receives RESULT_CANCELED with an intent whose action marks an
            // intent-sender request and whose extra carries the SendIntentException from arg2.
            3 -> (arg1 as ActivityResultRegistry).dispatchResult(
                int0,
                Activity.RESULT_CANCELED,
                Intent().setAction(ActivityResultContracts.StartIntentSenderForResult.ACTION_INTENT_SENDER_REQUEST)
                    .putExtra(
                        ActivityResultContracts.StartIntentSenderForResult.EXTRA_SEND_INTENT_EXCEPTION,
                        arg2 as IntentSender.SendIntentException
                    ),
            )
            5 -> {
                val callback = arg2 as ResourcesCompat.FontCallback?
                callback?.onFontRetrievalFailed(int0)
            }
            6 -> (arg2 as SystemAlarmDispatcher).add(
                arg1 as Intent, int0
            )
            // Posts the Notification in arg2 under id int0 through the service's
            // NotificationManager, which the !! requires to be present.
            7 -> (arg1 as
                    SystemForegroundService).getSystemService(NotificationManager::class.java)!!
                .notify(
                    int0, arg2 as Notification
                )
            else -> (arg1 as BottomSheetBehavior<*>).state = int0
        }
    }
}
