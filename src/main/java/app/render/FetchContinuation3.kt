/*
 * Carries the state of a suspended Page.fetch call: four references, two Ints and the resume
 * value. Resuming stores the result, sets the top bit of stateFlags and calls owner.fetch again
 * with null and zero arguments and this frame.
 */
package app.render

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation frame for Page.fetch.
class FetchContinuation3(
    val owner: Page,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var savedA: Any? = null
    var savedB: Any? = null
    var savedC: Any? = null
    var savedD: Any? = null
    var savedE: Int  = 0
    var savedF: Int  = 0
    var result:      Any? = null
    var stateFlags:  Int  = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result     = result
        this.stateFlags = this.stateFlags or Int.MIN_VALUE
        return (owner.fetch(null, 0, 0, null, null, this))
    }
}
