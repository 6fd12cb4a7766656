/*
 * A single shared do-nothing callback, for places that need a click handler but take no action.
 */
package app.pager

/**
 * Shared no-op action with no parameters.
 */
object FilenameClickNoOp : () -> Unit {
    override fun invoke() {}
}
