/*
 * A single shared no-op callback for handlers that must exist but do nothing.
 */
package app.pager

/**
 * Shared no-op action with no parameters.
 */
object ShowSkipToPageNoOp : () -> Unit {
    override fun invoke() {}
}
