/*
 * Two shared empty lambdas. @JvmField exposes each one as a static field, so Java callers reach a
 * single instance without a getter.
 */
package com.motorola.camera.ai.model

/**
 * Callbacks shared by the notifier-driven visibility listeners of the tip components: the side
 * that has nothing to do when the control panel or a banner prompt closes.
 */
object TipsModelCallbacks {
    @JvmField
    val CONTROL_PANEL_VISIBILITY: () -> Unit = {}

    @JvmField
    val BANNER_PROMPT_VISIBILITY: () -> Unit = {}
}
