/*
 * Holds the saved state of a suspended PageLockTask.loadBitmapAsync call and, when resumed, stores
 * the resumed value and re-enters that call with itself.
 */
package app.render

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.MutexImpl

internal final class LockContinuation(
        private val the: PageLockTask,
        completion: Continuation<Any?>?) : ContinuationImpl(completion){
    var `L$0`: Any? = null
    var result: Any? = null
    var label: Int = 0
    var `this$0`: MutexImpl? = null
    var page: ScanPage? = null

    public override fun invokeSuspend(value: Any?): Any? {
        this.result = value
        // Sets the sign bit while keeping the lower bits of label.
        this.label = this.label or Int.MIN_VALUE
        return the.loadBitmapAsync(false, this)
    }
}
