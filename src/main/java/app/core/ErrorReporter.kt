/*
 * Logs a recovered page-work failure, with its stack trace, under one fixed tag.
 */
package app.core

import android.util.Log

/** Records a failure of the scanner's page work that the work itself recovers from. */
object ErrorReporter {
    private const val TAG = "ScanErrorReporter"

    fun report(e: Throwable) {
        Log.e(TAG, "page work failed", e)
    }
}
