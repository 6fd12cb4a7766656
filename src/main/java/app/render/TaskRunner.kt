/*
 * Runs a block on the auxiliary dispatcher and suspends the caller until the block returns its
 * result.
 */
package app.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/** Runs the page's editing work one task at a time, on the documents' auxiliary thread, and waits for it. */
object TaskRunner {
    suspend fun <T> execute(block: suspend CoroutineScope.() -> T): T =
        withContext(DocumentSession.auxiliaryDispatcher, block)
}
