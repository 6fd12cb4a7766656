/*
 * Runs a repeating background loop that, each round, tries to take a shared semaphore permit and,
 * if it gets one and no page has a ready page, calls the scheduler's tryEvict, trimPage and
 * trimCaches in a fixed order. A round ends without waiting as soon as one call returns true;
 * otherwise it waits before the next round.
 */
package app.render

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class DocumentBackgroundLoop(
    private val model: DocumentModel?,
    private val scheduler: SyncScheduler
) {

    suspend fun run(scope: CoroutineScope) {
        // With no model the loop never starts.
        if (model == null) return
        val aggressiveTrim = false
        val lastEvictionFailed = false

        delay(2_500L)
        while (scope.isActive) {
            // The permit, if taken, is held for the whole round, delay included
            val acquired = SyncScheduler.semaphore.tryAcquire()
            // A continue inside this try skips the delay but still runs finally, so the permit is
            // released before the next round tries to acquire it.
            try {
                var idle = false
                // Skip this round's work if any page reports hasReadyPage()
                if (acquired && model.pages.none { it.hasReadyPage() }) {
                    val sorted = model.pages.sortedWith(PageComparator(0))
                    val protectedPages = sorted.take(3)

                    // Example: sorted timestamps [0, 7, 7, 3] give candidates [7, 7, 3], docId 7
                    // and two pages in toEvict; with no candidates, docId is -1 and toEvict is
                    // empty.
                    val candidates = sorted.filter { it.maxTimestamp() > 0L }
                    val docId = candidates.firstOrNull()?.maxTimestamp() ?: -1L
                    val toEvict = candidates.filter { it.maxTimestamp() == docId }

                    // Each step ends the round early, without delay, once it succeeds
                    if (toEvict.any { scheduler.tryEvict(it, lastEvictionFailed) }) continue

                    val first = model.pages.firstOrNull()
                    if (first != null) {
                        if (aggressiveTrim &&
                            scheduler.trimPage(first, aggressiveTrim, protectedPages, lastEvictionFailed)
                        ) continue
                        if (scheduler.trimCaches()) continue
                    }

                    // This pass covers all candidates, not just the first timestamp group.
                    if (candidates.any { scheduler.tryEvict(it, lastEvictionFailed) }) continue
                    if (model.pages.any {
                            scheduler.trimPage(it, aggressiveTrim, protectedPages, lastEvictionFailed)
                        }
                    ) continue
                    // trimCaches is called once per page until one call returns true.
                    if (model.pages.any { scheduler.trimCaches() }) continue

                    idle = true
                }

                val delayTime = if (lastEvictionFailed && idle) {
                    10_000L
                } else {
                    2_500L
                }

                delay(delayTime)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope ends the loop instead of being logged as
                // an error.
                throw e
            } catch (e: Exception) {
                Log.e("DocumentBackgroundWorker", "Exception in background processing", e)
                // After an error, waits before the next round; the permit is still held during
                // this wait.
                delay(2_500L)
            } finally {
                // Release only if acquired
                if (acquired) {
                    SyncScheduler.semaphore.release()
                }
            }
        }
    }
}
