package app.pager

/**
 * Shared no-op action with no parameters.
 */
object EmptyAction1 : () -> Unit {
    override fun invoke() {}
}
