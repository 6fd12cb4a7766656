/*
 * Coordinates the viewer's bitmap loads. Requests arrive on events and are buffered into items,
 * and the one being served is kept in owner; the loop that BitmapDecodeLambda runs inside
 * decodeBitmap reads all three. job parents the loads, the companion dispatcher runs them on one
 * shared thread, and the companion cache holds the timer shared between requests.
 */
package app.pager

import app.annot.StopWatch
import app.render.BitmapDecodeLambda
import app.render.ChangeObserver
import java.util.concurrent.Executors
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope

/**
 * Serves the page loads of the viewer one at a time, the page nearest the one shown first.
 * Loads are queued on [events]; [decodeBitmap] runs the loop that serves them.
 */
class ViewerController {
    /** New load requests, in the order they were made. */
    @JvmField val events = Channel<PageRequest>(Channel.UNLIMITED)

    /** Requests taken from [events] and not served yet. */
    @JvmField var items: List<PageRequest> = emptyList()

    /** The request being served now, or null. */
    @JvmField var owner: PageRequest? = null

    /**
     * A read-only view of owner for Kotlin callers.
     */
    val activeRequest: PageRequest?
        get() = owner

    /** Parent of the loads, so they end with the viewer and one failing load cancels no other. */
    @JvmField val job: Job = SupervisorJob()

    // A change of page drops the load that is running for another page.
    private val currentPageObserver = ChangeObserver(1, 0, this)

    /** The page the viewer shows now. */
    var currentPage: Int
        get() = currentPageObserver.getValue(this, ::currentPage) as Int
        set(value) = currentPageObserver.setValue(this, ::currentPage, value)

    /** Serves the queued requests until the calling coroutine is cancelled. */
    suspend fun decodeBitmap() {
        // coroutineScope keeps decodeBitmap suspended until the loop and every child it launches
        // in that scope have ended.
        coroutineScope { BitmapDecodeLambda(this@ViewerController).invoke(this) }
    }

    /** What the viewer's loads share across requests. */
    class LoadCache {
        /** Time since the last request was served; the request loop restarts it after each. */
        @JvmField val sharedTimer = StopWatch()
    }

    /**
     * Companion values are shared by every ViewerController, so all viewers queue on the same
     * thread and use the same timer.
     */
    companion object {
        /** The one thread the viewer's loads run on. */
        @JvmField
        val singleThreadDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        @JvmField
        val cache = LoadCache()
    }
}
