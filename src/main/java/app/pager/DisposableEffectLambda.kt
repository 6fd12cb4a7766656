/*
 * Serves as a disposable effect body: it starts a stopwatch, reports loadingStart with both
 * values, and returns an EffectHandle carrying the same callbacks, values and stopwatch.
 */
package app.pager

import androidx.compose.runtime.DisposableEffectScope
import app.annot.StopWatch

class DisposableEffectLambda(
    private val state: LoadingCallbacks,
    private val firstValue: Int,
    private val secondValue: Int,
) : Function1<DisposableEffectScope, EffectHandle> {
    override fun invoke(scope: DisposableEffectScope): EffectHandle {
        val stopWatch = StopWatch()
        state.loadingStart(firstValue,secondValue)
        return EffectHandle(state, firstValue, secondValue, stopWatch)
    }
}
