/*
 * Runs a deferred Mcf start or resume with a stored context and config holder; which of the two
 * runs depends on the constructor that built the object.
 */
package com.motorola.camera.mcf

import android.content.Context

class McfStartConfigRunnable : Runnable {
    val type: Int
    val context: Context
    val holder: Mcf.StartConfigHolder

    constructor(context: Context, holder: Mcf.StartConfigHolder) {
        type = 0
        this.context = context
        this.holder = holder
    }

    /**
     * Takes the same two arguments in swapped order, which sets type 1, so run() resumes instead
     * of starting.
     */
    constructor(holder: Mcf.StartConfigHolder, context: Context) {
        type = 1
        this.holder = holder
        this.context = context
    }

    override fun run() {
        when (type) {
            0 -> Mcf.startWithConfig(
                context,
                holder
            )
            else -> Mcf.resumeWithConfig(
                context,
                holder
            )
        }
    }
}
