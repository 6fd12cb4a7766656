/*
 * Stores the page, bitmap, config and resume value of a suspended Page.applyFilterAsync call, so
 * they outlive each suspension.
 */
package app.render

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation frame for Page.applyFilterAsync.
class BitmapContinuation(
    val owner: Page,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var savedOwner:  Page? = null
    var savedBitmap: Any? = null
    var savedConfig: Any? = null
    var result:      Any? = null
    var stateFlags:  Int  = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result     = result
        // OR with Int.MIN_VALUE sets only the top bit and keeps the lower bits, before the call is
        // re-entered with two nulls and this frame.
        this.stateFlags = this.stateFlags or Int.MIN_VALUE
        return Page.applyFilterAsync(this.owner, null, null, this)
    }
}
