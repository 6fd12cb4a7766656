/*
 * Carries the state of a suspended ThumbnailLoader.loadBitmapAsync call: an ImageResult, eight
 * further references, three Long values and the resume value. Resuming stores the result, sets the
 * top bit of stateFlags and calls loadBitmapAsync again with false and this frame.
 */
package app.render

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation frame for ThumbnailLoader.loadBitmapAsync.
class ThumbnailLoadContinuation(
    val owner: ThumbnailLoader,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var savedOwnerState: ImageResult? = null
    var savedFirst:  Any? = null
    var savedSecond: Any? = null
    var savedThird:  Any? = null
    var savedFourth: Any? = null
    var savedFifth:  Any? = null
    var savedSixth:  Any? = null
    var savedSeventh: Any? = null
    var result:      Any? = null
    var stateFlags:  Int  = 0
    var savedEighth: Any? = null
    var savedTimeA:  Long = 0L
    var savedTimeB:  Long = 0L
    var savedTimeC:  Long = 0L

    override fun invokeSuspend(result: Any?): Any? {
        this.result     = result
        this.stateFlags = this.stateFlags or Int.MIN_VALUE
        return owner.loadBitmapAsync(false, this)
    }
}
