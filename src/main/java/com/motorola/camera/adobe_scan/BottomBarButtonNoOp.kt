/*
 * A shared click action that does nothing, for buttons that need no handler.
 */
package com.motorola.camera.adobe_scan

object BottomBarButtonNoOp : () -> Unit {
    override fun invoke() = Unit
}
