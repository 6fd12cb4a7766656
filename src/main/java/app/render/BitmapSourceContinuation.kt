/*
 * Suspending callback that returns owner's renderFilteredBitmap result, with the flag false.
 */
package app.render

class BitmapSourceContinuation(
    private val owner: ScanPage,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = owner.renderFilteredBitmap(false)
}
