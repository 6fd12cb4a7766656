/*
 * Reports the end of a loading interval when Compose disposes the effect. It passes the same two
 * values the start was reported with, together with the elapsed time the stop watch returns.
 */
package app.pager

import androidx.compose.runtime.DisposableEffectResult
import app.annot.StopWatch

/**
 * What a loading effect leaves behind: when it leaves, the end of loading of the two values is
 * reported with the time since [DisposableEffectLambda] started [stopWatch].
 */
class EffectHandle(
    private val state: LoadingCallbacks,
    private val firstValue: Int,
    private val secondValue: Int,
    private val stopWatch: StopWatch,
) : DisposableEffectResult {
    override fun dispose() {
        state.loadingStop(firstValue, secondValue, stopWatch.finish())
    }
}
