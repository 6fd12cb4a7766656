/*
 * A shared CropQuad consumer whose invoke ignores its argument.
 */
package app.pager

internal class NoOpConsumer : (CropQuad) -> Unit {
    override fun invoke(p1: CropQuad) = Unit
    companion object {
        val instance = NoOpConsumer()
    }
}
