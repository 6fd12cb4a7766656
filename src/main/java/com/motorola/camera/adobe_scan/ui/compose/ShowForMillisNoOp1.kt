package com.motorola.camera.adobe_scan.ui.compose

/**
 * Empty callback; invoking it has no effect and returns Unit.
 */
object ShowForMillisNoOp1 : () -> Unit {
    override fun invoke() {
    }

}
