/*
 * Runs a retry loop that builds one PageRequest per attempt, sends it on the controller's events
 * channel and suspends until that request's mutex is released. On attempt 0 it uses the optional
 * first loader; every later attempt uses block. A request that is cancelled, or still unfinished
 * when it is released, yields null and starts a new attempt. The loop returns the first non-null
 * result, or an empty list once the scope is no longer active. On cancellation it cancels and
 * releases its own request before rethrowing.
 */
package app.pager

import app.render.BitmapInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive

class PagePrefetchLoop(
    private val firstBlock: (suspend () -> List<BitmapInfo>?)?,
    private val priority: Int,
    private val startPage: Int,
    private val channelHolder: ViewerController,
    private val block: suspend (CoroutineScope) -> List<BitmapInfo>?
) : suspend (CoroutineScope) -> List<BitmapInfo> {

    /** The prefetch as the runners start it, through withContext on the IO dispatcher. */
    override suspend fun invoke(scope: CoroutineScope): List<BitmapInfo> = scope.loadPages()

    suspend fun CoroutineScope.loadPages(): List<BitmapInfo> {
        var attempt = 0
        while (isActive) {
            val request = launchRequest(attempt)
            // Null only happens on attempt 0 with no first loader, so the loop moves straight to
            // attempt 1 with block.
            if (request == null) {
                attempt++
                continue
            }
            try {
                send(request)

                val active = channelHolder.activeRequest
                // The comparison uses this loop's priority, not the request's, even on attempt 0
                // where the request carries priority minus 1000. For example, with an active
                // priority of 5 and an own priority of 3, the active job is cancelled.
                if (active != null && active.priority > priority) {
                    active.deferredJob.cancel()
                    try {
                        // Mutex.unlock throws IllegalStateException when the mutex is not locked,
                        // so a request that was already released does not abort this loop.
                        active.mutex.unlock()
                    } catch (e: Exception) {
                        // ignore
                    }
                }

                val result = request.awaitResult()
                // Null means the job was cancelled or not finished when the mutex opened, so the
                // loop retries with attempt plus one.
                if (result != null) return result
            } catch (e: CancellationException) {
                // Releasing the mutex here keeps anything waiting on this request from staying
                // suspended, and the rethrow lets cancellation keep propagating.
                request.deferredJob.cancel()
                try {
                    request.mutex.unlock()
                } catch (e2: Exception) {
                    // ignore
                }
                throw e
            }
            attempt++
        }
        return emptyList()
    }

    // The first attempt uses the optional first loader with its priority lowered by 1000.
    private fun CoroutineScope.launchRequest(attempt: Int): PageRequest? {
        // Both branches start the loader eagerly with channelHolder.job as the parent Job in place
        // of the scope's own job, so cancelling that job cancels every loader started here.
        return if (attempt == 0) {
            val first = firstBlock ?: return null
            PageRequest(
                priority = priority - 1000,
                pageIndex = startPage,
                attempt = attempt,
                deferredJob = async(channelHolder.job) { first() },
            )
        } else {
            PageRequest(
                priority = priority,
                pageIndex = startPage,
                attempt = attempt,
                deferredJob = async(channelHolder.job) { block(this) },
            )
        }
    }

    private suspend fun send(request: PageRequest) {
        channelHolder.events.send(request)
    }
}
