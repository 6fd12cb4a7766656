/*
 * Builds a new CleanEdgeDetector on every invocation, sharing nothing between calls.
 */
package app.live

import app.clean.CleanEdgeDetector

object DetectorFactory : () -> CleanEdgeDetector {
    override fun invoke(): CleanEdgeDetector {
        return CleanEdgeDetector()
    }
}
