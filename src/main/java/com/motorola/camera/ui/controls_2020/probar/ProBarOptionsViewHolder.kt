package com.motorola.camera.ui.controls_2020.probar

/**
 * The view holder of one pro bar option, as the pro bar component names it.
 */
typealias ProBarOptionsViewHolder = ProBarOptionsAdapter.SingleViewHolder
