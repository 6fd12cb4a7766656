/*
 * A single shared no-op callback, usable as a default action that does nothing.
 */
package app.pager

/**
 * Shared no-op action with no parameters.
 */
object NoCropClickNoOp : () -> Unit {
    override fun invoke() {}
}
