/*
 * Keeps a value and a Mutex across suspensions of PrimaryLoader.loadBitmapAsync. Resuming records
 * the result, sets the top bit of stateFlags and calls loadBitmapAsync on the owner with false and
 * this frame.
 */
package app.render

import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation frame for PrimaryLoader.loadBitmapAsync.
class PrimaryLockContinuation(
    val owner: PrimaryLoader,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var savedValue:  Any? = null
    var savedMutex:  Mutex? = null
    var result:      Any? = null
    var stateFlags:  Int  = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result     = result
        this.stateFlags = this.stateFlags or Int.MIN_VALUE
        return owner.loadBitmapAsync(false, this)
    }
}
