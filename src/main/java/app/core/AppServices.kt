/*
 * Gives the scanner's page work one shared AppServices instance. Its activity manager is looked up
 * from the app context on every read, and withIoContext runs a suspend block on the IO dispatcher
 * and returns the block's result. The companion's withIoContext only forwards to that instance, so
 * callers don't need a reference to it.
 */
package app.core

import android.app.ActivityManager
import android.content.Context
import app.pdf.AppContextHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The app services the scanner's page work uses: the IO dispatcher and the activity manager. */
class AppServices private constructor() {
    /** The system's activity manager (memory state). */
    val activityManager: ActivityManager
        get() = AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    /** Runs [block] on the IO dispatcher and returns its result. */
    suspend fun <T> withIoContext(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

    companion object {
        /** The one instance. */
        @JvmField
        val x = AppServices()

        suspend fun <T> withIoContext(block: suspend CoroutineScope.() -> T): T = x.withIoContext(block)
    }
}
