/*
 * Puts the action's clip data on the system clipboard and then shows a toast. The application base
 * context supplies the clipboard service.
 */
package com.motorola.camera.detector.results.tidbit.actions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera3.R

class ClipboardAction(
    clipData: ClipData
) : TidbitAction(TidbitAction.Resource.COPY, clipData) {

    override fun execute(eventListener: EventListener) {
        val clipboardManager = CameraApp.sInstance.baseContext
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // mData is the ClipData that the constructor passed to TidbitAction, so this cast matches
        // what was stored.
        clipboardManager.setPrimaryClip(mData as ClipData)
        Notifier.sNotifier.notifyEvent(R.string.aware_action_clipboard, Notifier.TYPE.SHOW_TOAST)
    }

}
