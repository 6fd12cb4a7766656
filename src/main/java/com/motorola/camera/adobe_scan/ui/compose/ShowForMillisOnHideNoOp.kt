/*
 * Stateless singleton callback; invoking it any number of times changes nothing.
 */
package com.motorola.camera.adobe_scan.ui.compose

/**
 * Empty callback with the same behaviour as ShowForMillisOnShowNoOp, a separate singleton.
 */
object ShowForMillisOnHideNoOp : () -> Unit {
    override fun invoke() {
    }

}
