/*
 * Consumer of window layout updates whose id picks the role of the untyped target. Id 0 treats the
 * target as a Controller and turns the state of the last folding feature into a hinge angle, taken
 * under the controller's window lock. Any other id treats the target as a coroutine ProducerScope
 * and forwards each WindowLayoutInfo into its channel.
 */
package com.motorola.camera

import androidx.core.util.Consumer
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.channels.ProducerScope

class ControllerWindowLayoutConsumer(
    private val target: Any,
    private val classId: Int
) : Consumer<Any?> {

    override fun accept(value: Any?) {
        when (classId) {
            0 -> {
                target as Controller
                // A null layout, or one with no folding feature, leaves the hinge angle untouched.
                val newLayoutInfo = value as WindowLayoutInfo?
                if (newLayoutInfo != null) {
                    // The last folding feature reported wins
                    var foldingFeature = newLayoutInfo.displayFeatures.lastOrNull { it is FoldingFeature } as FoldingFeature?
                    if (foldingFeature != null) {
                        val windowLock = target.mWindowLock
                        // The hinge update is made while holding mWindowLock, so it is serialized
                        // with any other code that synchronizes on that lock.
                        synchronized(windowLock) {
                            // HALF_OPENED passes 134 and FLAT passes 180. Any other fold state
                            // makes no call.
                            if (foldingFeature.state == FoldingFeature.State.HALF_OPENED) {
                                target.hingeAngleChanged(134)
                            } else {
                                if (foldingFeature.state == FoldingFeature.State.FLAT) {
                                    target.hingeAngleChanged(180)
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                target as ProducerScope<WindowLayoutInfo>
                value as WindowLayoutInfo
                // trySend is used because accept cannot suspend, so the caller is never blocked by
                // the channel.
                target.trySend(value)
            }
        }
    }
}
