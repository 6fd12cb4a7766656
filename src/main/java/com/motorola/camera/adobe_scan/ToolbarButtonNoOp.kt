/*
 * One shared instance serves every button that needs an empty click.
 */
package com.motorola.camera.adobe_scan

/**
 * A click handler that does nothing, for buttons that need no action.
 */
object ToolbarButtonNoOp : Function0<Unit> {
    override fun invoke() {
    }
}
