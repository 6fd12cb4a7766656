/*
 * Suspending callback that returns owner's renderMergedBitmap result, both flags false.
 */
package app.render

class BitmapActionContinuation(
    private val owner: ScanPage,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = owner.renderMergedBitmap(false, false)
}
