/*
 * Stateless singleton, so every caller shares this one empty callback.
 */
package com.motorola.camera.adobe_scan.ui.compose

/**
 * Empty callback; invoking it has no effect and returns Unit.
 */
object ShowForMillisOnShowNoOp : () -> Unit {
    override fun invoke() {
    }

}
