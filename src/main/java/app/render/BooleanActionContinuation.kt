/*
 * Suspending callback that returns owner's getPreviewBitmap result, called with false.
 */
package app.render

class BooleanActionContinuation(
    private val owner: ScanPage,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        return owner.getPreviewBitmap(false)
    }
}
