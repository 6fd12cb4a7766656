/*
 * Keeps a PrimaryLoader stage, an ImageResult and the resume value across suspensions of
 * loadResult. Resuming sets the top bit of stateFlags and calls loadResult on the owner with null
 * and this frame.
 */
package app.render

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation frame for PrimaryLoader.loadResult.
class PrimaryLoadContinuation(
    val owner: PrimaryLoader,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var savedStage:    PrimaryLoader? = null
    var savedResult:   ImageResult? = null
    var result:        Any? = null
    var stateFlags:    Int  = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result     = result
        this.stateFlags = this.stateFlags or Int.MIN_VALUE
        return owner.loadResult(null, this)
    }
}
