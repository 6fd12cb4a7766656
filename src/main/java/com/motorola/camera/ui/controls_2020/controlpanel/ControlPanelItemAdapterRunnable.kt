/*
 * Runs after an options list is submitted and places the row's selection indicator on the first
 * option that is both selected and enabled. It animates only when the holder is rebound to the
 * same setting and its row is visible.
 */
package com.motorola.camera.ui.controls_2020.controlpanel

import android.view.View

class ControlPanelItemAdapterRunnable(
    private val holder: ControlPanelItemAdapter.LocalViewHolder,
    private val adapter: ControlPanelItemAdapter,
    private val optionsAdapter: ControlPanelOptionsAdapter,
    private val animate: Boolean
) : Runnable {

    override fun run() {
        // Posting defers the lookup until the option views have been laid out, so that their x
        // positions are available.
        holder.itemView.post {
            val selected =
                optionsAdapter.currentList.indexOfFirst { (it as ControlPanelSettingOption).selected && it.enabled }
            ControlPanelItemAdapter.moveSelectedPositionIndicator(
                holder,
                selected,
                animate && holder.itemView.visibility == View.VISIBLE
            )
        }
    }
}
