/*
 * One shared object for any parameterless action that needs nothing done.
 */
package app.pager

/**
 * Shared no-op action with no parameters.
 */
object AutoDetectClickNoOp : () -> Unit {
    override fun invoke() {}
}
