package com.motorola.camera.adobe_scan

import com.motorola.camera.fsm.camera.states.runnables.WaitForMemoryRunnable

// Runs the given action; some variants do extra cleanup afterwards.
class ScrollArrowAction(private val action: () -> Unit, private val variant: Int) : () -> Unit {
    override fun invoke() {
        action()
        // The action always runs first; cleanup for variants 1 and 2 happens only after it, and
        // any other variant adds nothing.
        when (variant) {
            1 -> AdobeSdkManager.clearScanSession(true)
            2 -> WaitForMemoryRunnable.handleStorageFull()
        }
    }
}
