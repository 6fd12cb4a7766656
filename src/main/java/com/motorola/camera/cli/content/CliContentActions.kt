/*
 * Wraps CLI content work as objects that can be posted or passed as callbacks, and gives the view
 * model control of presentations through one holder. That holder is the shared state: its
 * orientation, its presentation deque and its view model's current presentation are read and
 * written by open, close and the orientation setters. open pushes onto the head of the deque and
 * close polls from the head, so presentations close newest first. The orientation must be stored
 * before open so a new presentation starts with it.
 */
package com.motorola.camera.cli.content

import android.view.View
import com.motorola.camera.cli.content.presentation.CliPresentation

/**
 * End action of the dual preview flash: once the black frame has faded out it is taken out of
 * the layout, until the next flash makes it visible again.
 */
class HideFrameAction(private val blackFrame: View) : Runnable {
    override fun run() {
        blackFrame.visibility = View.GONE
    }
}

/**
 * Bound to one content type of a presentation: a view holder calls it when its content is done
 * (end of an animation, preview timeout). The view fades out, and the presentation is told when
 * it has no content left.
 */
class RemoveSelfAction(
    private val presentation: CliPresentation,
    private val contentType: Int
) : () -> Unit {
    override fun invoke() {
        presentation.hideContent(contentType, true, true)
    }
}

/**
 * The view model's handle on its presentation holder (set by the controller once the holder is
 * initialised): it opens and closes the presentation on the CLI display and passes orientation
 * changes on. The view model runs every call through [holder]'s main thread.
 */
class CliPresentationHolderCallback(@JvmField val holder: CliPresentationHolder) {

    /**
     * Only stores the orientation; it takes effect when open or updateOrientation next applies it,
     * so set it before open.
     */
    fun setOrientation(orientation: Int) {
        holder.orientation = orientation
    }

    fun updateOrientation(orientation: Int) {
        holder.orientation = orientation
        // Stores first and then applies, so a presentation opened later starts with the same
        // value.
        CliPresentationHolder.`_access$changeOrientation`(holder, orientation)
    }

    /**
     * Shows a new presentation on the CLI display and makes it the view model's; without that
     * display nothing opens. It closes itself when its last content is hidden.
     */
    fun open() {
        val context = holder.context
        val displayManager = context.getSystemService(android.content.Context.DISPLAY_SERVICE)
                as android.hardware.display.DisplayManager
        val display = displayManager.getDisplay(com.motorola.camera.reflect.DisplayFW.CLI_DISPLAY)
        if (display == null) {
            android.util.Log.w("CliPresentationHolder", "No CLI display, presentation not opened")
            return
        }
        val presentation = CliPresentation(context, display, holder.orientation, holder.eventListener) {
            // The end callback closes whichever presentation is at the head of the deque.
            close()
        }
        // push adds at the head, where close polls, so the newest presentation is the one closed
        // first.
        holder.presentationDeque.push(presentation)
        // Turns the device orientation into the presentation's, relative to the display rotation.
        CliPresentationHolder.`_access$changeOrientation`(holder, holder.orientation)
        presentation.show()
        // With no view model set, the presentation is shown but only the deque holds it.
        holder.viewModel?.cliPresentation = presentation
    }

    /**
     * Dismisses the presentation on top, if any, and drops it from the view model.
     */
    fun close() {
        // Returns quietly when nothing is open, so extra close calls do nothing.
        val presentation = holder.presentationDeque.poll() ?: return
        presentation.dismiss()
        val viewModel = holder.viewModel
        // Compares by identity, so a different presentation the view model holds is left in place.
        if (viewModel != null && viewModel.cliPresentation === presentation) {
            viewModel.cliPresentation = null
        }
    }
}
