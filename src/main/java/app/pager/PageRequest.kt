/*
 * Pairs a page-load Deferred with a mutex that starts locked. awaitResult suspends on that mutex,
 * and joinAndUnlock opens it once the job has finished, so a waiter wakes with the finished
 * result. Equality and the hash cover priority, page index, attempt and the job, but not the
 * mutex.
 */
package app.pager

import app.render.BitmapInfo
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.sync.Mutex

class PageRequest(
    @JvmField val priority: Int,
    @JvmField val pageIndex: Int,
    @JvmField val attempt: Int,
    @JvmField val deferredJob: Deferred<List<BitmapInfo>?>,
) {

    /**
     * Starting locked makes the first lock in awaitResult suspend until another caller unlocks.
     */
    @JvmField
    val mutex = Mutex(locked = true)

    // Suspends until the mutex is released, then yields the result only if the job finished without cancellation.
    suspend fun awaitResult(): List<BitmapInfo>? {
        mutex.lock()
        // The check also keeps await from throwing on a cancelled job. A release before completion
        // gives null instead of waiting longer.
        return if (deferredJob.isCompleted && !deferredJob.isCancelled) {
            deferredJob.await()
        } else {
            null
        }
    }

    suspend fun joinAndUnlock() {
        deferredJob.join()
        // Unlock fails on an already released mutex, so this and the cancellation paths can each
        // try to release without throwing.
        try {
            mutex.unlock()
        } catch (e: Exception) {
            // ignore
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PageRequest) return false
        if (priority != other.priority) return false
        if (pageIndex != other.pageIndex) return false
        if (attempt != other.attempt) return false
        if (deferredJob != other.deferredJob) return false
        return true
    }

    override fun hashCode(): Int {
        var result = priority
        result = 31 * result + pageIndex
        result = 31 * result + attempt
        result = 31 * result + deferredJob.hashCode()
        return result
    }

    override fun toString(): String {
        return "ImageRequestImpl(priority=$priority, pageIndex=$pageIndex, attempt=$attempt, deferredJob=$deferredJob)"
    }
}
