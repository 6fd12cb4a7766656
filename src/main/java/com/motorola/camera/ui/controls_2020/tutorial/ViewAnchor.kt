package com.motorola.camera.ui.controls_2020.tutorial

import android.view.Gravity

/**
 * Gravity values for SingleTooltip.show, which hands them to PopupWindow.showAtLocation.
 */
object ViewAnchor {
    /**
     * x and y place the tooltip's top-left corner in the window, as computed from the anchor's
     * position and margin (see SuperSlowMotionEditTooltip.getPosition).
     */
    const val MARGIN = Gravity.TOP or Gravity.LEFT
}
