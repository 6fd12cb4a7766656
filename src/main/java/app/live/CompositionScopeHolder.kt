/*
 * Ties a coroutine scope to a composition group. The scope's Job is a child of the context's Job,
 * so cancelling that parent also ends it, and forgetting or abandoning the group cancels it
 * directly. Being remembered starts nothing.
 */
package app.live

import androidx.compose.runtime.RememberObserver
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

/**
 * Remembered by [PagerHost.Content]: a coroutine scope that lives as long as the composition
 * group that remembers it (what rememberCoroutineScope gives a composable). [effectContext] is the
 * composer's apply context, so work launched here has the frame clock the pager animations need.
 */
class CompositionScopeHolder(effectContext: CoroutineContext) : RememberObserver {
    /**
     * When effectContext has no Job, Job(null) makes a top-level job that only the callbacks below
     * cancel.
     */
    @JvmField
    val coroutineScope: CoroutineScope = CoroutineScope(effectContext + Job(effectContext[Job]))

    override fun onRemembered() {}

    /** The group left the composition: page steps still running in the scope are cancelled. */
    override fun onForgotten() {
        coroutineScope.cancel("The pager host left the composition")
    }

    override fun onAbandoned() {
        // An abandoned holder was never committed, but its scope is still cancelled the same way.
        coroutineScope.cancel("The pager host left the composition")
    }
}
