/*
 * Turns integer-coded action intents into operations on a content presentation and its holder
 * callback: opening and closing them, adding or hiding content views, and flashing or updating the
 * dual preview. Intents arrive either as the launch intent given to onCreate or through a local
 * broadcast receiver registered on one fixed action, and both paths go through dispatchAction.
 * cliPresentation, callback and presentationOpening are the shared state; they are read and
 * changed on the main thread, while holder work is handed to the holder's own thread. mainHandler
 * exists only after onCreate, so earlier off-main-thread requests are dropped.
 */
package com.motorola.camera.cli.content

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.IntentCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.motorola.camera.SharedBroadcastReceiver
import com.motorola.camera.arch.view.BaseViewModel
import com.motorola.camera.cli.content.presentation.BaseCliPresentationViewHolder
import com.motorola.camera.cli.content.presentation.CliAnimationPresentation
import com.motorola.camera.cli.content.presentation.CliCountdownPresentation
import com.motorola.camera.cli.content.presentation.CliDualPreviewPresentation
import com.motorola.camera.cli.content.presentation.CliEmptyPresentation
import com.motorola.camera.cli.content.presentation.CliPhotoPreviewPresentation
import com.motorola.camera.cli.content.presentation.CliPresentation
import com.motorola.camera.shared.OrientationEvent

class CliContentViewModel: BaseViewModel() {

    /**
     * Assigned at the end of onCreate; until then every post through it is skipped by the safe
     * call.
     */
    private var mainHandler: Handler? = null

    /**
     * Public and set from outside; the close paths here reset both fields to null.
     */
    var cliPresentation: CliPresentation? = null
    var callback: CliPresentationHolderCallback? = null
    /**
     * True from scheduling an open on the holder thread until that block runs, so a second show
     * request in between skips a second open.
     */
    private var presentationOpening = false

    /**
     * Runs the function at once on the main looper; otherwise posts it, and nothing runs if
     * mainHandler is still null.
     */
    fun runOnUiThread(function: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            function()
        } else {
            mainHandler?.post {
                function()
            }
        }
    }

    /**
     * The launch intent is dispatched before the receiver is registered and before mainHandler
     * exists, so it is handled only when onCreate runs on the main thread.
     */
    fun onCreate(context: Context, intent: Intent?) {
        intent?.let {
            runOnUiThread {
                dispatchAction(intent)
            }
        }

        val intentFilter = IntentFilter().apply {
            addAction("com.motorola.camera3.CLI_CONTENT_ACTION_RECEIVER")
        }
        // Only broadcasts carrying this exact action reach actionReceiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(actionReceiver, intentFilter)

        mainHandler = Handler(context.mainLooper)
    }

    /**
     * Closes the content from the camera side, as the close action (4) does: the holder callback
     * closes on its thread and both fields are cleared on the main thread. dismissPresentation
     * also dismisses the presentation window, as finishing the content activity needs.
     */
    fun close(dismissPresentation: Boolean) {
        runOnUiThread {
            callback?.let { obj ->
                obj.holder.runOnUiThread {
                    obj.close()
                }
            }
            if (dismissPresentation) {
                cliPresentation?.dismiss()
            }
            // The posted close captured obj, so clearing callback here does not stop that close
            // from running.
            cliPresentation = null
            callback = null
        }
    }

    fun dispatchAction(intent: Intent) {
        // A missing action extra gives -1, which matches no branch, so the intent is ignored.
        when (intent.getIntExtra("com.motorola.camera3.EXTRA_ACTION", -1)) {
            // open the presentation if needed, then show the content
            2 -> {
                val showing = cliPresentation?.isShowing ?: false
                // While the presentation is still opening, content goes straight to
                // showContentPriv instead of starting a second open; presentationOpening is reset
                // when the posted open runs.
                if (showing || presentationOpening) {
                    showContentPriv(intent)
                } else {
                    // Read now rather than inside the posted block, so the holder gets the
                    // orientation from the moment of dispatch.
                    val currentOrientation = OrientationEvent.mCurrentOrientation
                    // With no callback, nothing is opened or shown and presentationOpening stays
                    // false.
                    callback?.let { callback ->
                        presentationOpening = true
                        callback.holder.runOnUiThread {
                            presentationOpening = false
                            callback.setOrientation(currentOrientation)
                            callback.open()
                        }
                        // Posted rather than called directly, so it runs later on the main thread;
                        // if cliPresentation is still null by then, showContentPriv only logs a
                        // warning.
                        mainHandler?.post {
                            showContentPriv(intent)
                        }
                    }
                }
            }
            // close the presentation
            4 -> {
                runOnUiThread {
                    // Same steps as close(true).
                    callback?.let { obj ->
                        obj.holder.runOnUiThread {
                            obj.close()
                        }
                    }
                    cliPresentation?.dismiss()
                    cliPresentation = null
                    callback = null
                }
            }
            // orientation update
            1 -> {
                callback?.let {
                    // Defaults to 0 when the extra is absent; the update runs on the holder's
                    // thread and is skipped when no callback is set.
                    val orientation = intent.getIntExtra("com.motorola.camera3.EXTRA_ORIENTATION", 0)
                    it.holder.runOnUiThread {
                        it.updateOrientation(orientation)
                    }

                }
            }
            // hide content
            3 -> {
                // A missing content extra passes -1 to hideContent.
                val contentType = intent.getIntExtra("com.motorola.camera3.EXTRA_CONTENT", -1)
                cliPresentation?.hideContent(contentType, false, true)
            }
            // flash the dual preview
            5 -> {
                val contentType = intent.getIntExtra("com.motorola.camera3.EXTRA_CONTENT", -1)
                cliPresentation?.let {presentation ->
                    if (!presentation.contentDeque.isEmpty()) {
                        // Only content type 4, the dual preview holder, is flashed; any other type
                        // does nothing.
                        if (contentType == 4) {
                            presentation.viewMap?.get(contentType)?.let {
                                val viewHolder: BaseCliPresentationViewHolder? = it as? BaseCliPresentationViewHolder
                                // return@let leaves the viewMap lookup when the stored holder is
                                // not a dual preview.
                                var blackFrame = (viewHolder as? CliDualPreviewPresentation)?.blackFrame ?: return@let

                                presentation.context.let {

                                    // The frame is made opaque and visible first, then faded to
                                    // fully transparent over 200 ms, and HideFrameAction runs once
                                    // the fade ends.
                                    blackFrame.alpha = 1.0f
                                    blackFrame.visibility = View.VISIBLE

                                    val animDuration = 200L

                                    blackFrame.let {
                                        blackFrame.animate()
                                            .setDuration(animDuration)
                                            .alpha(0.0f)
                                            .withEndAction(HideFrameAction(blackFrame))
                                            .start()
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // update the dual preview video indicator
            6 -> {
                cliPresentation?.let {presentation ->
                    val contentType = intent.getIntExtra("com.motorola.camera3.EXTRA_CONTENT", -1)
                    if (!presentation.contentDeque.isEmpty()) {
                        if (contentType == 4) {
                            presentation.viewMap?.get(contentType)?.let {
                                val viewHolder: BaseCliPresentationViewHolder? = it as? BaseCliPresentationViewHolder
                                // A missing video state extra is passed as 0.
                                val videoState = intent.getIntExtra("com.motorola.camera3.VIDEO_STATE", 0)
                                (viewHolder as? CliDualPreviewPresentation)?.updateVideoIndicator(videoState)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun showContentPriv(intent: Intent) {
        val contentType = intent.getIntExtra("com.motorola.camera3.EXTRA_CONTENT", -1)
        cliPresentation?.let {
            // hide the photo preview first
            it.hideContent(3, false, false)

            // A missing content extra (-1) adds nothing; the photo preview has still been hidden
            // above.
            if (contentType != -1) {
                //check if the content is the same if yes return
                if (it.contentDeque.contains(contentType) || it.contentDeque.contains(2)) {
                    // A countdown (type 2) in the deque blocks every new content, e.g. deque [2]
                    // with a request for 4 returns here without change.
                    return@let
                }
                // 2 builds a countdown with the timer extra, 4 the dual preview, 1 the animation,
                // 3 the photo preview; any other type gets an empty presentation.
                val viewHolder: BaseCliPresentationViewHolder = when (contentType) {
                    2 -> {
                        val timer = intent.getIntExtra("com.motorola.camera3.EXTRA_COUNTDOWN_TIMER", 0)
                        CliCountdownPresentation(timer, it.eventListener)
                    }
                    4 -> {
                        CliDualPreviewPresentation(it.eventListener)
                    }
                    1 -> {
                        CliAnimationPresentation(it.eventListener)
                    }
                    3 -> {
                        val globalUuid = intent.getLongExtra("GLOBAL_UUID", 0L)
                        val thumbPath = intent.getStringExtra("THUMB_PATH")
                        val contentUri: Uri? = IntentCompat.getParcelableExtra(intent, "URI", Uri::class.java)
                        val contentFileName = intent.getStringExtra("FILE_NAME")
                        val contentFilePath = intent.getStringExtra("FILE_PATH")
                        val thumbWidth = intent.getIntExtra("THUMB_WIDTH", 0)
                        val thumbHeight = intent.getIntExtra("THUMB_HEIGHT", 0)
                        val orientation = intent.getIntExtra("ORIENTATION", 0)
                        val contentDateTaken = intent.getLongExtra("DATE_TAKEN", 0)
                        val contentDateModified = intent.getLongExtra("DATE_MODIFIED", 0)
                        // Copies the extras into a Bundle under the same keys; absent extras
                        // become 0 or null.
                        val bundle = Bundle().apply {
                            putLong("GLOBAL_UUID", globalUuid)
                            putString("THUMB_PATH", thumbPath)
                            putParcelable("URI", contentUri)
                            putString("FILE_NAME", contentFileName)
                            putString("FILE_PATH", contentFilePath)
                            putInt("THUMB_WIDTH", thumbWidth)
                            putInt("THUMB_HEIGHT", thumbHeight)
                            putInt("ORIENTATION", orientation)
                            putLong("DATE_TAKEN", contentDateTaken)
                            putLong("DATE_MODIFIED", contentDateModified)
                        }
                        CliPhotoPreviewPresentation(bundle, it.eventListener)
                    }
                    else -> CliEmptyPresentation(it.eventListener)
                }
                // The type is recorded before the view is inflated or added.
                it.contentDeque.push(contentType)
                val layoutInflater = LayoutInflater.from(it.context)
                val rootView = it.presentationContainer
                // Inflated only when the holder has no view yet; attachToRoot is false because the
                // view is added to the container below.
                if (viewHolder.view == null) {
                    viewHolder.view = layoutInflater.inflate(viewHolder.presentationLayoutRes(), rootView, false)
                    viewHolder.onViewInflated()
                }

                // The new holder takes the presentation's current orientation before it is shown.
                viewHolder.orientation = it.orientation
                viewHolder.onOrientationChanged()

                // The holder gets a RemoveSelfAction built from this presentation and content
                // type.
                viewHolder.removeSelf = RemoveSelfAction(it, contentType)
                it.viewMap.put(contentType, viewHolder)

                // The view starts fully transparent and fades in with the default animation
                // duration; a null container means it is never attached.
                viewHolder.view?.let {view ->
                    view.alpha = 0f
                    rootView?.addView(view)

                    view.animate()
                        .alpha(1f)
                        .start()
                }
                // Called even when the holder has no view.
                viewHolder.onViewAdded()
            }

        } ?: run {
            // Content is dropped, not queued, when no presentation exists.
            Log.w("CliContentViewModel", "Attempt to show content ${contentType}, but presentation is null")
        }
    }

    /**
     * Registered in onCreate for the content action broadcast.
     */
    internal val actionReceiver = SharedBroadcastReceiver(this, 8)
}
