/*
 * A suspend callback that clears the given page's caches when invoked.
 */
package app.render

class StateContinuation(private val sourceLayer: Page, resultContinuation: suspend () -> Unit) :
    suspend () -> Unit {

    override suspend fun invoke() {

        sourceLayer.clearCaches()
    }
}
