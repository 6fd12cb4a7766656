/*
 * Keeps a Page, a config and the resume value across suspensions of Page.applyStateAsync. Resuming
 * sets the top bit of stateFlags and calls it with the owner, two nulls and this frame.
 */
package app.render

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation frame for Page.applyStateAsync.
class PointsContinuation(
    val owner: Page,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var savedPoints: Page? = null
    var savedConfig: Any? = null
    var result:      Any? = null
    var stateFlags:  Int  = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result     = result
        this.stateFlags = this.stateFlags or Int.MIN_VALUE
        return Page.applyStateAsync(this.owner, null, null, this)
    }
}
