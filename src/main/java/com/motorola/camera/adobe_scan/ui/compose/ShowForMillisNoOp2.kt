package com.motorola.camera.adobe_scan.ui.compose

/**
 * Empty callback with the same behaviour as ShowForMillisOnShowNoOp, a separate singleton.
 */
object ShowForMillisNoOp2 : () -> Unit {
    override fun invoke() {
    }

}
